/*
 * Tests the push path end to end: a JSON message delivered through PushAgent must start
 * YeedrivingPushService, which the test runs by hand, and the notifications it posts are then
 * inspected. The first test follows the notification's content intent into MessagePreviewActivity
 * and its delete intent into a UTrack log line. The second turns new-message alerts off and checks
 * that the notification is still posted, with lights as its only default.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.common.SpTool;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

public class YeedrivingPushServiceTest extends AppTest {

	/**
	 * The message carries a title, a short text and extra.msgid 3; the preview later shows longer
	 * content than this text, so the test waits for that content instead of reading it at once.
	 */
	private static final String MESSAGE = "{\"title\":\"科目二考试安排\",\"text\":\"科目二考试申请开放中\",\"extra\":{\"msgid\":\"3\"}}";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers the message as the push stand-in does and runs the push service it started. */
	private ShadowNotificationManager deliver() {
		assertTrue(PushAgent.getInstance(app).deliverMessage(MESSAGE));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(YeedrivingPushService.class.getName(), started.getComponent().getClassName());
		// An IntentService does not run by itself under Robolectric, so it is created, given the
		// started intent and destroyed explicitly.
		Robolectric.buildIntentService(YeedrivingPushService.class, started).create().handleIntent().destroy();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void pushedMessageBecomesANotificationThatOpensTheMessage() throws Exception {
		signIn("13800000001", "123456");
		ShadowNotificationManager notifications = deliver();
		// Delivery must also set the new-message flag, whatever the notification looks like.
		assertTrue(SpTool.hasNewMessage());
		List<Notification> all = notifications.getAllNotifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		assertEquals("科目二考试安排", shadowOf(n).getContentTitle().toString());

		// Sending the content intent must start MessagePreviewActivity with an intent that carries
		// the message, which is then built from it.
		n.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MessagePreviewActivity.class.getName(), open.getComponent().getClassName());
		MessagePreviewActivity preview = Robolectric.buildActivity(MessagePreviewActivity.class, open).setup().get();
		TextView title = (TextView) preview.findViewById(R.id.TextView_MessagePreview_title);
		assertEquals("科目二考试安排", title.getText().toString());
		TextView content = (TextView) preview.findViewById(R.id.TextView_MessagePreview_content);
		waitFor(() -> content.getText().toString().equals("科目二考试申请开放中，请在学车进度中提交申请。"));

		// Dismissing the notification is reported only through a log line under the UTrack tag,
		// which may be written later, hence the wait.
		n.deleteIntent.send();
		waitFor(() -> ShadowLog.getLogsForTag("UTrack").stream().anyMatch(l -> l.msg.equals("message dismissed: 科目二考试安排")));
	}

	@Test
	public void doNotDisturbPostsTheNotificationWithoutSoundOrVibration() {
		// The preference is stored as the string "false", not as a boolean.
		SpTool.setNotifyNewMessage("false");
		ShadowNotificationManager notifications = deliver();
		assertTrue(SpTool.hasNewMessage());
		assertEquals(1, notifications.getAllNotifications().size());
		// defaults equal to DEFAULT_LIGHTS alone means the DEFAULT_SOUND and DEFAULT_VIBRATE bits
		// are both cleared.
		assertEquals(Notification.DEFAULT_LIGHTS, notifications.getAllNotifications().get(0).defaults);
	}
}
