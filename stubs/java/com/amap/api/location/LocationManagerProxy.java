/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the location device is not
 * rebuilt. A fix comes from the Java system properties carmarket.latitude and
 * carmarket.longitude (with carmarket.city and carmarket.address), read when updates are
 * requested, and is delivered once to the listener on the main thread. Without a latitude
 * and longitude setting there is no fix. removeUpdates and destory drop a pending delivery.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * minTime and minDistance are ignored in this stub, which delivers a single fix per request;
	 * the AMap SDK repeats fixes every minTime milliseconds unless minTime is -1, which asks for
	 * one fix.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String latitude = System.getProperty("carmarket.latitude");
		String longitude = System.getProperty("carmarket.longitude");
		if (latitude == null || longitude == null) {
			return;
		}
		final AMapLocation location = new AMapLocation(provider, System.getProperty("carmarket.city"));
		location.setLatitude(Double.parseDouble(latitude));
		location.setLongitude(Double.parseDouble(longitude));
		Bundle extras = new Bundle();
		extras.putString("desc", System.getProperty("carmarket.address"));
		location.setExtras(extras);
		removeUpdates(listener);
		Runnable delivery = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				listener.onLocationChanged(location);
			}
		};
		pending.put(listener, delivery);
		handler.post(delivery);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable delivery = pending.remove(listener);
		if (delivery != null) {
			handler.removeCallbacks(delivery);
		}
	}

	public void destory() {
		for (Runnable delivery : pending.values()) {
			handler.removeCallbacks(delivery);
		}
		pending.clear();
	}
}
