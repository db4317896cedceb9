// Stand-in for the Baidu map SDK's GeoCoder: reverse geocoding handed on to Android's Geocoder
// (one per GeoCoder, made with the context from SDKInitializer), looked up off the main thread one
// request after another, and the result delivered to the listener on the main thread. When Android
// finds no address (or has no geocoder, or fails) the listener is not called at all. After
// destroy() no result reaches the listener.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GeoCoder {

    private static final ExecutorService LOOKUPS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GeoCoder");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Geocoder geocoder;
    private OnGetGeoCoderResultListener listener;

    private GeoCoder(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    public static GeoCoder newInstance() {
        Context context = SDKInitializer.getContext();
        return new GeoCoder(context != null && Geocoder.isPresent() ? new Geocoder(context) : null);
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        final OnGetGeoCoderResultListener target = listener;
        if (geocoder == null || point == null || target == null) {
            return;
        }
        LOOKUPS.execute(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses;
                try {
                    addresses = lookUp(point);
                } catch (IOException | IllegalArgumentException e) {
                    return;
                }
                // The SDK calls the listener even on a miss, with an error set on the result; this
                // stub calls nothing.
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult(point, addresses.get(0));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            target.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    @SuppressWarnings("deprecation")
    private List<Address> lookUp(LatLng point) throws IOException {
        return geocoder.getFromLocation(point.latitude, point.longitude, 1);
    }
}
