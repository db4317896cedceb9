// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: a marker image from a resource id
// (not loaded, as the stand-in map draws no markers).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
