/*
 * Stand-in for the AMap SDK com.amap.api.maps.AMap: the markers and camera of a MapView.
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(39.90923, 116.397428);
	private float zoom = 10f;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		zoom = update.zoom;
		mapView.invalidate();
	}

	/**
	 * Returns a copy of every marker added, on screen or not. In the AMap SDK this method is
	 * public and gives only the markers within the visible screen area.
	 */
	List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	LatLng getCameraTarget() {
		return cameraTarget;
	}

	float getZoom() {
		return zoom;
	}
}
