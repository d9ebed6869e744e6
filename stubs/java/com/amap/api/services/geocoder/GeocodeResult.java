/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder): a geocode answer. The
 * search service is not rebuilt, so no answer is ever made.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
