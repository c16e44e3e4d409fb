/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: hands on fixes from Android's
 * LocationManager (the application's one, which a host can feed) as AMapLocation. The "lbs"
 * provider is served by LocationManager.GPS_PROVIDER; other names go to the Android provider of
 * that name. Updates are registered on the main looper; the last known fix, if any, is delivered
 * at once (posted to the main thread). Without location permission nothing is delivered.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (listener == null || locationManager == null) {
			return;
		}
		removeUpdates(listener);
		String androidProvider = provider == null || "lbs".equals(provider)
				? LocationManager.GPS_PROVIDER : provider;
		final LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					listener.onLocationChanged(new AMapLocation(location));
				}
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		try {
			locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, relay,
					Looper.getMainLooper());
			relays.put(listener, relay);
			final Location last = locationManager.getLastKnownLocation(androidProvider);
			if (last != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only if the listener has not been removed in the meantime.
						if (relays.get(listener) == relay) {
							relay.onLocationChanged(last);
						}
					}
				});
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "no location provider " + androidProvider, e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			locationManager.removeUpdates(relay);
		}
	}

	public void destroy() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(relays.keySet())) {
			removeUpdates(listener);
		}
	}
}
