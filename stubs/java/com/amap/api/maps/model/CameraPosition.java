/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): where the camera looks (target
 * and zoom; tilt and bearing are not kept).
 */
package com.amap.api.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
	}
}
