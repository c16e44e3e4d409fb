/*
 * Stand-in for the AMap map SDK's MarkerOptions: what a new marker looks like and where it sits.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** The stand-in map does not drag markers, so the setting is not kept. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** Used by the stand-in map. */
	public LatLng getPosition() {
		return position;
	}

	/** Used by the stand-in map. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** Used by the stand-in map. */
	public String getTitle() {
		return title;
	}
}
