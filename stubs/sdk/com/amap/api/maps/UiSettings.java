/*
 * Stand-in for the AMap map SDK's UiSettings: the map's controls. The only one here is the
 * my-location button (drawn in the map's lower right corner; a tap centres the map on the last fix).
 */
package com.amap.api.maps;

public class UiSettings {

	private final MapView mapView;
	private boolean myLocationButtonEnabled;

	UiSettings(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
		mapView.postInvalidate();
	}

	boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
