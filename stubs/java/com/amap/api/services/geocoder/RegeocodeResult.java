/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder): an address lookup
 * answer. The search service is not rebuilt, so no answer is ever made and there is no
 * address in it.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	public RegeocodeAddress getRegeocodeAddress() {
		return null;
	}
}
