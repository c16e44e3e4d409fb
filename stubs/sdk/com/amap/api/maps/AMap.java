/*
 * Stand-in for the AMap map SDK's AMap: the map controller behind a MapView. It keeps the camera,
 * the markers and the my-location layer, and the MapView draws them. moveCamera and animateCamera
 * both set the camera at once. Enabling the my-location layer activates the LocationSource; the
 * first fix centres the camera on it. A tap on a marker goes to the OnMarkerClickListener (and, if
 * that does not consume it, shows the marker's title); a long press goes to the
 * OnMapLongClickListener with the LatLng under the finger.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	/** Where the camera looks until something moves it (the middle of Xiamen island). */
	private static final LatLng DEFAULT_TARGET = new LatLng(24.4798, 118.1108);
	private static final float DEFAULT_ZOOM = 10;
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 20;

	private static final String STATE_LAT = "amap.camera.lat";
	private static final String STATE_LNG = "amap.camera.lng";
	private static final String STATE_ZOOM = "amap.camera.zoom";

	/** A marker and the options it was made with. */
	private static final class Entry {
		final Marker marker;
		final LatLng position;
		final BitmapDescriptor icon;
		final String title;

		Entry(Marker marker, MarkerOptions options) {
			this.marker = marker;
			this.position = options.getPosition();
			this.icon = options.getIcon();
			this.title = options.getTitle();
		}
	}

	private final MapView mapView;
	private final UiSettings uiSettings;
	private final List<Entry> entries = new ArrayList<Entry>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraPosition camera = new CameraPosition(DEFAULT_TARGET, DEFAULT_ZOOM, 0, 0);

	private OnMarkerClickListener markerClickListener;
	private OnMapLongClickListener mapLongClickListener;

	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean locationActive;
	private boolean centredOnFix;
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			myLocation = location;
			if (!centredOnFix) {
				centredOnFix = true;
				centreOn(location);
			}
			mapView.postInvalidate();
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
		this.uiSettings = new UiSettings(mapView);
	}

	public void setLocationSource(LocationSource source) {
		if (source == locationSource) {
			return;
		}
		stopLocation();
		locationSource = source;
		startLocation();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			startLocation();
		} else {
			stopLocation();
		}
		mapView.postInvalidate();
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition next = update.apply(camera);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		LatLng target = next.target != null ? next.target : camera.target;
		camera = new CameraPosition(target, zoom, next.tilt, next.bearing);
		mapView.postInvalidate();
	}

	/**
	 * Unlike the AMap SDK, which animates the camera to its new position over time, this stub sets
	 * it at once through moveCamera.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	/**
	 * Removes every marker (the my-location dot stays).
	 */
	public void clear() {
		entries.clear();
		mapView.postInvalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mapView);
		entries.add(new Entry(marker, options));
		mapView.postInvalidate();
		return marker;
	}

	public Projection getProjection() {
		return new Projection(camera, mapView.getWidth(), mapView.getHeight());
	}

	// ---- used by MapView ----

	void onResume() {
		startLocation();
	}

	void onPause() {
		stopLocation();
	}

	void onDestroy() {
		stopLocation();
		entries.clear();
	}

	void saveState(Bundle outState) {
		outState.putDouble(STATE_LAT, camera.target.latitude);
		outState.putDouble(STATE_LNG, camera.target.longitude);
		outState.putFloat(STATE_ZOOM, camera.zoom);
	}

	void restoreState(Bundle savedState) {
		if (savedState != null && savedState.containsKey(STATE_ZOOM)) {
			camera = new CameraPosition(new LatLng(savedState.getDouble(STATE_LAT),
					savedState.getDouble(STATE_LNG)), savedState.getFloat(STATE_ZOOM), 0, 0);
		}
	}

	private void startLocation() {
		if (myLocationEnabled && locationSource != null && !locationActive) {
			locationActive = true;
			locationSource.activate(locationListener);
		}
	}

	private void stopLocation() {
		if (locationActive) {
			locationActive = false;
			if (locationSource != null) {
				locationSource.deactivate();
			}
		}
	}

	/** Moves the camera target to the fix, keeping zoom, tilt and bearing (no redraw asked). */
	private void centreOn(Location fix) {
		camera = new CameraPosition(new LatLng(fix.getLatitude(), fix.getLongitude()), camera.zoom,
				camera.tilt, camera.bearing);
	}

	/** A tap at (x, y) in view pixels. */
	void onTap(float x, float y) {
		if (uiSettings.isMyLocationButtonEnabled() && locationButton().contains(x, y)) {
			if (myLocation != null) {
				centreOn(myLocation);
				mapView.postInvalidate();
			}
			return;
		}
		Projection projection = getProjection();
		// Topmost (last added) marker first.
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry entry = entries.get(i);
			if (entry.position == null || !markerBounds(entry, projection).contains(x, y)) {
				continue;
			}
			boolean consumed = false;
			if (markerClickListener != null) {
				consumed = markerClickListener.onMarkerClick(entry.marker);
			}
			if (!consumed && entry.title != null && entries.contains(entry)) {
				hideInfoWindows();
				entry.marker.showInfoWindow();
			}
			return;
		}
		hideInfoWindows();
	}

	/** A long press at (x, y) in view pixels. */
	void onLongPress(float x, float y) {
		if (mapLongClickListener != null) {
			LatLng point = getProjection().fromScreenLocation(
					new Point(Math.round(x), Math.round(y)));
			mapLongClickListener.onMapLongClick(point);
		}
	}

	private void hideInfoWindows() {
		for (Entry entry : entries) {
			entry.marker.hideInfoWindow();
		}
	}

	// ---- drawing ----

	void draw(Canvas canvas) {
		// Unlike the AMap SDK, which draws map tiles, this stub paints only a plain ground with a
		// 256 px grid, the markers, the my-location dot and the my-location button.
		float density = mapView.getResources().getDisplayMetrics().density;
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		Projection projection = getProjection();

		// Plain ground with the 256 px tile grid.
		canvas.drawColor(0xFFF2EFE9);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(0xFFDDD8CE);
		double ox = projection.originX();
		double oy = projection.originY();
		double startX = ox - Math.floor(ox / 256.0) * 256.0;
		for (double gx = startX; gx < width; gx += 256) {
			canvas.drawLine((float) gx, 0, (float) gx, height, paint);
		}
		double startY = oy - Math.floor(oy / 256.0) * 256.0;
		for (double gy = startY; gy < height; gy += 256) {
			canvas.drawLine(0, (float) gy, width, (float) gy, paint);
		}

		for (Entry entry : entries) {
			if (entry.position == null) {
				continue;
			}
			RectF bounds = markerBounds(entry, projection);
			Bitmap bitmap = entry.icon == null ? null : entry.icon.getBitmap(mapView.getContext());
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, bounds, null);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFFE5413B);
				canvas.drawCircle(bounds.centerX(), bounds.top + bounds.width() / 2,
						bounds.width() / 2, paint);
			}
			if (entry.title != null && entry.marker.isInfoWindowShown()) {
				drawInfoWindow(canvas, entry.title, bounds.centerX(), bounds.top, density);
			}
		}

		if (myLocationEnabled && myLocation != null) {
			Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(),
					myLocation.getLongitude()));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(p.x, p.y, 9 * density, paint);
			paint.setColor(0xFF2F80ED);
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
		}

		if (uiSettings.isMyLocationButtonEnabled()) {
			RectF button = locationButton();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFFFFF);
			canvas.drawRoundRect(button, 4 * density, 4 * density, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(0xFF555555);
			canvas.drawCircle(button.centerX(), button.centerY(), button.width() / 4, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(button.centerX(), button.centerY(), button.width() / 10, paint);
		}
	}

	/** The marker image sits with its bottom centre on the marker's point. */
	private RectF markerBounds(Entry entry, Projection projection) {
		Point p = projection.toScreenLocation(entry.position);
		Bitmap bitmap = entry.icon == null ? null : entry.icon.getBitmap(mapView.getContext());
		float w;
		float h;
		if (bitmap != null) {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
		} else {
			w = 16 * mapView.getResources().getDisplayMetrics().density;
			h = w;
		}
		return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	private RectF locationButton() {
		float density = mapView.getResources().getDisplayMetrics().density;
		float size = 40 * density;
		float margin = 12 * density;
		float right = mapView.getWidth() - margin;
		float bottom = mapView.getHeight() - margin;
		return new RectF(right - size, bottom - size, right, bottom);
	}

	private void drawInfoWindow(Canvas canvas, String title, float centreX, float bottom,
			float density) {
		paint.setTextSize(14 * density);
		float padding = 8 * density;
		float textWidth = paint.measureText(title);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		RectF box = new RectF(centreX - textWidth / 2 - padding, bottom - textHeight - 2 * padding
				- 4 * density, centreX + textWidth / 2 + padding, bottom - 4 * density);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(0xFFBBBBBB);
		canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF333333);
		canvas.drawText(title, box.left + padding, box.top + padding - fm.ascent, paint);
	}
}
