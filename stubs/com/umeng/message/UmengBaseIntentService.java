// Stand-in for the Umeng push SDK, which no registry serves: the base of the app's push service; each delivered message arrives as an Intent whose "body" extra is the message JSON (see PushAgent.deliverMessage).
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			onMessage(this, intent);
		}
	}

	protected void onMessage(Context context, Intent intent) {
		Log.d("UmengBaseIntentService", "message: " + intent.getStringExtra(PushAgent.EXTRA_BODY));
	}
}
