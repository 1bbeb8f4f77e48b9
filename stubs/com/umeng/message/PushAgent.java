// Stand-in for the Umeng push SDK, which no registry serves: no push server is reached; it keeps the app's push service class and hands a delivered message (its JSON text) to that service.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushAgent {
	static final String EXTRA_BODY = "body";
	private static PushAgent instance;

	private final Context context;
	private boolean enabled;
	private Class<?> pushIntentServiceClass;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	/**
	 * Only sets a flag and logs; Umeng's enable registers the device with its push server.
	 */
	public void enable() {
		enabled = true;
		Log.d("PushAgent", "enabled, device token " + UmengRegistrar.getRegistrationId(context));
	}

	public void onAppStart() {
		Log.d("PushAgent", "app start, push " + (enabled ? "enabled" : "disabled"));
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
		this.pushIntentServiceClass = serviceClass;
	}

	/**
	 * Delivers one message (its JSON text) to the push service class set above. Returns false when push
	 * is off or no service class was set.
	 */
	public boolean deliverMessage(String messageJson) {
		Class<?> serviceClass = pushIntentServiceClass;
		if (!enabled || serviceClass == null) {
			Log.w("PushAgent", "message dropped: " + (enabled ? "no push service" : "push not enabled"));
			return false;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_BODY, messageJson);
		return context.startService(intent) != null;
	}
}
