/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder): the address of an
 * address lookup answer. The search service is not rebuilt, so none is ever made.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	public String getFormatAddress() {
		return null;
	}
}
