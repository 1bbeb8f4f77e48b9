// Stand-in for the Baidu map SDK, which no registry serves: what is added to the map as an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Marker newOverlay(BaiduMap map);
}
