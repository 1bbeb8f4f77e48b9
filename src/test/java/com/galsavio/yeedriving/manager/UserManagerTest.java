/*
 * Tests UserManager.doLogin against the backend. A good login must store a UserModel under "user"
 * holding the token, phone number and user type 0, and getToken() must return that same token. A
 * wrong password must pass the server's message through as the result and store no user.
 */
package com.galsavio.yeedriving.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;

import org.junit.Test;

public class UserManagerTest extends AppTest {

	@Test
	public void loginThroughConnStoresTheUserWithItsToken() {
		Result result = new Result();
		new UserManager().doLogin("13800000001", "123456", result);
		// await() yields "ok" after a successful login and the server's message after a failed
		// one, as the two tests show.
		assertEquals("ok", result.await());
		UserModel stored = (UserModel) new SimpleStorageUtil().load("user");
		assertFalse(stored.getToken().isEmpty());
		assertEquals("13800000001", stored.getPhoneNumber());
		assertEquals(Integer.valueOf(0), stored.getUserType());
		assertEquals(stored.getToken(), new UserManager().getToken());
	}

	@Test
	public void wrongPasswordReachesOnFailureWithTheServersMessage() {
		Result result = new Result();
		new UserManager().doLogin("13800000001", "wrong", result);
		assertEquals("密码错误", result.await());
		assertNull(new SimpleStorageUtil().load("user"));
	}
}
