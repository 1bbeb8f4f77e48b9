/*
 * Tests of the login screen: a trainer logging in, empty fields and a wrong password being
 * refused, and an expired token at startup. The login helper fills both fields and presses login,
 * then returns at once. Server answers arrive asynchronously, so tests wait on a toast or on the
 * activity finishing.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	private LoginActivity login(String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.EditText_LoginActivity_username)).setText(phone);
		((EditText) a.findViewById(R.id.EditText_LoginActivity_password)).setText(password);
		a.findViewById(R.id.Button_LoginActivity_login).performClick();
		return a;
	}

	@Test
	public void trainerLogsInWithThePushTokenAndGetsTheirOwnData() {
		LoginActivity a = login("13900000001", "123456");
		waitFor(a::isFinishing); // once the trainer's own data is in
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The trainer's own data, including the verification flag, is loaded by the time login
		// finishes.
		assertEquals(Integer.valueOf(1), YeedrivingApplication.trainerModel.getIsVerified());
		// The server stores the push token the screen holds for this trainer.
		assertEquals(LoginActivity.device_token,
				server.data().find(server.data().users, "phoneNumber", "13900000001").getString("deviceToken"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		// Empty fields are refused locally, so the toast is there without waiting.
		login("", "123456");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		login("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		LoginActivity a = login("13800000001", "654321");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a wrong password the screen stays open and no one is logged in.
		assertFalse(a.isFinishing());
		assertFalse(new UserManager().isLogin());
	}

	@Test
	public void expiredTokenAtTheStartLogsOut() {
		signIn("13800000001", "123456");
		// Removing the token from the server row makes the locally kept token fail at the next
		// request.
		server.data().find(server.data().users, "phoneNumber", "13800000001").remove("token");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new UserManager().isLogin());
		new LearnerManager();
		// After the logout no learner data remains: a fresh LearnerManager leaves isPaid null.
		assertNull(YeedrivingApplication.learnerModel.getIsPaid());
		waitFor(splash::isFinishing);
	}
}
