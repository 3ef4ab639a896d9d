// Stand-in for Google Maps' Marker: a marker placed on the map at its options' position.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;

	public Marker(MarkerOptions options) {
		position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng latlng) {
		position = latlng;
	}
}
