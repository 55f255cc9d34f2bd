/*
 * Stand-in for the AMap SDK com.amap.api.maps.AMapUtils: the great-circle distance between two
 * points.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

	private static final double EARTH_RADIUS = 6371008.8;

	/** Distance in metres between the two points (haversine on the mean earth radius). */
	public static float calculateLineDistance(LatLng start, LatLng end) {
		if (start == null || end == null) {
			throw new IllegalArgumentException("非法坐标值");
		}
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return (float) (EARTH_RADIUS * c);
	}
}
