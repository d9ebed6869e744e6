/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder): an address lookup
 * around a point. The search service is not rebuilt, so the query is never run.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
	}
}
