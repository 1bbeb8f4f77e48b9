/*
 * Checks that WebViewActivity renders the HTML it receives in its "action" extra, here the text of
 * the rule.html asset read through YCTool.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.utils.YCTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebViewActivityTest extends AppTest {

	@Test
	public void showsTheLessonRulesItIsGiven() {
		String rules = YCTool.getTextFileFromAssets("rule.html");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("action", rules);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.WebView_MainActivity_webview);
		// The WebView's last loadDataWithBaseURL call must carry the string unchanged and as
		// text/html, so any rewriting of the extra fails here.
		assertEquals(rules, shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
	}
}
