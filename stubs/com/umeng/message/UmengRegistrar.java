// Stand-in for the Umeng push SDK, which no registry serves: gives this install a device token, generated once and kept.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_registrar", Context.MODE_PRIVATE);
		String token = sp.getString("device_token", null);
		// The token is made here on first call; Umeng's comes from its push server.
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.currentTimeMillis());
			sp.edit().putString("device_token", token).commit();
		}
		return token;
	}
}
