/*
 * Checks that YCFieldEditorActivity cuts an over-long starting text down to its "limit" extra and
 * shows the counter at that limit.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class YCFieldEditorActivityTest extends AppTest {

	@Test
	public void longTextIsCutToTheGivenLimit() {
		StringBuilder intro = new StringBuilder();
		// Builds 150 letters cycling a to z, so the kept 140-character prefix is known exactly and
		// ends at index 139, which is 'j' (139 % 26 = 9).
		for (int i = 0; i < 150; i++) {
			intro.append((char) ('a' + i % 26));
		}
		Intent intent = new Intent().putExtra("title", "自我介绍").putExtra("limit", 140).putExtra("text", intro.toString());
		YCFieldEditorActivity a = Robolectric.buildActivity(YCFieldEditorActivity.class, intent).setup().get();
		EditText field = (EditText) a.findViewById(R.id.EditText_LXFieldEditorActivity_text);
		assertEquals(intro.substring(0, 140), field.getText().toString());
		// The counter reads current length over limit, so after the cut it must show 140/140.
		assertEquals("140/140", ((TextView) a.findViewById(R.id.TextView_LXFieldEditorActivity_limit)).getText().toString());
	}
}
