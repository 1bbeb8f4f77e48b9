/*
 * Runs the login screen. It checks that the phone and password fields are filled, logs in through
 * UserManager, then loads the learner or trainer profile for the returned user type before
 * finishing. It also reads the Umeng push registration id at creation, pre-fills the phone after
 * registration, and opens password reset or registration.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.umeng.message.UmengRegistrar;

/**
 * 登录页面。
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	EditText etUsername, etPassword;
	String strUsername, strPassword;
	Button btnLogin, btnForget;
	String afterRegister;
	/**
	 * A static field, set again each time onCreate runs.
	 */
	public static String device_token;// Umeng推送设备标识
	UserManager userManager;
	LearnerManager learnerManager;
	TrainerManager trainerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each activity instance gets its own managers. The login result lands in
		// YeedrivingApplication.userModel, which requestUserTypeData reads.
		userManager = new UserManager();
		learnerManager = new LearnerManager();
		trainerManager = new TrainerManager();
		// 获取Umeng推送的device_token
		device_token = UmengRegistrar.getRegistrationId(this);
		YCDebug.println("Umeng推送测试设备device_token：" + device_token);
		setContentView(R.layout.activity_login);
		initTitlebar(getString(R.string.login), true);
		setTitlebarRightButton(getString(R.string.register), this);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册成功之后自动预填充手机号
		afterRegister = getIntent().getStringExtra("afterRegister");
		if (!YCTool.isStringNull(afterRegister)) {
			etUsername.setText(afterRegister);
		}
	}

	private void initUI() {
		etUsername = (EditText) findViewById(R.id.EditText_LoginActivity_username);
		etPassword = (EditText) findViewById(R.id.EditText_LoginActivity_password);
		btnLogin = (Button) findViewById(R.id.Button_LoginActivity_login);
		btnLogin.setOnClickListener(this);

		btnForget = (Button) findViewById(R.id.Button_LoginActivity_forget);
		btnForget.setOnClickListener(this);
		// 清空输入
		etUsername.setText("");
		etPassword.setText("");

	}

	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			// 获取输入并登录
			doLogin();
		} else if (v == btnForget) {
			Intent intent = new Intent(this, PasswordResetActivity.class);
			startActivity(intent);
		} else if (v == btnTitlebarRight) {
			Intent intent = new Intent(this, RegisterActivity.class);
			// The request code 6789 is not checked on return.
			intent.putExtra("idType", RegisterActivity.IDTYPE_MUST_CHOOSE);
			intent.putExtra("isFromLogin", true);
			startActivityForResult(intent, 6789);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from an activity started for a result closes login as well, whatever the
		// request code.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	private void doLogin() {
		// 获取输入
		strUsername = etUsername.getText().toString();
		// The phone is checked before the password. The first missing field stops login with its
		// toast, and no request is sent.
		if (YCTool.isStringNull(strUsername)) {
			makeToast(R.string.please_input_phone);
			return;
		}
		strPassword = etPassword.getText().toString();
		if (YCTool.isStringNull(strPassword)) {
			makeToast(R.string.please_input_password);
			return;
		}
		progressShow(getString(R.string.doing) + getString(R.string.login),
				false);
		// On success the user's own learner or trainer data is loaded, and that finishes login.
		userManager.doLogin(strUsername, strPassword, new ViewCallBack() {
			@Override
			public void onSuccess() {
				// The progress dialog stays up across both requests, and each callback of the
				// second request hides it.
				requestUserTypeData();
			}

			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				makeToast(errorMsg);
			}
		});
	}

	private void requestUserTypeData() {
		// 登录成功，获取自己的数据
		int usertype = YeedrivingApplication.userModel.getUserType();
		// Type 1 loads trainer info and type 0 loads learner info. Either success finishes login
		// with a toast, and a failure keeps the screen open with the error.
		if (usertype == 1) {
			trainerManager.requestTrainerInfo(new ViewCallBack() {
				@Override
				public void onSuccess() {
					progressHide();
					makeToast(getString(R.string.login)
							+ getString(R.string.success));
					finish();
				}

				@Override
				public void onFailure(String errorMsg) {
					progressHide();
					makeToast(errorMsg);
				}
			});
		}
		if (usertype == 0) {
			learnerManager.requestLearnerInfo(new ViewCallBack() {
				@Override
				public void onSuccess() {
					progressHide();
					makeToast(getString(R.string.login)
							+ getString(R.string.success));
					finish();
				}

				@Override
				public void onFailure(String errorMsg) {
					progressHide();
					makeToast(errorMsg);
				}
			});
		}
	}
}
