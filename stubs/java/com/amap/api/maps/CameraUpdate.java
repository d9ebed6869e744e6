/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): a camera move, holding the position
 * the camera goes to.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
