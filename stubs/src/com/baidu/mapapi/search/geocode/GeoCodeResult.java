// Stand-in for the Baidu map search SDK (com.baidu.mapapi): reverse geocoding of the stand-in device position.
package com.baidu.mapapi.search.geocode;

/** Result of an address-to-point search; the stand-in does no such search. */
public class GeoCodeResult {
}
