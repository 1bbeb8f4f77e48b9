/*
 * Resets a password in two steps driven by YCVerificationCodeUtil callbacks. The send button
 * stores an 11-character phone number, sends a code and blocks resending until the util's timer
 * finishes, counting down on the button. The reset button checks the form and submits the code.
 * verificationCodeOK then calls UserManager.resetPassword and shows the result in a YCDialog.
 */
package com.galsavio.yeedriving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.YCVerificationCodeUtil;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCDialog;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener, YCVerificationCodeUtil.VerificationCodeCallBack{
	YCVerificationCodeUtil verificationCodeUtil;
	/**
	 * Set when a code is sent and cleared only by verificationCodeResendTimerOnFinish; while true,
	 * send taps are ignored.
	 */
	boolean inSMSInterval;
	Button	btnRegister;
	EditText etUsername,etPassword,etPasswordConfirm;
	EditText etVerifyCode;
	Button	btnSendVerifyCode;
	String	strUsername,strPassword,strPasswordConfirm,strVerifyCode;
	/**
	 * Phone the last code was sent to. It stays null until a code is sent, so doReset reports
	 * phone_different if no code was requested.
	 */
	String 	strUsernameConfirm;
	UserManager userManager;
	
	YCDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);
		userManager = new UserManager();
		verificationCodeUtil = new YCVerificationCodeUtil(this,this);
		initTitlebar(getString(R.string.password_reset), true);
		initUI();
	}
	
	private void initUI(){
		dialog = new YCDialog(this);
		etUsername		= (EditText)	findViewById(R.id.EditText_PasswordResetActivity_username);
		etPassword		= (EditText)	findViewById(R.id.EditText_PasswordResetActivity_password);
		etPasswordConfirm = (EditText)	findViewById(R.id.EditText_PasswordResetActivity_password_confirm);
		etVerifyCode	= (EditText)	findViewById(R.id.EditText_PasswordResetActivity_verifyCode);
		
		btnRegister		= (Button)		findViewById(R.id.Button_PasswordResetActivity_register);
		btnRegister.setOnClickListener(this);
		btnSendVerifyCode = (Button)	findViewById(R.id.Button_PasswordResetActivity_sendVerifyCode);
		btnSendVerifyCode.setOnClickListener(this);
		
		etUsername.setText("");
		etPassword.setText("");
		etPasswordConfirm.setText("");
	}


	@Override
	public void onClick(View v) {
		if(v==btnSendVerifyCode){
			doSendVerifyCode();
		}
		if(v == btnRegister){
			doReset();
		}
	}
	
	
	/**
	 * Checks run in order: phone, password, confirmation, code, phone match; only the first
	 * failure is toasted. The progress shown here is hidden by verificationCodeError or by
	 * doReset2's callbacks.
	 */
	private void doReset(){
		strUsername = etUsername.getText().toString();
		if(YCTool.isStringNull(strUsername)){
			makeToast(R.string.please_input_phone);
		}else{
			strPassword = etPassword.getText().toString();
			if(YCTool.isStringNull(strPassword)){
				makeToast(R.string.please_input_password);
			}else{
				strPasswordConfirm = etPasswordConfirm.getText().toString();
				if(!strPasswordConfirm.equals(strPassword)){
					makeToast(R.string.password_different);
				}else{
					strVerifyCode = etVerifyCode.getText().toString();
					if(YCTool.isStringNull(strVerifyCode)){
						makeToast(R.string.please_input_verify_code);
					}else{
						// The phone typed now must equal the one the code went to, so a number
						// edited after sending is rejected.
						if(strUsername.equals(strUsernameConfirm)==false){
							makeToast(R.string.phone_different);
						}else{
							progressShow(getString(R.string.doing)+getString(R.string.password_reset), false);
							verificationCodeUtil.submitVerificationCode(strUsernameConfirm, strVerifyCode);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs only after the code is confirmed, using strUsername and strPassword captured in
	 * doReset.
	 */
	private void doReset2(){
		userManager.resetPassword(strUsername, strPassword, new ViewCallBack(){
			@Override
			public void onSuccess() { 
				YCDebug.Print(this, "onSuccess");
				progressHide();
				// Success shows a single right button that closes the screen. Failure shows a
				// single left button with no listener set here, so the user stays on the form.
				dialog.setSingleButton(YCDialog.SINGLE_BUTTON_RIGHT);
				dialog.setRightButtonClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
						dialog.dismiss();
					}});
				dialog.setMessage(getString(R.string.resetpassowrd_success), null);
				dialog.show();
			}
			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				dialog.setSingleButton(YCDialog.SINGLE_BUTTON_LEFT);
				dialog.setMessage(getString(R.string.resetpassowrd_failded)+":\n"+errorMsg, null);
				dialog.show();
			}});
	}
	
	private void doSendVerifyCode(){
		if(!inSMSInterval){ // 不在重发等待时间内
			strUsernameConfirm = etUsername.getText().toString();
			if(YCTool.isStringNull(strUsernameConfirm)){
				makeToast(R.string.please_input_phone);
			}else{
				// Only the length is checked; a 10-character entry gets phone_is_incorrect and
				// starts no timer.
				if(strUsernameConfirm.length()!=11){
					makeToast(R.string.phone_is_incorrect);
				}else{
					// Set before sending so a quick second tap doesn't send twice.
					inSMSInterval = true;
					verificationCodeUtil.sendVerificationCode(strUsernameConfirm);
				}
			}
		}
	}

 


	@Override
	public void verificationCodeOK() {
		doReset2();
	}

	@Override
	public void verificationCodeError() {
		makeToast(R.string.verification_code_error);
		progressHide();
	}

	@Override
	public void verificationCodeResendTimerOnTick(long tick) {
		String text = getString(R.string.send_verify_code_again);
		// tick is divided by 1000 before it fills ${seconds}, e.g. 59000 shows as 59.
		text = text.replace("${seconds}", (tick/1000)+"");
		btnSendVerifyCode.setText(text);
	}

	@Override
	public void verificationCodeResendTimerOnFinish() {
		btnSendVerifyCode.setText(getString(R.string.send_verify_code));
		inSMSInterval = false;
	}
}
