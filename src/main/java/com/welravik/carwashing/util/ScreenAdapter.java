/*
 * Holds the screen width, height and pixel scale in static fields that init or initScreenSize fill
 * and the getters read; until one of those runs, width and height are 0 and scale is 1.
 */
package com.welravik.carwashing.util;

public class ScreenAdapter {
	private static float scale = 1;

	private static int width;

	private static int height;
	
	private static boolean isLandMode = false;

	public static int getHeight() {
		return height;
	}

	public static int getWidth() {
		return width;
	}

	public static void init(int width, int height, float pixelScale) {
		scale = pixelScale;
		initScreenSize(width,height);
	}
	
	public static void initScreenSize(int width, int height){
		ScreenAdapter.width = width;

		ScreenAdapter.height = height;
		
		isLandMode = true;
	}
	
	public static boolean isLandMode(){
		return isLandMode;
	}
	
	/**
	 * Uses the shorter side, so orientation does not matter: 480x800 gives 480 and returns true,
	 * and 320x480 gives 320 and returns false.
	 */
	public static boolean isVga(){
		int s = Math.min(width, height);
		if(s>400){
			return true ;
		}else{
			return false;
		}
	}

	public static float scale() {
		return scale;
	}
}
