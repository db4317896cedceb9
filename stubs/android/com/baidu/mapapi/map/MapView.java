// Stand-in for the Baidu map SDK's MapView: a plain view (an empty FrameLayout, no map tiles) that
// owns one BaiduMap keeping the map status. Dragging it pans the centre (at a Web-Mercator-like
// scale for the zoom level) and reports the move to the status listener like the real map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private float lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in has no zoom buttons to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** The stand-in holds no map resources to release. */
    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger pan is handled. Pinch zoom, double tap and rotation, which the Baidu
        // map supports, do nothing here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                MapStatus status = map.status();
                if (status.target == null || (dx == 0 && dy == 0)) {
                    return true;
                }
                if (!dragging) {
                    dragging = true;
                    map.startMove(BaiduMap.REASON_GESTURE);
                }
                lastX = event.getX();
                lastY = event.getY();
                // Degrees per pixel: 360 degrees over 256 * 2^zoom pixels, narrower north-south by cos(latitude).
                double perPixel = 360 / (256 * Math.pow(2, status.zoom));
                double lat = status.target.latitude + dy * perPixel * Math.cos(Math.toRadians(status.target.latitude));
                double lon = status.target.longitude - dx * perPixel;
                map.move(new MapStatus(new LatLng(Math.max(-85, Math.min(85, lat)), lon), status.zoom));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.finishMove();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
