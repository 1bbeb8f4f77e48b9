// Stand-in for the Umeng push SDK, which no registry serves: records clicks and dismissals of push messages in the log.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.i("UTrack", "message clicked: " + msg.title);
	}

	public void trackMsgDismissed(UMessage msg) {
		Log.i("UTrack", "message dismissed: " + msg.title);
	}
}
