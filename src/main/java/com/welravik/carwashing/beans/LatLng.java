/*
 * Serializable latitude/longitude pair with public fields, plus conversions from AMap's
 * LatLonPoint and to its GeoPoint.
 */
package com.welravik.carwashing.beans;

import com.amap.api.location.core.GeoPoint;
import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;

public class LatLng implements Serializable {

	private static final long serialVersionUID = -5333035915525231490L;

	/**
	 * Leaves both coordinates at 0.0.
	 */
	public LatLng(){}
	
	public LatLng(double lat,double lng){
		latitude = lat;
		longitude = lng;
	}
	/**
	 * 纬度
	 */
	public double latitude;

	/**
	 * 经度
	 */
	public double longitude;

	
	/**
	 * Reads the point's latitude and longitude; a null point throws NullPointerException.
	 */
	public static LatLng fromGeoPoint(LatLonPoint l) {
		return new LatLng(l.getLatitude(),l.getLongitude());
	}
	
	/**
	 * The int cast truncates toward zero, so -0.0000015 degrees becomes -1 microdegree, not -2.
	 */
	public static GeoPoint getGeoPoint(double lat, double lng) {
		// GeoPoint takes microdegrees, so (39.9, 116.4) becomes GeoPoint(39900000, 116400000).
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	public GeoPoint toGeoPoint() {
		return getGeoPoint(latitude, longitude);
	}

	@Override
	public String toString() {

		// Longitude prints before latitude, the reverse of constructor order: new LatLng(39.9,
		// 116.4) gives longitude="116.4"&latitude="39.9"&.
		String val = String.format("%s=\"%s\"&", "longitude", longitude);
		val += String.format("%s=\"%s\"&", "latitude", latitude);
		
		return val;
	}
}
