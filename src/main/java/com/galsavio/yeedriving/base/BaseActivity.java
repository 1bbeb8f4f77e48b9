/*
 * Base activity that screens extend for shared setup and UI helpers. onCreate fixes portrait
 * orientation, caches the application and resources, and reports app start to the push agent.
 * initTitlebar binds the title bar views and must run after the subclass sets a layout that
 * contains them. It must also run before the left and right button setters, which use the fields
 * it binds. Each activity keeps a single Toast and a single ProgressDialog and reuses them.
 */
package com.galsavio.yeedriving.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.umeng.message.PushAgent;

public class BaseActivity extends Activity {
	
	protected YeedrivingApplication app;
	protected Resources res;

	protected Toast toast = null;
	protected ProgressDialog progressDialog;

	protected RelativeLayout rlTitlebarLayout;
	protected Button btnTitlebarBack;
	protected Button btnTitlebarLeft;
	protected Button btnTitlebarRight;
	protected TextView tvTitlebarTitle;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (YeedrivingApplication) getApplication();
        // Caching res here lets initTitlebar fall back to app_name when the title is null.
        res = getResources();
        
        initUmengMessage();
	}

	/**
	 * 友盟推送
	 */
	private void initUmengMessage() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
	}
	
	/**
	 * 初始化标题栏
	 * 
	 * 有title、左按钮、右按钮。
	 * 
	 * @param title 标题文字
	 * @param isShowBackButton 左侧是否显示返回按钮
	 */
	protected void initTitlebar(String title, boolean isShowBackButton) {
		rlTitlebarLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_titlebar_layout);
		tvTitlebarTitle = (TextView) findViewById(R.id.TextView_titlebar_title);
		btnTitlebarBack = (Button) findViewById(R.id.Button_titlebar_back_arrow);
		btnTitlebarLeft = (Button) findViewById(R.id.Button_titlebar_leftBtn);
		btnTitlebarRight = (Button)findViewById(R.id.Button_titlebar_rightBtn);
		
		tvTitlebarTitle.setText(title==null?res.getString(R.string.app_name):title);
		btnTitlebarBack.setVisibility(isShowBackButton?View.VISIBLE:View.GONE);
		// The back arrow reports RESULT_CANCELED to the starting activity and then finishes this
		// one.
		btnTitlebarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	/**
	 * 设置标题栏左按钮
	 * @param text 按钮文字
	 * @param listener 事件监听
	 */
	protected void setTitlebarLeftButton(String text, OnClickListener listener) {
		btnTitlebarLeft.setText(text==null?"":text);
		btnTitlebarLeft.setVisibility(View.VISIBLE);
		// A null listener leaves any earlier click listener in place instead of clearing it.
		if (listener!=null) {
			btnTitlebarLeft.setOnClickListener(listener);
		}
	}
	
	/**
	 * 设置标题栏右按钮
	 * @param text 按钮文字
	 * @param listener 事件监听
	 */
	protected void setTitlebarRightButton(String text, OnClickListener listener) {
		btnTitlebarRight.setText(text==null?"":text);
		btnTitlebarRight.setVisibility(View.VISIBLE);
		if (listener!=null) {
			btnTitlebarRight.setOnClickListener(listener);
		}
	}

	public void makeToast(String msgStr) {
		// A null or empty message is ignored. An existing Toast only has its text replaced, so
		// quick successive messages update one toast instead of queuing several.
		if (!TextUtils.isEmpty(msgStr)) {
			if (toast == null) {
				toast = Toast.makeText(this, msgStr, Toast.LENGTH_SHORT);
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
		// The dialog is built only on the first call, so the cancelable flag passed on later calls
		// has no effect.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(cancelable); 
		}
		// A null message shows the loading string.
		progressDialog.setMessage(msg==null?getString(R.string.loading):msg);
		progressDialog.show();
	}

	public void progressHide() {
		// This does nothing if progressShow was never called.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
