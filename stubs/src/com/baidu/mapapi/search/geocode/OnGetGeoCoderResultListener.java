// Stand-in for the Baidu map search SDK (com.baidu.mapapi): reverse geocoding of the stand-in device position.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
