/*
 * Shows a Google map that follows GPS positions delivered as text. eventReady parses a
 * "JWD:lat,lon" line, stores it in mLatlng and posts updateMapRunnable to the UI thread. The first
 * update centres the camera on the point; later ones move the azure location marker and drop red
 * trail markers through addLinePath once the position has moved far enough. The static self is set
 * in onResume and cleared in onPause, so getInstance returns the activity only while it is in the
 * foreground. Director's GPS events are started in onResume and stopped in onStop. The map click,
 * long-click and camera listeners only log.
 */
package com.cyrorex.mobilecam;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.cyrorex.mobilecamp2p.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends FragmentActivity implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
		GoogleMap.OnCameraChangeListener {

	protected static final String TAG = MapActivity.class.getName();

	private static MapActivity self = null;
	private SupportMapFragment mMapView;
	private GoogleMap mAMap;
	/**
	 * Default position shown until the first GPS event arrives; addMarkersToMap places both
	 * markers here.
	 */
	private LatLng mLatlng = new LatLng(39.761, 116.434);

	private List<LatLng> mLatlngList;
	private Marker mLocMarker;
	private MarkerOptions mOptions;
	/**
	 * True until the first GPS update has centred the camera; after that, updates extend the trail
	 * instead.
	 */
	private boolean bFirst = true;
	private float mZoom = 15f;

	private boolean mbNeedMoveCamera = false;
	/**
	 * Last point that received a trail marker. addLinePath measures movement from here, starting
	 * at the default position.
	 */
	private double mlatitude_old = 0;
	private double mlongitude_old = 0;
	/**
	 * Minimum change in latitude or longitude, in degrees, before a new trail marker is added. It
	 * is a float literal widened to double, so it is roughly 0.00005.
	 */
	private double mlatitude_accuracy = 0.00005f;
	private double mlongitude_accuracy = 0.00005f;

	// 设置一些amap的属性
	private void setUpMap() {
		mAMap.setOnMapClickListener(this);
		mAMap.setOnMapLongClickListener(this);
		mAMap.setOnCameraChangeListener(this);
	}

	/**
	 * Executed on the UI thread from eventReady. Any exception, such as a null marker when the map
	 * never initialised, is printed and that update is dropped.
	 */
	Runnable updateMapRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				mLocMarker.setPosition(mLatlng);
				if (bFirst) {
					mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlng,
							mZoom));
					bFirst = false;
				} else {
					addLinePath(mLatlng);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void initMapIfNeeded(Bundle savedInstanceState) {
		if (mMapView == null) {
			mMapView = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map));
			mAMap = mMapView.getMap();
			// When getMap returns null, no listeners or markers are set up, and later updates end
			// in the catch of updateMapRunnable.
			if (mAMap != null) {
				setUpMap();
				addMarkersToMap();
			}
		}
	}

	private void addMarkersToMap() {
		BitmapDescriptor des = BitmapDescriptorFactory
				.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
		MarkerOptions options = new MarkerOptions();
		options.icon(des); // 设置marker的图片
		options.anchor(0.5f, 0.5f); // 设置marker的坐标位置，可移动
		options.position(mLatlng);
		mlatitude_old = mLatlng.latitude;
		mlongitude_old = mLatlng.longitude;

		// 向地图上添加marker
		mLocMarker = mAMap.addMarker(options);
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlng, 15f));

		// 连续划线
		MarkerOptions trailOptions = new MarkerOptions();
		des = BitmapDescriptorFactory
				.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		trailOptions.icon(des); // 设置marker的图片
		trailOptions.anchor(0.5f, 0.5f); // 设置marker的坐标位置，可移动
		trailOptions.position(mLatlng);
		// mOptions is reused as a template by addLinePath, which only changes its position before
		// each addMarker call.
		mOptions = trailOptions;
	}

	private void LinePathTest() {
		for (int i = 0; i < 20; i++) {
			LatLng latlng = new LatLng(mLatlng.latitude + 0.00001 * i,
					mLatlng.longitude);
			addLinePath(latlng);
		}
	}

	private void addLinePath(LatLng curlatlng) {
		boolean bAdd = false;
		// A marker is added when either coordinate's absolute change reaches the threshold.
		// Example: moving from latitude 39.76100 to 39.76104 is a change of 0.00004, so no marker
		// is added unless longitude also moved; 39.76106 would add one and become the new
		// reference point.
		if (mlatitude_old > curlatlng.latitude) {
			if (mlatitude_old - curlatlng.latitude >= mlatitude_accuracy) {
				bAdd = true;
			}
		} else {
			if (curlatlng.latitude - mlatitude_old >= mlatitude_accuracy) {
				bAdd = true;
			}
		}

		if (mlongitude_old > curlatlng.longitude) {
			if (mlongitude_old - curlatlng.longitude >= mlongitude_accuracy) {
				bAdd = true;
			}
		} else {
			if (curlatlng.longitude - mlongitude_old >= mlongitude_accuracy) {
				bAdd = true;
			}
		}

		if (bAdd) {
			mlatitude_old = curlatlng.latitude;
			mlongitude_old = curlatlng.longitude;

			LatLng latlng = new LatLng(mlatitude_old, mlongitude_old);
			mOptions.position(latlng);
			mAMap.addMarker(mOptions);
		}
	}

	/**
	 * 删除所有的Marker,图标和相关图标进行的修改
	 */
	private void clearMarkersOnMap() {
		mAMap.clear();
	}

	public static MapActivity getInstance() {
		return self;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		mLatlngList = new ArrayList<LatLng>();

		initMapIfNeeded(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		self = this;
		Director.getInstance().startGpsEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		self = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Director.getInstance().stopGpsEvent();
	}

	/**
	 * 销毁UI!
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 
	 * Parses a "JWD:lat,lon" line from a GPS event and updates the map.
	 */
	public void eventReady(String buffer) {
		Log.i(TAG, "buffer=" + buffer);
		int start = buffer.indexOf("JWD:");
		if (start >= 0) {
			// The coordinates run from just after the 4-character tag to the next newline, and
			// text without a following newline is ignored. Example: "JWD:39.9,116.4" followed by a
			// newline gives "39.9,116.4", read as latitude 39.9 and longitude 116.4.
			int end = buffer.indexOf("\n", start + 4);
			if (end > start) {
				String lat_lon = buffer.substring(start + 4, end);
				Log.i(TAG, "Lat Lon = " + lat_lon);
				String coors[] = lat_lon.split(",");
				double lng = Double.parseDouble(coors[1]);
				double lat = Double.parseDouble(coors[0]);

				mLatlng = new LatLng(lat, lng);
				// The runnable reads mLatlng when it runs, so if several events arrive before it
				// executes, it uses the latest parsed point.
				runOnUiThread(updateMapRunnable);
			}
		}
	}

	public void onClickHome(View view) {
		this.finish();
		this.overridePendingTransition(R.anim.translate_right_in,
				R.anim.translate_right_out);
	}

	public void onClickGSPPOS(View view) {
		if(mAMap != null){
			// Re-centres on the last known position and resets the zoom to 15, the same zoom the
			// first-fix camera move uses by default.
			mZoom = 15f;
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlng, mZoom));
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		Log.i(TAG, "tapped, point=" + point);
	}

	@Override
	public void onMapLongClick(LatLng point) {
		Log.i(TAG, "long pressed, point=" + point);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		Log.i(TAG, "onCameraChange:" + cameraPosition.toString());
	}
}
