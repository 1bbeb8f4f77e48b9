// Stand-in for the Umeng share SDK, which no registry serves: the chat app's callback screen; no chat app calls back here, so it logs and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("WXCallbackActivity", "callback: " + getIntent());
		finish();
	}
}
