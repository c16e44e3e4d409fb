/*
 * Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding answered from the place data
 * file (services/core/places.json). The answer is the nearest place within the query's radius
 * (haversine metres), delivered on the main thread with code 0; when no place is that close the
 * RegeocodeResult carries a null RegeocodeAddress.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		RegeocodeAddress address = null;
		if (query != null && query.point != null) {
			Places.Place place = Places.nearest(query.point.getLatitude(),
					query.point.getLongitude(), query.radius);
			if (place != null) {
				String format = place.province + place.city + place.district
						+ place.address + place.name;
				address = new RegeocodeAddress(format, place.province, place.city);
			}
		}
		final RegeocodeResult result = new RegeocodeResult(address);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
