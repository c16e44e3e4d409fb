/*
 * Stand-in for the AMap map SDK's Projection: converts between LatLng and view pixels for the
 * camera at the time it was taken. Web Mercator: the world is 256 * 2^zoom pixels wide, and the
 * camera target sits in the middle of the view (tilt and bearing are not drawn).
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

	private static final double TILE_SIZE = 256;
	private static final double MAX_LATITUDE = 85.05112878;

	private final double worldSize;
	private final double centreX;
	private final double centreY;
	private final double halfWidth;
	private final double halfHeight;

	Projection(CameraPosition camera, int viewWidth, int viewHeight) {
		worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
		centreX = worldX(camera.target.longitude);
		centreY = worldY(camera.target.latitude);
		halfWidth = viewWidth / 2.0;
		halfHeight = viewHeight / 2.0;
	}

	public Point toScreenLocation(LatLng latLng) {
		double x = worldX(latLng.longitude) - centreX + halfWidth;
		double y = worldY(latLng.latitude) - centreY + halfHeight;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - halfWidth + centreX;
		double y = point.y - halfHeight + centreY;
		double lng = x / worldSize * 360.0 - 180.0;
		lng = lng - 360.0 * Math.floor((lng + 180.0) / 360.0);
		double n = Math.PI * (1 - 2 * y / worldSize);
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}

	/** World pixel x of a longitude. */
	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize;
	}

	/** World pixel y of a latitude. */
	private double worldY(double latitude) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	/** View x of the world pixel x = 0 (for drawing the tile grid). */
	double originX() {
		return halfWidth - centreX;
	}

	/** View y of the world pixel y = 0 (for drawing the tile grid). */
	double originY() {
		return halfHeight - centreY;
	}
}
