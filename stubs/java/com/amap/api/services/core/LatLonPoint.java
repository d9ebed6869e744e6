/*
 * Stand-in for the AMap search SDK (com.amap.api.services.core): a point for an address
 * lookup. The search service is not rebuilt; the app names this type but never makes one.
 */
package com.amap.api.services.core;

public class LatLonPoint {
}
