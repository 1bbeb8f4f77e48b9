/*
 * Edits a single text field for a calling activity and returns the result. The intent supplies the
 * title, the starting text, a length limit, a requestCode and whether empty input is allowed. The
 * starting text is cut to the limit, typing is capped by a LengthFilter, a counter shows
 * "length/limit", and the Enter key is swallowed. Save returns the trimmed text with the echoed
 * requestCode as RESULT_OK. Cancel and back return RESULT_CANCELED, asking for confirmation first
 * if the text was changed.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.widget.YCDialog;

/**
 * 字段模板编辑窗口
 */
public class YCFieldEditorActivity extends BaseActivity implements View.OnClickListener {
	
	TextView tvLimit;
	EditText etText;
	YCDialog dialogCancel;
	
	/**
	 * The limit falls back to this value when the caller sends no "limit" extra.
	 */
	private final int LIMIT_INPUT=300;
		
	/** 标题 */
	String title="";
	/** 待修改的内容 */
	String text="";
	/** 输入字符限制 */
	int limit=LIMIT_INPUT;
	/** 请求码 */
	int requestCode;
	/** 是否允许为空 */
	boolean canEmpty=false;
	/** 是否已经编辑过 */
	boolean isEdited;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ycfield_editor);
		
		Intent intentGet=getIntent();
		
		title=intentGet.getStringExtra("title");
		// A null or empty title falls back to the generic edit string.
		title=(title==null||title.length()<1)?getString(R.string.edit):title;
		limit=intentGet.getIntExtra("limit", LIMIT_INPUT);
		
		text=intentGet.getStringExtra("text");
		text=text==null?"":text;
		// The requestCode is returned in the result so the caller can tell which field was edited.
		requestCode=intentGet.getIntExtra("requestCode", 0);
		
		//如果原始字符串 大于limit字符 进行裁剪
		if(text.length()>limit)
			text=text.substring(0, limit);
		
		canEmpty=intentGet.getBooleanExtra("canEmpty", false);
		
		initTitlebar(title, false);
		setTitlebarRightButton(getString(R.string.save), this);
		setTitlebarLeftButton(getString(R.string.cancel), this);
		initView();
	}

	private void initView(){
		tvLimit=(TextView) findViewById(R.id.TextView_LXFieldEditorActivity_limit);
		etText=(EditText) findViewById(R.id.EditText_LXFieldEditorActivity_text);
		etText.addTextChangedListener(new TextChageListener());
		// The filter stops input beyond limit characters, so the counter never goes past
		// limit/limit.
		etText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
		
		//禁止回车键
		etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft-keyboard actions can arrive with a null event; these return false and keep
				// the default handling.
				if (event == null) {
					return false;
				}
				int keyCode = event.getKeyCode();
				
				if (keyCode == KeyEvent.KEYCODE_ENTER) {//屏蔽回车键
					return true;
				} else {
					return false;
				}
			}
		});
		// setText fires the text watcher, which sets the counter and marks the text edited, so
		// isEdited is reset afterward and the cursor is placed at the end.
		etText.setText(text);
		etText.setSelection(etText.getText().toString().length());
		isEdited=false;
	}
	
	private class TextChageListener implements TextWatcher{
		
		@Override
		public void afterTextChanged(Editable s) {
			int length=s.toString().length();
			// For example, 7 characters with a limit of 10 show "7/10".
			tvLimit.setText(length+"/"+limit);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any change sets the flag, even if the text is later restored to its original value.
			isEdited=true;
		}
	}
	
	
	public void onClick(View v) {
		if(v==btnTitlebarRight){
			//点击保存按钮
			String inputText=etText.getText().toString().trim();
			if(!canEmpty&&inputText.length()<1){
				makeToast(getString(R.string.please_input));
			}else{
				Intent data=new Intent();
				data.putExtra("text", inputText);
				data.putExtra("requestCode", requestCode);
				setResult(RESULT_OK, data);
				finish();
			}
		}else if(v==btnTitlebarLeft){
			//点击取消按钮
			if(isEdited)
				showCancelDialog();
			else{
				// An unchanged field is abandoned without asking.
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back goes through the cancel path, so it gets the same confirmation.
		onClick(btnTitlebarLeft);
	}
	
	private void showCancelDialog(){
		
		// The dialog is built once and reused on later cancels.
		if(dialogCancel==null){
			dialogCancel=new YCDialog(this);
			dialogCancel.setMessage(getString(R.string.abandon_edit), null);
			
			dialogCancel.setRightButtonText("离开");
			
			dialogCancel.setRightButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogCancel.dismiss();
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		
		dialogCancel.show();
	}
}
