package com.welravik.carwashing.util;

import android.content.Context;

/**
 * dp to pixels with the screen density of the context.
 */
public class SizeUtils {

	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5F);
	}
}
