/*
 * Stand-in for the AMap search SDK's RegeocodeResult: the answer of a reverse geocoding search.
 * getRegeocodeAddress() is null when no place lies within the query's radius.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress regeocodeAddress;

	RegeocodeResult(RegeocodeAddress regeocodeAddress) {
		this.regeocodeAddress = regeocodeAddress;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return regeocodeAddress;
	}
}
