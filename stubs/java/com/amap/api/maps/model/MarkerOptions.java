/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): what a marker is made of. Its
 * title and snippet are kept; the position and the drawing options (anchor, icon, perspective,
 * draggable, period) are accepted and dropped, as the renderer is not rebuilt.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
	String title;
	String snippet;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions period(int period) {
		return this;
	}
}
