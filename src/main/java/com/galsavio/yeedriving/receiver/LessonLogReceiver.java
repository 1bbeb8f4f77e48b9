/*
 * Turns any broadcast it receives into a call to onDataReady on the callback given at
 * construction; with the no-argument constructor the callback stays null and broadcasts are
 * ignored.
 */
package com.galsavio.yeedriving.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LessonLogReceiver extends BroadcastReceiver{
	
	LessonLogReceiverCallBack callback;
	
	public LessonLogReceiver(){
		
	}
	
	public LessonLogReceiver(LessonLogReceiverCallBack callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(callback != null)
		{
			callback.onDataReady();
		}
	}
	
	public interface LessonLogReceiverCallBack{
		public void onDataReady();
	}

}
