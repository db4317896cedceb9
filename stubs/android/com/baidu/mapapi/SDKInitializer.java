// Stand-in for the Baidu map SDK's initializer: keeps the application context, which the
// stand-in GeoCoder hands to Android's Geocoder. Nothing else to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** For the other stand-in classes: the context given to initialize, or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
