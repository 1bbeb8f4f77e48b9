// Stand-in for the Baidu map SDK, which no registry serves: a plain view with no map tiles that draws its markers and info window at their Mercator places around the centre; taps reach the BaiduMap listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * Touch gives no panning or zooming here, unlike the Baidu MapView, whose gestures move and zoom
 * the map: every finger lift is handed to BaiduMap as a map click at the converted point, and the
 * markers and info window are laid out again on each refresh.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		refresh();
	}

	/**
	 * Does nothing in this stub, whereas the Baidu MapView pauses its map drawing here.
	 */
	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.performMapClick(toLatLng(event.getX(), event.getY()));
		}
		return true;
	}

	/** Lays out one picture per marker and the info window over its point. */
	void refresh() {
		removeAllViews();
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		for (final Marker marker : map.getMarkers()) {
			ImageView iv = new ImageView(getContext());
			if (marker.icon != null) {
				marker.icon.showIn(iv);
			}
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					map.performMarkerClick(marker);
				}
			});
			place(iv, marker.position, 0);
		}
		InfoWindow window = map.getInfoWindow();
		if (window != null) {
			ImageView iv = new ImageView(getContext());
			window.picture.showIn(iv);
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					map.performInfoWindowClick();
				}
			});
			place(iv, window.position, window.yOffset);
		}
	}

	/** Adds the view with its bottom centre on the point, moved down by yOffset pixels. */
	private void place(View v, LatLng point, int yOffset) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(unspecified, unspecified);
		double[] xy = toScreen(point);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = (int) Math.round(xy[0] - v.getMeasuredWidth() / 2.0);
		lp.topMargin = (int) Math.round(xy[1] - v.getMeasuredHeight() + yOffset);
		addView(v, lp);
	}

	private double worldSize() {
		return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getMapStatus().zoom);
	}

	private static double[] mercator(LatLng p, double size) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
		return new double[] { (p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	private double[] toScreen(LatLng p) {
		double size = worldSize();
		double[] c = mercator(map.getMapStatus().target, size), q = mercator(p, size);
		return new double[] { q[0] - c[0] + getWidth() / 2.0, q[1] - c[1] + getHeight() / 2.0 };
	}

	private LatLng toLatLng(float x, float y) {
		double size = worldSize();
		double[] c = mercator(map.getMapStatus().target, size);
		double wx = x - getWidth() / 2.0 + c[0], wy = y - getHeight() / 2.0 + c[1];
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new LatLng(lat, wx / size * 360 - 180);
	}
}
