/*
 * Stand-in for the AMap location SDK's AMapLocation: an Android Location fix as handed on by the
 * stand-in LocationManagerProxy, with the district and street of the nearest place of the place
 * data (within 5 km; empty strings otherwise). Its extras are never null (the app checks them): the
 * fix's own, or an empty bundle.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.Places;

public class AMapLocation extends Location {

	private static final double PLACE_RADIUS = 5000;

	private final String district;
	private final String street;
	private final AMapLocException exception = new AMapLocException(0);

	AMapLocation(Location fix) {
		super(fix);
		Places.Place place = Places.nearest(fix.getLatitude(), fix.getLongitude(), PLACE_RADIUS);
		if (place != null) {
			district = place.district;
			street = place.street;
		} else {
			district = "";
			street = "";
		}
		setExtras(fix.getExtras() == null ? new Bundle() : new Bundle(fix.getExtras()));
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
