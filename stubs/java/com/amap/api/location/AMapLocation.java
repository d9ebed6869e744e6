/*
 * Stand-in for the AMap location SDK (com.amap.api.location): a fix is an android Location
 * with the city, and the address in its extras under "desc".
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;

	AMapLocation(String provider, String city) {
		super(provider);
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
