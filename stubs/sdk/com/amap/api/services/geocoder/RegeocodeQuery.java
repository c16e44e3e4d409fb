/*
 * Stand-in for the AMap search SDK's RegeocodeQuery: a reverse-geocoding question (point, search
 * radius in metres) for the stand-in GeocodeSearch. The coordinate type is taken but not kept.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;
	final float radius;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
