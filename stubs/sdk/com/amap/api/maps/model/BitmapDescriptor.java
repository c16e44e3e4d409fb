/*
 * Stand-in for the AMap map SDK's BitmapDescriptor: a marker image, either a bitmap or one of the
 * app's drawables (decoded with the map's context the first time the map draws it).
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {

	private final int resourceId;
	private Bitmap bitmap;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	BitmapDescriptor(Bitmap bitmap) {
		this.resourceId = 0;
		this.bitmap = bitmap;
	}

	/**
	 * The image; a drawable is decoded with the given context on first use. Null if it cannot be
	 * had. Used by the stand-in map.
	 */
	public Bitmap getBitmap(Context context) {
		if (bitmap == null && resourceId != 0 && context != null) {
			try {
				Drawable d = context.getResources().getDrawable(resourceId);
				if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
					bitmap = ((BitmapDrawable) d).getBitmap();
				} else if (d != null) {
					float density = context.getResources().getDisplayMetrics().density;
					int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (32 * density);
					int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) (32 * density);
					Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					d.setBounds(0, 0, w, h);
					d.draw(new Canvas(b));
					bitmap = b;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
