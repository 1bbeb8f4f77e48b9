/*
 * Turns any broadcast it receives into a call to onDataReady on the callback given at
 * construction; with the no-argument constructor the callback stays null and broadcasts are
 * ignored.
 */
package com.galsavio.yeedriving.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataOkReceiver extends BroadcastReceiver{
	
	DataOkReceiverCallBack callback;
	
	public DataOkReceiver(){
		
	}
	
	public DataOkReceiver(DataOkReceiverCallBack dataOkReceiverCallBack) {
		this.callback = dataOkReceiverCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(callback != null)
		{
			callback.onDataReady();
		}
	}
	
	public interface DataOkReceiverCallBack{
		public void onDataReady();
	}

}
