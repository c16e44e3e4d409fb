/*
 * Stand-in for the AMap map SDK's MapView: a View that shows the stand-in map (a plain ground with
 * the tile grid, the markers at their projected points, the my-location dot and button) and turns
 * taps and long presses into marker clicks and map long clicks. The activity forwards its
 * lifecycle to it; resume/pause start and stop the my-location layer's LocationSource.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

	private final AMap map;
	private final GestureDetector gestureDetector;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new AMap(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				map.onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.onLongPress(e.getX(), e.getY());
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
		map.restoreState(savedInstanceState);
	}

	public void onResume() {
		map.onResume();
		postInvalidate();
	}

	public void onPause() {
		map.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			map.saveState(outState);
		}
	}

	public void onDestroy() {
		map.onDestroy();
	}

	public AMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		map.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
