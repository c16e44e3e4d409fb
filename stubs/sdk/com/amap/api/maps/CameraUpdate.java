/*
 * Stand-in for the AMap map SDK's CameraUpdate: a change of the camera, made by
 * CameraUpdateFactory and applied by AMap.moveCamera/animateCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {

	private final CameraPosition position;
	private final float zoom;

	/** A whole new camera position (zoom is ignored) or, with a null position, only a new zoom. */
	CameraUpdate(CameraPosition position, float zoom) {
		this.position = position;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
	}
}
