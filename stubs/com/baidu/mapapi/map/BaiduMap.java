// Stand-in for the Baidu map SDK, which no registry serves: keeps a MapView's markers, info window, centre and listeners, and delivers clicks (also through perform* for a run or test).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private InfoWindow infoWindow;
	private MapStatus mapStatus = new MapStatus.Builder().build();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
		view.refresh();
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.newOverlay(this);
		markers.add(marker);
		view.refresh();
		return marker;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		view.refresh();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.refresh();
	}

	/** The info window shown now, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	public boolean performMapPoiClick(MapPoi poi) {
		return mapClickListener != null && mapClickListener.onMapPoiClick(poi);
	}

	/** Clicks the info window shown now; false if none is shown or it has no listener. */
	public boolean performInfoWindowClick() {
		InfoWindow window = infoWindow;
		if (window == null || window.listener == null) {
			return false;
		}
		window.listener.onInfoWindowClick();
		return true;
	}
}
