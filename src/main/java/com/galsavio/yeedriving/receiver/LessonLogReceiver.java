package com.galsavio.yeedriving.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards any broadcast it gets to the callback; the intent contents are ignored, so the
 * broadcast only serves as a signal.
 */
public class LessonLogReceiver extends BroadcastReceiver{
	
	LessonLogReceiverReceiverCallBack callback;
	
	/**
	 * With no callback, onReceive does nothing.
	 */
	public LessonLogReceiver(){
		
	}
	
	public LessonLogReceiver(LessonLogReceiverReceiverCallBack dataOkReceiverCallBack) {
		this.callback = dataOkReceiverCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(callback != null)
		{
			callback.onDataReady();
		}
	}
	
	public interface LessonLogReceiverReceiverCallBack{
		public void onDataReady();
	}

}
