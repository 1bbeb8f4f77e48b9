package com.galsavio.yeedriving.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Gets the device's location once per startGetLocation call and hands it to the listener on the
 * main thread.
 */
public class LocationHelper {
	private LocationClient locationClient;
	private BDLocationListener listener;

	public LocationHelper(Context context, BDLocationListener listener) {
		this.listener = listener;
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// one fix per request: stop until the next startGetLocation
				locationClient.stop();
				// With no listener, each fix is dropped; the client is still stopped.
				if (LocationHelper.this.listener != null) {
					LocationHelper.this.listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void startGetLocation() {
		// The client stops after each fix, so start() is the usual path. requestLocation covers a
		// call made while the client is still running.
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			locationClient.start();
		}
	}
}
