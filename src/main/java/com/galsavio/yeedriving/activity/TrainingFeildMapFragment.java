/*
 * Shows each training field as a marker on a Baidu map and opens the field's detail screen from a
 * pop-up. initUI centres the map on a fixed point at zoom 12 and prepares one shared marker icon
 * and one pop-up view. initData asks the shared TrainingFeildManager for the list, and fillUI adds
 * one marker per entry. A marker tap fills the pop-up with that field and shows it as an info
 * window; tapping the window opens TrainingFeildActivity, and tapping the map elsewhere hides it.
 * The MapView follows the fragment's resume, pause and destroy.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseFragment;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.ArrayList;

public class TrainingFeildMapFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener
{
	MapView mvMap;
	BaiduMap baiduMap;
	BitmapDescriptor overlayIcon;
	LatLng centerPoint = new LatLng(30.541626, 114.369718);// 武汉
	ArrayList<Marker> listMarkers;
	InfoWindow infoWindow;
	View popView;

	TextView tvPopViewdName;
	TextView tvPopViewAddress;

	@Override
	protected int setContentView()
	{
		return R.layout.fragment_training_feild_map;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		initUI();
		initData();
	}

	@Override
	public void onDestroy()
	{
		// The map is destroyed before its marker icon is recycled, since the markers drawn on it
		// were built from that icon.
		mvMap.onDestroy();

		super.onDestroy();
		overlayIcon.recycle();
	}

	@Override
	public void onResume()
	{
		mvMap.onResume();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		mvMap.onPause();
		super.onPause();
	}

	private void initUI()
	{
		mvMap = (MapView) layout.findViewById(R.id.MapView_TrainingListMapFragment_map);
		baiduMap = mvMap.getMap();
		baiduMap.setOnMapClickListener(new OnMapClick());

		overlayIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_mark);
		baiduMap.setOnMarkerClickListener(this);

		MapStatus mMapStatus = new MapStatus.Builder()
				.target(centerPoint)
				.zoom(12)
				.build();
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		baiduMap.setMapStatus(msu);

		// One pop-up view is reused for every marker; onMarkerClick rewrites its two texts each
		// time.
		popView = LayoutInflater.from(getActivity()).inflate(R.layout.map_popview, null);
		tvPopViewdName = (TextView) popView.findViewById(R.id.TextView_MapPopView_name);
		tvPopViewAddress = (TextView) popView.findViewById(R.id.TextView_MapPopView_address);
	}

	private void initData()
	{
		YeedrivingApplication.trainingFeildManager.requestTrainingFeildList(new ViewCallBack()
		{
			@Override
			public void onSuccess()
			{
				fillUI();
			}

			@Override
			public void onFailure(String errorMsg)
			{
				// Once the screen is gone the fragment has no activity to show it with.
				if (getActivity() != null) {
					makeToast(getString(R.string.training_feild_list_failed) + ":\n" + errorMsg);
				}
			}
		});
	}

	private void fillUI()
	{
		// Rebuilt on each successful load and holds the markers in list order.
		listMarkers = new ArrayList<>();

		// 增加点
		for (int i=0; i<TrainingFeildManager.listDataTrainingFeild.size(); i++) {
			TrainingFeildModel element = TrainingFeildManager.listDataTrainingFeild.get(i);
			LatLng latitudeLongtitude = new LatLng(element.getTfpositionlati(), element.getTfpositionlongi());
			// The z-index is set to the entry's position in the static list, so the third field
			// gets z-index 2; onMarkerClick uses it to find the field again.
			OverlayOptions oo = new MarkerOptions().position(latitudeLongtitude)
					.zIndex(i)
					.icon(overlayIcon);
			Marker marker = (Marker) baiduMap.addOverlay(oo);
			listMarkers.add(marker);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Relies on the list having the same order as when fillUI added the markers, since the
		// z-index is only a position.
		int index = marker.getZIndex();
		TrainingFeildModel data = TrainingFeildManager.listDataTrainingFeild.get(index);
		OnPopViewClick onClick = new OnPopViewClick(data);

		LatLng location = new LatLng(data.getTfpositionlati(), data.getTfpositionlongi());
		tvPopViewdName.setText(data.getTfname());
		tvPopViewAddress.setText(data.getTfaddress());
		// The texts are set above, before the pop-up view is turned into the window's image, so
		// the window shows this field.
		infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), location, -40, onClick);
		baiduMap.showInfoWindow(infoWindow);

		return true;
	}

	private class OnMapClick implements BaiduMap.OnMapClickListener
	{
		@Override
		public void onMapClick(LatLng location)
		{
			baiduMap.hideInfoWindow();
		}

		@Override
		public boolean onMapPoiClick(MapPoi arg0)
		{
			return false;
		}
	}

	private class OnPopViewClick implements InfoWindow.OnInfoWindowClickListener
	{
		private TrainingFeildModel data;

		public OnPopViewClick(TrainingFeildModel data)
		{
			this.data = data;
		}

		@Override
		public void onInfoWindowClick()
		{
			Intent intent = new Intent(getActivity(), TrainingFeildActivity.class);
			intent.putExtra("TrainingFeildModel", data);
			startActivity(intent);

			// Hides the window after starting the detail screen, so it is gone on return.
			baiduMap.hideInfoWindow();
		}
	}
}
