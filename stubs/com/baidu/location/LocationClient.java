// Stand-in for the Baidu location SDK, which no registry serves: a device, so the location comes from the system properties yeedriving.latitude / yeedriving.longitude (default: central Wuhan), delivered on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String PROP_LATITUDE = "yeedriving.latitude";
	public static final String PROP_LONGITUDE = "yeedriving.longitude";
	static final double DEFAULT_LATITUDE = 30.541626;
	static final double DEFAULT_LONGITUDE = 114.369718;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	/**
	 * The context is ignored; the real client uses it to reach the device's location services.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Starts locating: one location is posted to the listeners. */
	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Posts the current location to the listeners while started. */
	public void requestLocation() {
		final BDLocation location = new BDLocation(property(PROP_LATITUDE, DEFAULT_LATITUDE), property(PROP_LONGITUDE, DEFAULT_LONGITUDE));
		mainHandler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private static double property(String name, double fallback) {
		try {
			return Double.parseDouble(System.getProperty(name, "").trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
