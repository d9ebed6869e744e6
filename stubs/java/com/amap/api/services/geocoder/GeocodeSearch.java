/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder): address lookup. The
 * search service is not rebuilt: a lookup asked for gets no answer, so the listener is never
 * called. The app names this type but never makes one.
 */
package com.amap.api.services.geocoder;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public void getFromLocationAsyn(RegeocodeQuery query) {
	}

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
