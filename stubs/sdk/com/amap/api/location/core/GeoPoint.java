/*
 * Stand-in for the AMap location SDK's GeoPoint: an integer latitude/longitude pair. The app only
 * builds it (beans.LatLng) and never reads it back.
 */
package com.amap.api.location.core;

public class GeoPoint {

	private final int latitude;
	private final int longitude;

	public GeoPoint(int latitude, int longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
