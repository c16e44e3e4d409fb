/*
 * Stand-in for the AMap location SDK's GeoPoint: an integer latitude/longitude pair. The app only
 * builds it (beans.LatLng) and never reads it back, so the stand-in keeps nothing.
 */
package com.amap.api.location.core;

public class GeoPoint {

	public GeoPoint(int latitude, int longitude) {
	}
}
