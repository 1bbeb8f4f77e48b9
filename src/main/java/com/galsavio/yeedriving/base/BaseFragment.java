/*
 * Base fragment that inflates its layout once and returns that same view whenever the fragment's
 * view is requested. Subclasses name the layout resource through setContentView, and onCreate
 * inflates it against the activity's pager container. onCreateView then hands back the cached
 * view. Resources are cached only in onActivityCreated, so initTitlebar with a null title must
 * come after that. The title bar setters and the toast and progress helpers mirror the activity
 * base classes.
 */
package com.galsavio.yeedriving.base;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.yeedriving.R;

public abstract class BaseFragment extends Fragment {

	protected Resources res;
	/**
	 * Created in onCreate and shared by every later onCreateView call and by the title bar
	 * lookups.
	 */
	protected View layout;

	protected Toast toast = null;
	protected ProgressDialog progressDialog;

	protected RelativeLayout rlTitlebarLayout;
	protected Button btnTitlebarBack;
	protected Button btnTitlebarLeft;
	protected Button btnTitlebarRight;
	protected TextView tvTitlebarTitle;

	/**
	 * Returns a layout resource id, not a view, and it is read once, in onCreate.
	 */
	abstract protected int setContentView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The container is passed only so the root gets layout parameters that fit it. With attach
		// set to false, the view is not added to it here.
		layout = inflater
				.inflate(
						setContentView(),
						(ViewGroup) getActivity().findViewById(
								R.id.ViewPager_Fragment_container), false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		res = getActivity().getResources();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still belong to a previous container after the fragment is
		// recreated, and a view with a parent cannot be added again, so it is taken out of that
		// parent first.
		ViewGroup parent = (ViewGroup) layout.getParent();
		if (parent != null) {
			parent.removeView(layout);
		}

		// The same view object is returned each time, so widget state set on it carries over when
		// the fragment's view is recreated.
		return layout;
	}

	/**
	 * 初始化标题栏
	 * 
	 * 有title、左按钮、右按钮。
	 * 
	 * @param title
	 *            标题文字
	 */
	protected void initTitlebar(String title) {
		// The lookups search the fragment's own layout, not the activity, so each fragment layout
		// needs its own title bar ids.
		rlTitlebarLayout = (RelativeLayout) layout
				.findViewById(R.id.RelativeLayout_titlebar_layout);
		tvTitlebarTitle = (TextView) layout
				.findViewById(R.id.TextView_titlebar_title);
		btnTitlebarBack = (Button) layout
				.findViewById(R.id.Button_titlebar_back_arrow);
		btnTitlebarLeft = (Button) layout
				.findViewById(R.id.Button_titlebar_leftBtn);
		btnTitlebarRight = (Button) layout
				.findViewById(R.id.Button_titlebar_rightBtn);

		tvTitlebarTitle.setText(title == null ? res
				.getString(R.string.app_name) : title);
		// Fragments always hide the back arrow and set no listener on it.
		btnTitlebarBack.setVisibility(View.GONE);
	}

	/**
	 * 设置标题栏左按钮
	 * 
	 * @param text
	 *            按钮文字
	 * @param listener
	 *            事件监听
	 */
	protected void setTitlebarLeftButton(String text, OnClickListener listener) {
		btnTitlebarLeft.setText(text == null ? "" : text);
		btnTitlebarLeft.setVisibility(View.VISIBLE);
		// A null listener keeps whatever click listener the button already had.
		if (listener != null) {
			btnTitlebarLeft.setOnClickListener(listener);
		}
	}

	/**
	 * 设置标题栏右按钮
	 * 
	 * @param text
	 *            按钮文字
	 * @param listener
	 *            事件监听
	 */
	protected void setTitlebarRightButton(String text, OnClickListener listener) {
		btnTitlebarRight.setText(text == null ? "" : text);
		btnTitlebarRight.setVisibility(View.VISIBLE);
		if (listener != null) {
			btnTitlebarRight.setOnClickListener(listener);
		}
	}

	public void makeToast(String msgStr) {
		if (!TextUtils.isEmpty(msgStr)) {
			// A null or empty message is ignored, and later messages reuse the first Toast, which
			// keeps the activity it was created with.
			if (toast == null) {
				toast = Toast.makeText(getActivity(), msgStr,
						Toast.LENGTH_SHORT);
			} else {
				toast.setText(msgStr);
			}
			toast.show();
		}
	}

	public void makeToast(int Rid) {
		makeToast(getString(Rid));
	}

	public void progressShow(String msg, boolean cancelable) {
		// The dialog is created once, with the activity current at that time. Later cancelable
		// values are ignored.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(cancelable);
		}
		// The message is used as given, without BaseActivity's loading-text default.
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void progressHide() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
