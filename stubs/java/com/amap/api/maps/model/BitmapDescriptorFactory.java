/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): makes marker icons. The renderer is
 * not rebuilt, so the drawable is not loaded.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
