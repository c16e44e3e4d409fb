/*
 * Part of the stand-ins for the AMap SDK (not an SDK class itself): the place data behind the
 * stand-in search service. Loads places.json (beside this file, a classpath resource) once and
 * answers nearest-place and keyword questions for GeocodeSearch, PoiSearch and LocationManagerProxy.
 */
package com.amap.api.services.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

	/**
	 * One entry of places.json.
	 */
	public static final class Place {
		public final String name;
		public final String province;
		public final String city;
		public final String district;
		public final String street;
		public final String address;
		public final double lat;
		public final double lng;

		Place(JSONObject o) {
			name = text(o, "name");
			province = text(o, "province");
			city = text(o, "city");
			district = text(o, "district");
			street = text(o, "street");
			address = text(o, "address");
			lat = o.getDoubleValue("lat");
			lng = o.getDoubleValue("lng");
		}

		private static String text(JSONObject o, String key) {
			String s = o.getString(key);
			return s == null ? "" : s;
		}
	}

	private static final double EARTH_RADIUS = 6371008.8;

	private static List<Place> places;

	private Places() {
	}

	/**
	 * All places of the data file, in file order (an empty list if the file is missing).
	 */
	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			InputStream in = Places.class.getResourceAsStream("places.json");
			if (in != null) {
				try {
					JSONArray array = JSON.parseArray(readAll(in));
					for (int i = 0; i < array.size(); i++) {
						list.add(new Place(array.getJSONObject(i)));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				System.err.println("AMap stand-in: places.json not found on the class path");
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/**
	 * The place nearest to (lat, lng) that lies within maxMetres, or null.
	 */
	public static Place nearest(double lat, double lng, double maxMetres) {
		Place best = null;
		double bestDistance = maxMetres;
		for (Place p : all()) {
			double d = distance(lat, lng, p.lat, p.lng);
			if (d <= bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	/**
	 * Great-circle distance in metres (haversine).
	 */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
