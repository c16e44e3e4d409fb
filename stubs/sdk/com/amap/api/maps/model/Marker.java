/*
 * Stand-in for the AMap map SDK's Marker: a marker on the stand-in map. Markers compare by
 * identity, so they work as HashMap keys and in List.indexOf. The map shows a marker's title in an
 * info window when the marker is tapped and the click listener does not consume the tap.
 */
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

	private final View mapView;
	private boolean infoWindowShown;

	/** Made by the stand-in AMap.addMarker. */
	public Marker(View mapView) {
		this.mapView = mapView;
	}

	public void hideInfoWindow() {
		if (infoWindowShown) {
			infoWindowShown = false;
			mapView.postInvalidate();
		}
	}

	/** Used by the stand-in map. */
	public void showInfoWindow() {
		if (!infoWindowShown) {
			infoWindowShown = true;
			mapView.postInvalidate();
		}
	}

	/** Used by the stand-in map. */
	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
