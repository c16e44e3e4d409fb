/*
 * Stand-in for the AMap search SDK's GeocodeAddress: one address of a forward geocoding answer
 * (formatted address, province, city). The app never starts a forward search; the type is here for
 * its GeocodeResult handler.
 */
package com.amap.api.services.geocoder;

public class GeocodeAddress {

	private final String formatAddress;
	private final String province;
	private final String city;

	public GeocodeAddress(String formatAddress, String province, String city) {
		this.formatAddress = formatAddress;
		this.province = province;
		this.city = city;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
