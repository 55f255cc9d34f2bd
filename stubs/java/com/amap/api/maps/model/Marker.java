/*
 * Stand-in for the AMap SDK com.amap.api.maps.model.Marker: a marker shown on the map.
 */
package com.amap.api.maps.model;

public class Marker {

	private final LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
