/*
 * Shows a message dialog from a fixed layout with an optional title, a message and one or two
 * buttons. The constructor fills in default texts, makes the left button dismiss and leaves the
 * right button with no listener. Callers then set the message and title, the button texts and the
 * listeners. They may also switch to a single-button mode, which hides one button and the divider
 * between the buttons.
 */
package com.galsavio.yeedriving.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.utils.YCTool;

public class YCDialog extends Dialog {
	
	/**
	 * Modes for setSingleButton; any value other than the two single-button modes shows both
	 * buttons.
	 */
	public static int SINGLE_BUTTON_RIGHT = 1;		//在右边显示单按钮
	public static int SINGLE_BUTTON_LEFT = 2;		//在左边显示单按钮
	public static int SINGLE_BUTTON_NO = -1;		//只有两个按钮
	
	Context mContext;
	
	LayoutInflater inflater;
	
	View layout;
	
	TextView tvTitle;
	TextView tvMsg;
	public Button btnLeft;
	public Button btnRight;
	
	
	
	View vDivider;
	
	

	public YCDialog(Context context) {		
		super(context, R.style.YCDialogStyle);
		mContext = context;
		inflater = LayoutInflater.from(context);
		
		layout = inflater.inflate(R.layout.dialog_ycdialog, null);
		
		//读取布局中的控件：
		tvTitle = (TextView) layout.findViewById(R.id.TextView_alertDialog_title);
		tvTitle.setText("");	//初始化标题为空字符串
		
		tvMsg = (TextView) layout.findViewById(R.id.TextView_alertDialog_message);
		tvMsg.setText("对话框消息");	//初始化消息为默认值
		
		btnLeft = (Button) layout.findViewById(R.id.Button_alertdialog_cancel);
		btnLeft.setText(mContext.getResources().getString(R.string.cancel));
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();	//关闭对话框
			}
		});
		
		btnRight = (Button) layout.findViewById(R.id.Button_alertdialog_OK);
		btnRight.setText(mContext.getResources().getString(R.string.ok));
		
		vDivider = layout.findViewById(R.id.View_alertdialog_buttonDivider);
		
		this.setContentView(layout);
	}
	
	public void setTitle(String title){
		// When YCTool.isStringNull accepts the title, the title row is hidden and the message is
		// centered; otherwise the message is left-aligned under the shown title.
		if(YCTool.isStringNull(title)){
			tvTitle.setVisibility(View.GONE);
			
			tvMsg.setGravity(Gravity.CENTER);
			
		}else{
			tvTitle.setVisibility(View.VISIBLE);			
			tvTitle.setText(title);
			
			tvMsg.setGravity(Gravity.LEFT);
		}
	}
	
	public void setMessage(String msgStr, String titleStr){
		
		// A null message becomes empty text, and the title goes through setTitle, so the message
		// alignment follows whether a title is shown.
		tvMsg.setText(msgStr == null ? "" : msgStr);
		setTitle(titleStr);	//设置标题文字
	}
	
	
	
	
	public void setRightButtonText(String str){
		btnRight.setText(str == null ? "" : str);
	}
	
	public void setLeftButtonText(String str){
		btnLeft.setText(str == null ? "" : str);
	}
	
	/**
	 * A null listener is ignored and the current one is kept; with none set, the right button has
	 * no click handler from this class.
	 */
	public void setRightButtonClickListener(View.OnClickListener listener){
		if(listener != null){
			btnRight.setOnClickListener(listener);
		}
	}
	
	/**
	 * A listener set here replaces the default dismiss, so it must close the dialog itself if that
	 * is wanted; null keeps the dismiss.
	 */
	public void setLeftButtonClickListener(View.OnClickListener listener){
		if(listener != null){
			btnLeft.setOnClickListener(listener);
		}
	}
	
	/**
	 * Both single-button modes reset the remaining button's text to the ok string, so custom text
	 * must be set after this call. The two-button branch restores visibility but not the texts.
	 */
	public void setSingleButton(int leftOrRight){
		if(leftOrRight == SINGLE_BUTTON_RIGHT){	//单按钮显示在右边
			
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
			
			btnRight.setText(mContext.getResources().getString(R.string.ok));
			
			vDivider.setVisibility(View.GONE);
			
		} else if(leftOrRight == SINGLE_BUTTON_LEFT){	//单按钮显示在左边
			
			btnRight.setVisibility(View.GONE);
			btnLeft.setVisibility(View.VISIBLE);
			
			btnLeft.setText(mContext.getResources().getString(R.string.ok));
			
			vDivider.setVisibility(View.GONE);
			
		} else {
			
			btnRight.setVisibility(View.VISIBLE);
			vDivider.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
		}
	}
}
