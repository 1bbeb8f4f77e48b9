/*
 * Tests of the Me tab in MainActivity. They cover logging in from the tab and the labels shown for
 * learners and trainers. They also cover the notification switch and new-message dot, logout,
 * share, update check and the about page. FragmentAdapter keeps the tab fragments in static
 * fields, so they are cleared before each openMain and after each test. The view, text and click
 * helpers look up views in the current meFragment's view, so openMain must run first.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.FragmentAdapter;
import com.galsavio.yeedriving.common.SpTool;
import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.manager.UserManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class MeFragmentTest extends AppTest {

	/**
	 * Kept so a test can pause and resume the main screen around another activity.
	 */
	private ActivityController<MainActivity> main;

	/** Opens the main screen afresh (its tab fragments are kept in static fields). */
	private void openMain() {
		FragmentAdapter.indexFragment = null;
		FragmentAdapter.meFragment = null;
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The tab fragments are static: the next MainActivity gets its own. */
	@After
	public void forgetTabs() {
		// Clears the update version set in shareUpdateAndAbout, so no later test sees a newer
		// version.
		System.clearProperty("yeedriving.update.version");
		FragmentAdapter.indexFragment = null;
		FragmentAdapter.meFragment = null;
	}

	private View view(int id) {
		return FragmentAdapter.meFragment.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private Intent click(int id) {
		view(id).performClick();
		// Returns the intent the click started, or null if none was started.
		return shadowOf(main.get()).getNextStartedActivity();
	}

	@Test
	public void loginFromMeShowsTheLearnersNameAndLabels() {
		openMain();
		assertEquals("点击登录", text(R.id.TextView_MeFragment_account));
		Intent started = click(R.id.LinearLayout_MeFragment_avatarRow);
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

		// The main screen is paused while login is in front; resuming it afterwards makes Me show
		// the new user.
		main.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		((EditText) login.findViewById(R.id.EditText_LoginActivity_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.EditText_LoginActivity_password)).setText("123456");
		login.findViewById(R.id.Button_LoginActivity_login).performClick();
		// login ends once the learner's own data is in, so Me comes back with it
		waitFor(login::isFinishing);
		main.resume();
		assertEquals("已缴费", text(R.id.TextView_MeFragment_paymentStatus));
		assertEquals("王小明", text(R.id.TextView_MeFragment_name));
		// The account shows the first three and last three digits of the phone number, with five
		// stars between.
		assertEquals("138*****001", text(R.id.TextView_MeFragment_account));
		assertEquals("已认证", text(R.id.TextView_MeFragment_certificateStatus));
	}

	@Test
	public void unverifiedTrainerLearnersMessageDotAndDoNotDisturb() {
		signIn("13900000004", "123456");
		openMain();
		assertEquals("未认证", text(R.id.TextView_MeFragment_certificateStatus));
		// The lesson type and discount row is hidden for this trainer.
		assertEquals(View.GONE, view(R.id.LinearLayout_MeFragment_lessonTypeAndDiscount).getVisibility());
		CheckBox notify = (CheckBox) view(R.id.CheckBox_MeFragment_isNotify);
		assertTrue(notify.isChecked());
		// Unchecking the switch writes false to the stored notify setting at once.
		notify.performClick();
		assertFalse(SpTool.isNotifyNewMessage());

		signIn("13800000002", "123456");
		// The new-message flag is set before the screen opens, so Me shows the dot on first
		// display.
		SpTool.setHasNewMessage("true");
		openMain();
		assertEquals("未缴费", text(R.id.TextView_MeFragment_paymentStatus));
		assertEquals(View.VISIBLE, view(R.id.View_MeFragment_newMsg).getVisibility());
		// The switch still reads the false written above, after another user has signed in.
		assertFalse(((CheckBox) view(R.id.CheckBox_MeFragment_isNotify)).isChecked());
	}

	@Test
	public void logoutEndsTheTokenAndClearsTheUser() {
		signIn("13800000001", "123456");
		openMain();
		view(R.id.LinearLayout_MeFragment_logoutRow).performClick();
		waitFor(() -> "退出登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("点击登录", text(R.id.TextView_MeFragment_account));
		// Logout removes the token on the server and signs out locally.
		assertNull(server.data().find(server.data().users, "phoneNumber", "13800000001").get("token"));
		assertFalse(new UserManager().isLogin());
		new LearnerManager();
		assertNull(YeedrivingApplication.learnerModel.getIsPaid());
	}

	@Test
	public void shareUpdateAndAbout() throws Exception {
		openMain();
		Intent share = click(R.id.LinearLayout_MeFragment_share);
		// Share opens a chooser around a send intent whose text starts with the app's slogan; the
		// success toast shows right away.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("在线约教练、约课时，学车更轻松。"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// The property makes the update check find version 1.1, which names the dialog's title.
		System.setProperty("yeedriving.update.version", "1.1");
		click(R.id.LinearLayout_MeFragment_update);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		Intent about = click(R.id.LinearLayout_MeFragment_aboutRow);
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("版本 1.0\nCopyright © 2016 Yeedriving. All Rights Reserved.",
				((TextView) a.findViewById(R.id.TextView_AboutActivity_copyright)).getText().toString());
	}
}
