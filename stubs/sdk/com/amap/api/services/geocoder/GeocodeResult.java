/*
 * Stand-in for the AMap search SDK's GeocodeResult: the answer of a forward geocoding search (a
 * list of addresses). The app only handles it; it never starts a forward search.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

	private final List<GeocodeAddress> geocodeAddressList;

	public GeocodeResult(List<GeocodeAddress> geocodeAddressList) {
		this.geocodeAddressList = geocodeAddressList;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return geocodeAddressList;
	}
}
