// Stand-in for Google Maps' GoogleMap: keeps the markers and the camera position, draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
	OnMapClickListener clickListener;
	OnMapLongClickListener longClickListener;
	private OnCameraChangeListener cameraChangeListener;

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(cameraPosition);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * The point shown at view pixel (x, y) of a view width x height: the camera target is at the
	 * centre, and the scale is the web map's 256 dp tile for the world at zoom 0, doubling per level.
	 */
	LatLng pointAt(float x, float y, int width, int height, float density) {
		double worldPx = 256 * density * Math.pow(2, cameraPosition.zoom);
		LatLng c = cameraPosition.target;
		double cy = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(c.latitude) / 2));
		double my = cy - (y - height / 2f) * 2 * Math.PI / worldPx;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(my)) - Math.PI / 2);
		double lng = c.longitude + (x - width / 2f) * 360 / worldPx;
		return new LatLng(lat, lng);
	}
}
