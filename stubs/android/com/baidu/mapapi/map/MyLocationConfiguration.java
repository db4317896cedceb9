// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the location dot is drawn. The
// stand-in map draws no dot, so nothing is kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        /**
         * Only NORMAL exists in this stub; the SDK's LocationMode also has FOLLOWING and COMPASS.
         */
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
