// Stand-in for the Baidu map SDK, which no registry serves: a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final BaiduMap map;
	final LatLng position;
	final int zIndex;
	final BitmapDescriptor icon;

	Marker(BaiduMap map, LatLng position, int zIndex, BitmapDescriptor icon) {
		this.map = map;
		this.position = position;
		this.zIndex = zIndex;
		this.icon = icon;
	}

	public int getZIndex() {
		return zIndex;
	}

	public LatLng getPosition() {
		return position;
	}
}
