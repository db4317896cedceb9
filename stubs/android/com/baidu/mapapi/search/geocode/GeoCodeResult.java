// Stand-in for the Baidu map SDK's GeoCodeResult (forward geocoding). The stand-in GeoCoder does
// no forward geocoding, so none is ever made.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {

    private GeoCodeResult() {
    }
}
