/*
 * Tests the message list. Opening it clears the new-message flag. The learner's three messages
 * load, and tapping the first marks it read in the list and on the server, then opens its preview.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.common.SpTool;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageListActivityTest extends AppTest {

	@Test
	public void listShowsOwnMessagesNewestFirstAndATapOpensTheMessage() {
		signIn("13800000001", "123456");
		SpTool.setHasNewMessage("true");
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		// The flag is cleared while the screen is set up, before the list has loaded.
		assertFalse(SpTool.hasNewMessage());
		ListView lv = (ListView) list.findViewById(R.id.PullableListView_MessageListActivity_list);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// Row 0 is built fresh from the adapter; its read dot is visible while the message is
		// unread.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("科目二考试安排", ((TextView) row.findViewById(R.id.TextView_MessageItem_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.View_MessageItem_isread).getVisibility());

		lv.performItemClick(row, 0, 0);
		row = lv.getAdapter().getView(0, null, lv);
		// INVISIBLE, not GONE, so the row keeps its layout after being read.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.View_MessageItem_isread).getVisibility());
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(MessagePreviewActivity.class.getName(), open.getComponent().getClassName());

		MessagePreviewActivity preview = Robolectric.buildActivity(MessagePreviewActivity.class, open).setup().get();
		TextView content = (TextView) preview.findViewById(R.id.TextView_MessagePreview_content);
		assertEquals("科目二考试申请开放中，请在学车进度中提交申请。", content.getText().toString());
		// The server marks message 3, the tapped one, as read asynchronously.
		waitFor(() -> server.data().find(server.data().messages, "msgid", 3).getIntValue("isread") == 1);
	}
}
