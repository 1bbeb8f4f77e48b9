/*
 * Runs the sign-up form: the user picks learner or trainer, requests an SMS code for a phone
 * number, and then registers. Once registered, it logs in and loads the data for that role before
 * finishing with RESULT_OK. Control runs from doSendVerifyCode to doRegist, which validates the
 * form and submits the code. The verificationCodeOK callback then leads to doRegist2, whose
 * success dialog starts doLogin, and doLogin's callback chain ends the screen. The phone number
 * captured when the code is sent is shared state that registration checks against, so the code
 * must be requested before registering can succeed.
 */
package com.galsavio.yeedriving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.YCVerificationCodeUtil;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCDialog;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		YCVerificationCodeUtil.VerificationCodeCallBack {

	EditText etUsername;
	EditText etPassword;
	EditText etPasswordConfirm;
	EditText etVerifyCode;
	EditText etReferralCode;

	Button btnRegister;
	Button btnSendVerifyCode;

	Button btnClose;
	Button btnChangeIdType;

	LinearLayout llChooseTrainer;
	LinearLayout llChooseLearner;
	LinearLayout llChooseIdTypeLayout;

	/**
	 * These are the role values read from the idType intent extra. IDTYPE_MUST_CHOOSE opens the
	 * screen with the role chooser already visible, and it makes the chooser's close button leave
	 * the screen.
	 */
	public static final int IDTYPE_LEARNER = 0;
	public static final int IDTYPE_TRAINER = 1;
	public static final int IDTYPE_MUST_CHOOSE = 99;

	/**
	 * Starts from the intent extra, defaulting to IDTYPE_LEARNER, and is replaced when a chooser
	 * entry is tapped; this is the role passed to doRegister.
	 */
	private int idType;
	boolean isFromLogin;

	YCVerificationCodeUtil verificationCodeUtil;

	UserManager userManager;

	String strUsername;
	String strPassword;
	String strPasswordConfirm;
	/**
	 * Holds the phone number the last code was sent to. It stays null until a code is requested,
	 * and doRegist rejects any username that differs from it.
	 */
	String strUsernameConfirm;
	String strVerifyCode;
	String strReferralCode;

	/**
	 * True from the moment a code is requested until the resend countdown finishes, so repeated
	 * taps do not send another code.
	 */
	boolean inSMSInterval;

	YCDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		userManager = new UserManager();

		initTitlebar(getString(R.string.register), true);

		idType = getIntent().getIntExtra("idType", IDTYPE_LEARNER);
		isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);

		verificationCodeUtil = new YCVerificationCodeUtil(this, this);

		initUI();
	}

	private void initUI() {
		dialog = new YCDialog(this);

		etUsername = (EditText) findViewById(R.id.EditText_RegisterActivity_username);
		etPassword = (EditText) findViewById(R.id.EditText_RegisterActivity_password);
		etPasswordConfirm = (EditText) findViewById(R.id.EditText_RegisterActivity_password_confirm);
		etVerifyCode = (EditText) findViewById(R.id.EditText_RegisterActivity_verifyCode);
		etReferralCode = (EditText) findViewById(R.id.EditText_RegisterActivity_referralCode);
		btnRegister = (Button) findViewById(R.id.Button_RegisterActivity_register);
		setRegisterButtonText();
		btnRegister.setOnClickListener(this);
		btnSendVerifyCode = (Button) findViewById(R.id.Button_RegisterActivity_sendVerifyCode);
		btnSendVerifyCode.setOnClickListener(this);

		btnClose = (Button) findViewById(R.id.Button_RegisterActivity_close);
		btnClose.setOnClickListener(this);

		llChooseTrainer = (LinearLayout) findViewById(R.id.LinearLayout_RegisterActivity_chooseTrainer);
		llChooseTrainer.setOnClickListener(this);
		llChooseLearner = (LinearLayout) findViewById(R.id.LinearLayout_RegisterActivity_chooseLearner);
		llChooseLearner.setOnClickListener(this);
		llChooseIdTypeLayout = (LinearLayout) findViewById(R.id.LinearLayout_RegisterActivity_chooseIdTypeLayout);
		if (idType == IDTYPE_MUST_CHOOSE) {
			llChooseIdTypeLayout.setVisibility(View.VISIBLE);
		}

		btnChangeIdType = (Button) findViewById(R.id.BUtton_RegisterActivity_changeIdType);
		btnChangeIdType.setOnClickListener(this);

		etUsername.setText("");
		etPassword.setText("");
		etPasswordConfirm.setText("");
	}

	@Override
	public void onClick(View v) {

		if (v == btnRegister) {
			doRegist();
		} else if (v == btnSendVerifyCode) {
			doSendVerifyCode();
		} else if (v == btnChangeIdType) {
			llChooseIdTypeLayout.setVisibility(View.VISIBLE);
		} else if (v == btnClose) {
			// When no role has been chosen yet, closing the chooser leaves the screen rather than
			// registering with a default role.
			if (idType == IDTYPE_MUST_CHOOSE) {
				finish();
			} else {
				llChooseIdTypeLayout.setVisibility(View.GONE);
			}
		} else if (v == llChooseTrainer) {
			idType = IDTYPE_TRAINER;
			llChooseIdTypeLayout.setVisibility(View.GONE);
			setRegisterButtonText();
		} else if (v == llChooseLearner) {
			idType = IDTYPE_LEARNER;
			llChooseIdTypeLayout.setVisibility(View.GONE);
			setRegisterButtonText();
		}

	}

	private void doRegist() {

		strUsername = etUsername.getText().toString();
		if (YCTool.isStringNull(strUsername)) {
			makeToast(R.string.please_input_phone);
			return;
		}

		strPassword = etPassword.getText().toString();
		if (YCTool.isStringNull(strPassword)) {
			makeToast(R.string.please_input_password);
			return;
		}

		strPasswordConfirm = etPasswordConfirm.getText().toString();
		// The comparison is exact, so a blank confirmation always fails here, because the password
		// is already known to be non-empty.
		if (!strPasswordConfirm.equals(strPassword)) {
			makeToast(R.string.password_different);
			return;
		}

		strVerifyCode = etVerifyCode.getText().toString();
		if (YCTool.isStringNull(strVerifyCode)) {
			makeToast(R.string.please_input_verify_code);
			return;
		}

		// Refuses a username edited after the code was sent, for example a code sent to one number
		// followed by a change to another. If no code was ever requested, strUsernameConfirm is
		// null and this check fails too.
		if (!strUsername.equals(strUsernameConfirm)) {
			makeToast(R.string.phone_different);
			return;
		}

		strReferralCode = etReferralCode.getText().toString();
		// The referral code is optional, but when given it must be 11 characters: "123" is
		// rejected, while an empty field passes.
		if (!YCTool.isStringNull(strReferralCode) && strReferralCode.length() != 11) {
			makeToast("您输入的推荐码错误，请确认后重新输入");
			return;
		}

		progressShow(getString(R.string.doing) + getString(R.string.register), false);
		// Registration waits for the verification callback. The progress indicator stays up until
		// the error callback or doRegist2's result hides it.
		verificationCodeUtil.submitVerificationCode(strUsernameConfirm, strVerifyCode);

	}

	@Override
	public void verificationCodeOK() {
		doRegist2();
	}

	@Override
	public void verificationCodeError() {
		makeToast(R.string.verification_code_error);
		progressHide();
	}

	@Override
	public void verificationCodeResendTimerOnTick(long tick) {
		// tick is in milliseconds and is divided as a long, so 59500 shows as 59 in place of the
		// ${seconds} placeholder.
		String text = getString(R.string.send_verify_code_again).replace("${seconds}", "" + tick / 1000);
		btnSendVerifyCode.setText(text);
	}

	@Override
	public void verificationCodeResendTimerOnFinish() {
		btnSendVerifyCode.setText(getString(R.string.send_verify_code));
		inSMSInterval = false;
	}

	private void doRegist2() {

		// strReferralCode may be an empty string here, and the role sent is whatever idType
		// currently holds.
		userManager.doRegister(strUsername, strPassword, strReferralCode, idType, new ViewCallBack() {

			@Override
			public void onSuccess() {
				YCDebug.Print(this, "onSuccess");
				progressHide();

				// The success dialog offers a single right button that starts the login. The
				// failure dialog below uses only the left button and appends the server message
				// after a line break.
				dialog.setSingleButton(YCDialog.SINGLE_BUTTON_RIGHT);
				dialog.setRightButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						makeToast("正在进行登录");
						doLogin();
						dialog.dismiss();
					}
				});
				dialog.setMessage(getString(R.string.register_success), null);
				dialog.show();
			}

			@Override
			public void onFailure(String errorMsg) {
				YCDebug.Print(this, "onFailure");
				progressHide();

				dialog.setSingleButton(YCDialog.SINGLE_BUTTON_LEFT);
				dialog.setMessage(getString(R.string.register_failded) + ":\n" + errorMsg, null);
				dialog.show();
			}
		});

	}

	private void doSendVerifyCode() {

		if (!inSMSInterval) {
			// The number is captured only when a code is sent, and this copy is the one that
			// registration and login later use.
			strUsernameConfirm = etUsername.getText().toString();

			if (YCTool.isStringNull(strUsernameConfirm)) {
				makeToast(R.string.please_input_phone);
				return;
			}

			// Only the length is checked, so any 11-character entry is accepted.
			if (strUsernameConfirm.length() != 11) {
				makeToast(R.string.phone_is_incorrect);
				return;
			}

			// Set before the send, so a second tap during the request is ignored; only the
			// countdown finishing clears it.
			inSMSInterval = true;
			verificationCodeUtil.sendVerificationCode(strUsernameConfirm);
		}
	}

	private void setRegisterButtonText() {
		// The label is the role text followed by the register text. Every idType other than
		// IDTYPE_TRAINER, including IDTYPE_MUST_CHOOSE, gets the learner label.
		btnRegister.setText(new StringBuilder()
				.append(getString(idType == IDTYPE_TRAINER ? R.string.trainer : R.string.learner))
				.append(getString(R.string.register)).toString());
	}

	private void doLogin() {
		progressShow("正在登录", true);

		// On failure the progress indicator shown above is hidden again.
		final ViewCallBack userTypeDataCallBack = new ViewCallBack() {

			@Override
			public void onSuccess() {
				makeToast("登录成功");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				makeToast(errorMsg);
			}
		};
		// After login the new account's own learner or trainer data is loaded, and that finishes.
		userManager.doLogin(strUsernameConfirm, strPassword, new ViewCallBack() {

			@Override
			public void onSuccess() {
				// The role check reads application state after login, not this screen's idType.
				if (YeedrivingApplication.isTrainer()) {
					new TrainerManager().requestTrainerInfo(userTypeDataCallBack);
				} else {
					new LearnerManager().requestLearnerInfo(userTypeDataCallBack);
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				makeToast(errorMsg);
			}
		});
	}

}
