/*
 * Serializable splash-screen setting: image URL, display duration, and start and end times as
 * strings. Duration reads are capped at MAX_DURATION, and equals compares all four values.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

public class Splash implements Serializable {

	/**
	 * Applied only on reads; the stored value stays as set, e.g. setSplashDuration(5) keeps 5 but
	 * getSplashDuration() returns 2.
	 */
	private static final int MAX_DURATION = 2;

	private static final long serialVersionUID = 8797792841366198174L;

	private String splash_image_url;

	private int splash_duration;

	private String start_at;

	private String end_at;

	@Override
	public boolean equals(Object o) {
		boolean bEquals = false;
		if (null != o) {
			// An object that is not a Splash makes the cast throw ClassCastException, which is
			// caught so the result stays false.
			try {
				Splash other = (Splash) o;
				bEquals = splash_image_url.equals(other.getSplashImageUrl())
						&& splash_duration == other.getSplashDuration()
						&& start_at.equals(other.getStartAt())
						&& end_at.equals(other.getEndAt());
			} catch (ClassCastException e) {

			}
		}
		return bEquals;
	}

	public String getEndAt() {
		return end_at;
	}

	// 超过上限时取上限，其余原样返回
	public int getSplashDuration() {
		if (splash_duration > MAX_DURATION) {
			return MAX_DURATION;
		} else
			return splash_duration;
	}

	public String getSplashImageUrl() {
		return splash_image_url;
	}

	public String getStartAt() {
		return start_at;
	}

	public void setEndAt(String end_at) {
		this.end_at = end_at;
	}

	public void setSplashDuration(int splash_duration) {
		this.splash_duration = splash_duration;
	}

	public void setSplashImageUrl(String splash_image_url) {
		this.splash_image_url = splash_image_url;
	}

	public void setStartAt(String start_at) {
		this.start_at = start_at;
	}
}
