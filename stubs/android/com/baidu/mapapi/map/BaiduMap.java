// Stand-in for the Baidu map SDK's BaiduMap (the map controller of a MapView): keeps the map status
// (centre and zoom), moves it at once for setMapStatus, animateMapStatus and a drag on the view,
// and tells the status listener start (with the status before) then change and finish (with the
// status after) for every move. It draws nothing, so the drawing settings are not kept.
package com.baidu.mapapi.map;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Zoom level before the first move (and of a MapStatus.Builder without zoom). */
    static final float START_ZOOM = 12f;

    /** Reasons passed to onMapStatusChangeStart(MapStatus, int). */
    static final int REASON_GESTURE = 1;
    static final int REASON_DEVELOPER = 3;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(null, START_ZOOM);
    private OnMapStatusChangeListener listener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.status);
    }

    /** Moves at once, like setMapStatus: there is no drawn map to animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.status);
    }

    private void moveTo(MapStatus next) {
        startMove(REASON_DEVELOPER);
        move(next);
        finishMove();
    }

    MapStatus status() {
        return status;
    }

    void startMove(int reason) {
        if (listener != null) {
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChangeStart(status, reason);
        }
    }

    void move(MapStatus next) {
        status = next;
        view.invalidate();
        if (listener != null) {
            listener.onMapStatusChange(status);
        }
    }

    void finishMove() {
        if (listener != null) {
            listener.onMapStatusChangeFinish(status);
        }
    }
}
