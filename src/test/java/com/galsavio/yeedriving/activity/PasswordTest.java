/*
 * Tests of the two password screens. A reset uses an SMS code, after which only the new password
 * logs in. A signed-in user can change the password, and a wrong old password is refused.
 * Successful flows end in a YCDialog whose single button finishes the screen. The login helper
 * calls UserManager.doLogin directly and returns "ok" or the error message the callback gives.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.widget.YCDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** PasswordResetActivity (from Login) and PasswordUpdateActivity (from Me). */
public class PasswordTest extends AppTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the success dialog, checks its text and presses its one button. */
	private static void confirm(Activity a, String message) {
		// Both checks are needed: the latest dialog may be another kind or one already dismissed.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof YCDialog && ShadowDialog.getLatestDialog().isShowing());
		YCDialog dialog = (YCDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) dialog.findViewById(R.id.TextView_alertDialog_message)).getText().toString());
		dialog.btnRight.performClick();
		// Pressing the dialog's button must finish the screen.
		assertTrue(a.isFinishing());
	}

	private static String login(String phone, String password) {
		Result result = new Result();
		new UserManager().doLogin(phone, password, result);
		// await blocks until the callback gives "ok" or an error message.
		return result.await();
	}

	private static PasswordUpdateActivity update(String old, String password) {
		PasswordUpdateActivity a = Robolectric.buildActivity(PasswordUpdateActivity.class).setup().get();
		type(a, R.id.EditText_PasswordUpdateActivity_password_old, old);
		type(a, R.id.EditText_PasswordUpdateActivity_password, password);
		// The same password goes into both new fields, so the local match check passes and the
		// request reaches the server.
		type(a, R.id.EditText_PasswordUpdateActivity_password_confirm, password);
		a.findViewById(R.id.Button_PasswordUpdateActivity_submit).performClick();
		return a;
	}

	@Test
	public void resetWithSmsCodeThenOnlyTheNewPasswordLogsIn() {
		PasswordResetActivity a = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
		type(a, R.id.EditText_PasswordResetActivity_username, "13800000002");
		a.findViewById(R.id.Button_PasswordResetActivity_sendVerifyCode).performClick();
		// The code is read back once it has been sent for this number, then typed like a user
		// would.
		waitFor(() -> SMSSDK.lastCode("13800000002") != null);
		type(a, R.id.EditText_PasswordResetActivity_verifyCode, SMSSDK.lastCode("13800000002"));
		type(a, R.id.EditText_PasswordResetActivity_password, "newpass");
		type(a, R.id.EditText_PasswordResetActivity_password_confirm, "newpass");
		a.findViewById(R.id.Button_PasswordResetActivity_register).performClick();
		confirm(a, "密码重置成功");
		// After the reset the old password fails and the new one works.
		assertEquals("密码错误", login("13800000002", "123456"));
		assertEquals("ok", login("13800000002", "newpass"));
	}

	@Test
	public void signedInUserChangesThePassword() {
		signIn("13900000001", "123456");
		confirm(update("123456", "654321"), "修改密码成功");
		assertEquals("ok", login("13900000001", "654321"));
	}

	@Test
	public void wrongOldPasswordIsRefusedByTheServer() {
		signIn("13900000001", "123456");
		PasswordUpdateActivity a = update("111111", "654321");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Once the refusal arrives, the submit button is enabled, so the form can be sent again.
		assertTrue(a.findViewById(R.id.Button_PasswordUpdateActivity_submit).isEnabled());
	}
}
