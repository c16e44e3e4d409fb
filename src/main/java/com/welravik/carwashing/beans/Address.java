/*
 * Serializable location record with a name, city, city id, detail text, coordinates, a last-use
 * time and a point type. Two addresses are equal when their latitude and longitude match, whatever
 * their names, and hashCode uses the same two values; toString joins the fields as key="value"&
 * pairs.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

public class Address implements Serializable {

	private static final long serialVersionUID = 6174157281422967313L;

	/**
	 * 名称
	 */
	private String name;

	private String city;
	
	private String cityId;
	
	/**
	 * 详细地址
	 */
	private String addressDetail;

	/**
	 * 纬度
	 */
	private double lat;

	/**
	 * 经度
	 */
	private double lng;
	
	private long lastUseTime;
	

	private int ePointType;

	@Override
	public boolean equals(Object o) {
		boolean bEquals = false;
		if (null != o && o instanceof Address) {
			Address other = (Address) o;
			// Coordinates are compared with ==, so they must match exactly as doubles, and a NaN
			// coordinate never equals anything, not even itself.
			if (other.getLat() == getLat() && other.getLng() == getLng()) {
				bEquals = true;
			}
		}
		return bEquals;
	}

	@Override
	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, as equals treats them the same.
		return Double.valueOf(getLat() + 0.0).hashCode() * 31 + Double.valueOf(getLng() + 0.0).hashCode();
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public String getCity() {
		// A null city reads as an empty string, while the other string getters can return null.
		return city==null?"":city;
	}

	public String getCityId() {
		return cityId;
	}

	public String getEType(int itemId) {
		switch (itemId) {
		default:
			return "";
		}
	}

	
	
	public long getLastUseTime() {
		return lastUseTime;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getName() {
		return name;
	}

	/**
	 * Builds a new LatLng on each call, so changing the returned object does not move this
	 * address; setPoint does that.
	 */
	public LatLng getPoint() {
		return new LatLng(lat, lng);
	}

	public int getePointType() {
		return ePointType;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	
	public void setLastUseTime(long lastUseTime) {
		this.lastUseTime = lastUseTime;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Copies both coordinates out of the point; a null point throws NullPointerException.
	 */
	public void setPoint(LatLng point) {
		lat = point.latitude;
		lng = point.longitude;
	}

	public void setePointType(int ePointType) {
		this.ePointType = ePointType;
	}

	@Override
	public String toString() {

		// Null fields print as null, and the LatLng pair embeds LatLng's own toString, so quotes
		// nest, e.g. LatLng="longitude="116.4"&latitude="39.9"&"&.
		String val = String.format("%s=\"%s\"&", "name", name);

		val += String.format("%s=\"%s\"&", "city", city);
		val += String.format("%s=\"%s\"&", "cityId", cityId);
		val += String
				.format("%s=\"%s\"&", "addressDetail", addressDetail);
		val += String.format("%s=\"%s\"&", "ePointType", ePointType);
		val += String.format("%s=\"%s\"&", "LatLng", getPoint());
		return val;
	}
	

}
