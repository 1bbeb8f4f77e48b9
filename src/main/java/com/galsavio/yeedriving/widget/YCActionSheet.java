/*
 * Builds a dialog pinned to the bottom of the window that lists caller-supplied text options as
 * buttons above a cancel button, and reports which option was tapped. The constructor inflates the
 * layout, makes cancel dismiss, pins the window to the bottom and hides any open soft keyboard.
 * addItems then fills the item container with buttons and dividers. onClick maps the tapped button
 * back to its index, notifies the callback and dismisses the sheet.
 */
package com.galsavio.yeedriving.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.utils.YCDisplayUtil;

import java.util.ArrayList;

public class YCActionSheet extends Dialog implements View.OnClickListener {
	
	/**
	 * Receives the sheet and the zero-based position of the tapped item within the list that was
	 * passed to addItems.
	 */
	public interface YCActionSheetCallBack{
		public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index);
	}
	
	
	YCActionSheetCallBack callback;
	
	Context mContext;
	
	LayoutInflater inflater;
	
	View layout;
	
	Button btnCancel;
	
	LinearLayout llItems;
	ArrayList<Button> btnItems;
	
	LayoutParams paramsItems = new LayoutParams(	//列表项的布局参数
			LayoutParams.MATCH_PARENT,
			YCDisplayUtil.px(45));
	LayoutParams paramsDivider = new LayoutParams(	//分割线的布局参数
			LayoutParams.MATCH_PARENT,
			1);
	
	
	
	public YCActionSheet(Context context) {
		super(context, R.style.YCDialogStyle);
		mContext = context;
		inflater = LayoutInflater.from(context);
		layout = inflater.inflate(R.layout.action_sheet, null);
		
		
		//取消 按钮：
		btnCancel = (Button) layout.findViewById(R.id.Button_ActionSheet_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();	//关闭对话框
			}
		});
		
		
		llItems = (LinearLayout) layout.findViewById(R.id.LinearLayout_ActionSheet_items);
		btnItems = new ArrayList<Button>();
		
		
		
		
		
		
		
		this.setContentView(layout);
		
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//获取系统输入法管理器
        // The context is cast to Activity to find the focused view, so when the input method is
        // active the sheet must be built with an Activity context or construction throws a
        // ClassCastException.
        if(imm.isActive()){                 //判断键盘是否处于开启状态
            View focusView = ((Activity)mContext).getCurrentFocus();
            if(focusView!=null)
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        
        
        
        
        
        
        
	}
	
	public void setYCActionSheetCallBack(YCActionSheetCallBack cb){
		callback = cb;
	}
	

	
	public void addItems(ArrayList<String> text){
		
		
		//按钮和分割线：
		Button btnItem;
		View vDivider;
		
		// Each button's tag is its position in this call's list, and onClick passes that tag to
		// the callback. Calling addItems again appends more buttons whose tags restart at 0, with
		// no divider between the two batches.
		for (int i=0; i<text.size(); i++) {
			btnItem = new Button(mContext);
			btnItem.setBackgroundColor(Color.parseColor("#00000000"));
			btnItem.setLayoutParams(paramsItems);
			btnItem.setText(text.get(i));
			btnItem.setTextSize(15);
			btnItem.setTextColor(Color.parseColor("#f09d23"));
			btnItem.setTag(i);
			btnItem.setOnClickListener(this);
			llItems.addView(btnItem);
			btnItems.add(btnItem);
			
			
			//分割线（最后一项后面不加）：
			if (i != text.size() - 1) {
				vDivider = new View(mContext);
				vDivider.setLayoutParams(paramsDivider);
				vDivider.setBackgroundColor(Color.parseColor("#e5e5e5"));
				
				llItems.addView(vDivider);
			}
		}
		
		
		
	}


	@Override
	public void onClick(View v) {
		// Matches by identity against the buttons added so far; a click from any other view
		// matches nothing and is ignored.
		for(int i=0; i<btnItems.size(); i++){
			
			Button btnElement = btnItems.get(i);
			
			if(v == btnElement){
				
				int tagButton = (int) btnElement.getTag();
				
				// With no callback set, tapping an item only closes the sheet.
				if(callback != null){
					callback.onYCActionSheetItemClick(this, tagButton);
				}
				
				this.dismiss();	//释放对话框
				
				
				break;			
			}
		}
	}
	
	
	
	

}
