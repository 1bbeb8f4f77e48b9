/*
 * Shows a bottom-aligned dialog with a PickerView offering the values "1" to "40" as years of
 * experience. Each selection arrives through onPickerViewSelect and is stored as an int. The
 * caller attaches the OK button's action and reads the result with getCurrentYear. Opening the
 * dialog also hides the soft keyboard.
 */
package com.galsavio.yeedriving.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.galsavio.yeedriving.R;

import java.util.ArrayList;

public class ChooseExpDialog extends Dialog implements PickerView.PickerViewCallBack {
	Context mContext;
	LayoutInflater inflater;
	View layout;
	Button btnLeft, btnRight;
	PickerView pvYear;
	ArrayList<String> datas;
	int currentYear;
	
	public ChooseExpDialog(Context context) {
		super(context, R.style.YCDialogStyle);
		mContext = context;
		inflater = LayoutInflater.from(context);
		
		layout = inflater.inflate(R.layout.dialog_choose_exp, null);
		
		btnLeft = (Button) layout.findViewById(R.id.Button_ChooseExpDialog_cancel);
		btnLeft.setText(mContext.getResources().getString(R.string.cancel));
		btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            }
        });
		
		btnRight = (Button) layout.findViewById(R.id.Button_ChooseExpDialog_ok);
		btnRight.setText(mContext.getResources().getString(R.string.ok));
		
		
		pvYear = (PickerView) layout.findViewById(R.id.PickerView_ChooseExpDialog_year);
		// datas has no initializer, so inside the constructor this branch always builds the 1..40
		// list.
		if (datas==null || datas.size()<1) {
			this.datas = new ArrayList<String>();
			for ( int i = 1; i <= 40; i++ ) {
				datas.add("" + i);
			}
		}
		pvYear.setData(datas);
		pvYear.setOnSelectListener(this);
		
		setContentView(layout);
		getWindow().setGravity(Gravity.BOTTOM);
		
		// 打开对话框时关闭输入法
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			// The cast requires the dialog to be created with an Activity context.
			View currentFocus = ((Activity) mContext).getCurrentFocus();
			if (currentFocus != null) {
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		}
	}
	
	public void setRightButtonText(String text){
		btnRight.setText(text==null? "":text);
	}
	
	public void setLeftButtonText(String text){
		btnLeft.setText(text==null? "":text);
	}
	
	public void setRightButtonClickListener(View.OnClickListener listener){
		if (listener!=null) btnRight.setOnClickListener(listener);
	}
	
	public int getCurrentYear(){
		// Before any selection the value is 0, so 2 is stored and returned.
		if (currentYear==0) currentYear=2;
		return this.currentYear;
	}
	
	public void setLeftButtonClickListener(View.OnClickListener listener){
		if (listener!=null) btnLeft.setOnClickListener(listener);
	}

	@Override
	public void onPickerViewSelect(String text) {
		// The text always comes from datas, so it parses as an integer from 1 to 40.
		currentYear = Integer.parseInt(text);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Sets the same list on the picker again after every close, including the cancel button's
		// dismiss.
		pvYear.setData(datas);
	}
}
