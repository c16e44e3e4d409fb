/*
 * Stand-in for the AMap search SDK's PoiItem: one place found by the stand-in PoiSearch
 * (title = place name, snippet = its address).
 */
package com.amap.api.services.core;

public class PoiItem {

	private final String title;
	private final String cityName;
	private final String snippet;
	private final LatLonPoint latLonPoint;

	public PoiItem(String title, String cityName, String snippet, LatLonPoint latLonPoint) {
		this.title = title;
		this.cityName = cityName;
		this.snippet = snippet;
		this.latLonPoint = latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getCityName() {
		return cityName;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
