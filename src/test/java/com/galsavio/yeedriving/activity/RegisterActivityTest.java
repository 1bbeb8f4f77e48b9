/*
 * Robolectric tests for registration, opened from LoginActivity's title bar as a user would open
 * it. A test picks learner or trainer, requests an SMS code, reads it back through SMSSDK.lastCode
 * and fills the form. It then checks the result dialog and the users row in server.data(). The
 * login screen and its start intent are kept in fields, so a test can hand RegisterActivity's
 * result back to login and see login finish and store the new user.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;
import com.galsavio.yeedriving.widget.YCDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

public class RegisterActivityTest extends AppTest {

	/**
	 * Set by open; receiveResult needs both the login screen and the exact intent it used to start
	 * registration.
	 */
	private LoginActivity login;
	private Intent started;

	/** Opens registration from Login's title bar; the identity chooser shows first. */
	private RegisterActivity open() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.Button_titlebar_rightBtn).performClick();
		started = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the phone, asks for a code and fills the form with it (or with the code given). */
	private static void fill(RegisterActivity a, String phone, String code, String password, String confirm) {
		type(a, R.id.EditText_RegisterActivity_username, phone);
		Button send = (Button) a.findViewById(R.id.Button_RegisterActivity_sendVerifyCode);
		send.performClick();
		// Proceeds only once a code has been recorded for this phone and the send button shows its
		// countdown text, ending in "秒后重发".
		waitFor(() -> SMSSDK.lastCode(phone) != null && send.getText().toString().endsWith("秒后重发"));
		// A null code means the one just sent; a given code lets a test type a wrong one.
		type(a, R.id.EditText_RegisterActivity_verifyCode, code != null ? code : SMSSDK.lastCode(phone));
		type(a, R.id.EditText_RegisterActivity_password, password);
		type(a, R.id.EditText_RegisterActivity_password_confirm, confirm);
	}

	private static YCDialog awaitDialog() {
		// Waits until the latest dialog is a showing YCDialog, so the result dialog has appeared
		// before it is read.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof YCDialog && ShadowDialog.getLatestDialog().isShowing());
		return (YCDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(YCDialog d) {
		return ((TextView) d.findViewById(R.id.TextView_alertDialog_message)).getText().toString();
	}

	@Test
	public void trainerRegistersWithSmsCodeAndLogsInFromTheDialog() {
		RegisterActivity a = open();
		a.findViewById(R.id.LinearLayout_RegisterActivity_chooseTrainer).performClick();
		assertEquals("教练注册", ((Button) a.findViewById(R.id.Button_RegisterActivity_register)).getText().toString());
		fill(a, "13900000009", null, "abc123", "abc123");
		type(a, R.id.EditText_RegisterActivity_referralCode, "13700000001");
		a.findViewById(R.id.Button_RegisterActivity_register).performClick();

		YCDialog dialog = awaitDialog();
		assertEquals("注册成功", message(dialog));
		JSONObject user = server.data().find(server.data().users, "phoneNumber", "13900000009");
		assertEquals(1, user.getIntValue("userType"));
		assertEquals("13700000001", user.getString("referralCode"));

		dialog.btnRight.performClick();
		waitFor(a::isFinishing);
		// Hands back only the result code, with no intent; the login screen then finishes and
		// stores the new trainer, as the checks below show.
		shadowOf(login).receiveResult(started, shadowOf(a).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals("13900000009", ((UserModel) new SimpleStorageUtil().load("user")).getPhoneNumber());
		// The new user row's rid must be the tid of the trainer model that the app loaded for the
		// new account.
		assertEquals(user.getInteger("rid"), YeedrivingApplication.trainerModel.getTid());
	}

	@Test
	public void takenNumberIsRefusedAndTheNextSuccessStillHasItsButton() {
		RegisterActivity a = open();
		a.findViewById(R.id.LinearLayout_RegisterActivity_chooseLearner).performClick();
		fill(a, "13800000002", null, "abc123", "abc123");
		a.findViewById(R.id.Button_RegisterActivity_register).performClick();
		YCDialog dialog = awaitDialog();
		assertEquals("注册失败:\n该手机号已注册", message(dialog));
		// A failed registration hides the dialog's right button and leaves only the left one,
		// which closes it.
		assertEquals(View.GONE, dialog.btnRight.getVisibility());
		dialog.btnLeft.performClick();

		// the resend timer runs for 30 s; a new number needs it to have run out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		fill(a, "13800000009", null, "abc123", "abc123");
		a.findViewById(R.id.Button_RegisterActivity_register).performClick();
		// The same dialog object is shown again. Its message and both buttons' visibility are set
		// anew for the success, so the earlier failure leaves no trace.
		waitFor(() -> message(dialog).equals("注册成功") && dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.btnRight.getVisibility());
		assertEquals(View.GONE, dialog.btnLeft.getVisibility());
	}

	@Test
	public void wrongSmsCodeAndMismatchedPasswordsAreRefused() {
		RegisterActivity a = open();
		a.findViewById(R.id.LinearLayout_RegisterActivity_chooseLearner).performClick();
		// The password mismatch is checked before the code is verified, so the toast below is
		// about the passwords even though the code is also wrong.
		fill(a, "13800000009", "abcd", "abc123", "abc124"); // codes are four digits
		a.findViewById(R.id.Button_RegisterActivity_register).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(a, R.id.EditText_RegisterActivity_password_confirm, "abc123");
		a.findViewById(R.id.Button_RegisterActivity_register).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code creates no user row for the phone.
		assertNull(server.data().find(server.data().users, "phoneNumber", "13800000009"));
	}
}
