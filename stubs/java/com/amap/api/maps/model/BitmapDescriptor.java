/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker icon. The renderer is not
 * rebuilt, so the icon is never drawn.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
