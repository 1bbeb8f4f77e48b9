/*
 * Shows web content in a WebView, using the title, url and action values from the intent. The url
 * is loaded if it starts with "http", and a non-empty action is loaded as an HTML string with the
 * url as its base. The inner client keeps link navigation inside the view and shows a progress
 * indicator from page start until finish or error. Back first steps through the WebView history.
 */
package com.galsavio.yeedriving.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.utils.YCTool;

public class WebViewActivity extends BaseActivity {
	WebView wbContent;
	YeedrivingWebViewClient webViewClient;
	private String yeedrivingUrl = "http://www.sample-site.example";
	String action="http://www.sample-site.example";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		String title=getIntent().getStringExtra("title");
		if(YCTool.isStringNull(title))
			title="";
		// Both field initialisers are overwritten by the extras, so either may be null when the
		// extra is absent.
		action=getIntent().getStringExtra("action");
		yeedrivingUrl=getIntent().getStringExtra("url");
		initTitlebar(title, true);
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initUI() {
		wbContent = (WebView) findViewById(R.id.WebView_MainActivity_webview);
		webViewClient = new YeedrivingWebViewClient();
		wbContent.setWebViewClient(webViewClient);
		wbContent.getSettings().setBlockNetworkImage(false);
		// Only a url beginning with "http" is loaded directly.
		if (yeedrivingUrl != null && yeedrivingUrl.startsWith("http"))
			wbContent.loadUrl(yeedrivingUrl);
		if(action!=null&&action.length()>0)
			wbContent.loadDataWithBaseURL(yeedrivingUrl, action, "text/html", "UTF-8", yeedrivingUrl);
		wbContent.getSettings().setJavaScriptEnabled(true);

	}

	@Override
	public void onBackPressed() {
		if (wbContent.canGoBack())
			wbContent.goBack();
		else
			super.onBackPressed();
	}
	private class YeedrivingWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView; returning true tells WebView that the app
			// has handled it.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each page start shows the progress indicator, and onPageFinished or onReceivedError
			// hides it again.
			progressShow(getString(R.string.loading_msg),false);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressHide();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressHide();
			makeToast("加载错误，请稍后再试");
		}
	}

}
