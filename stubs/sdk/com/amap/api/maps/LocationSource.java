/*
 * Stand-in for the AMap map SDK's LocationSource: what feeds the map's my-location layer. The
 * stand-in map calls activate when the layer is enabled (and again on resume) and deactivate when
 * it is disabled, paused or destroyed.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
