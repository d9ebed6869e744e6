/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker on an AMap. The renderer
 * is not rebuilt: showInfoWindow() asks the map's InfoWindowAdapter for the window
 * (getInfoWindow, else getInfoContents) and keeps it, readable by getInfoWindowView() (for
 * tests).
 */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

import java.util.function.Supplier;

public final class Marker {
	private final String title;
	private final String snippet;
	private final Supplier<AMap.InfoWindowAdapter> adapter;
	private View infoWindowView;

	public Marker(MarkerOptions options, Supplier<AMap.InfoWindowAdapter> adapter) {
		this.title = options.title;
		this.snippet = options.snippet;
		this.adapter = adapter;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		AMap.InfoWindowAdapter windowAdapter = adapter.get();
		// With no adapter set, this stub shows nothing and keeps any window it got earlier; the
		// AMap SDK instead draws its default window from the title and snippet.
		if (windowAdapter == null) {
			return;
		}
		View view = windowAdapter.getInfoWindow(this);
		if (view == null) {
			view = windowAdapter.getInfoContents(this);
		}
		infoWindowView = view;
	}

	/** For tests: the window the last showInfoWindow() got from the adapter, or null. */
	public View getInfoWindowView() {
		return infoWindowView;
	}
}
