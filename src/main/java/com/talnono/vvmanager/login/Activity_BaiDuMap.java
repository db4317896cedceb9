/*
 * Lets the user pick a spot on a Baidu map and returns its address and coordinates to the caller.
 * initViews reads any lat/lon passed in the Intent, sets up the map and a GeoCoder, and starts
 * location tracking, either at once or after the coarse-location permission is granted. The first
 * fix that MyLocationListenner handles centres the map. Every finished map change sends the centre
 * to reverse geocoding. onGetReverseGeoCodeResult then fills the shared province, city, area,
 * street, lat and lon fields and enables the save button, which packs those fields into the result
 * Intent. isFirstLoc and isUser decide whether a device fix replaces the coordinates passed in.
 */
package com.talnono.vvmanager.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.views.ActivityBase;

import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_baidumap)
public class Activity_BaiDuMap extends ActivityBase implements OnGetGeoCoderResultListener {
    public static final int REQ_PERMISSION_LOCAL = 44;
    /**
     * The locate button sets this back to true so the next fix recentres the map. The listener
     * clears it after handling one fix, so the later one-second fixes only move the location
     * marker.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /*地理位置信息*/
    public LatLng lastLatLng;
    /**
     * These are filled only by onGetReverseGeoCodeResult and sent back on save; they stay null
     * until a lookup is accepted.
     */
    String street, city, province, area;
    /**
     * Both start at 0, which the listener reads as "no coordinates passed in". They are then
     * overwritten by the Intent extras, the first fix or each accepted reverse geocode.
     */
    double lat, lon;
    /*地图相关的属性*/
    private BaiduMap mBaiDuMap;
    private LatLng mCurrentLatLing;
    /*定位客户端*/
    private LocationClient mLocClient;

    GeoCoder geoCoder;
    /**
     * True only after the locate button is pressed; it makes the listener use the device fix
     * instead of the passed-in point.
     */
    boolean isUser = false;

    /*视图UI*/
    @ViewInject(R.id.mMapView)
    private MapView mMapView;
    @ViewInject(R.id.baidu_title)
    private TextView mTitle;
    @ViewInject(R.id.baidu_save)
    private TextView mSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorTrans);//是否沉浸头部
        // Save stays disabled until onGetReverseGeoCodeResult accepts a lookup, so a result can
        // only carry filled address fields.
        mSure.setEnabled(false);
        String Lat = getIntent().getStringExtra("lat");
        String Lon = getIntent().getStringExtra("lon");
        // Both extras must be non-empty, or lat and lon stay 0 and the first device fix supplies
        // them. A non-numeric string makes parseDouble throw NumberFormatException.
        if (!TextUtils.isEmpty(Lat) && !TextUtils.isEmpty(Lon)) {
            lat = Double.parseDouble(Lat);
            lon = Double.parseDouble(Lon);
        }

        mTitle.setText("正在获取地理位置...");
        mBaiDuMap = mMapView.getMap();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        mMapView.showZoomControls(false);// 隐藏自带的缩放控件
        UiSettings uiSettings = mBaiDuMap.getUiSettings();
        uiSettings.setCompassEnabled(false);// 不显示指南针
        uiSettings.setOverlookingGesturesEnabled(false);// 禁止通过手势更改地图俯视状态
        // 隐藏SDK的LOGO、缩放按钮
        View child = mMapView.getChildAt(1);
        // Treats child index 1 of the MapView as the SDK logo or zoom widget, and hides it only
        // when its type matches one of those.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        // Before 6.0 the permission comes with the install, so location starts at once. From 6.0
        // it starts here only if already granted, otherwise from onLocalSuccess after the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
            int check_location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (check_location != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_PERMISSION_LOCAL);
            } else {
                startLocation();
            }
        } else {
            startLocation();
        }

    }

    /**
     * 启动定位并注册定位监听
     */
    public void startLocation() {
        mBaiDuMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        mBaiDuMap.setMyLocationEnabled(true);
        // Khởi tạo mLocClient
        if (mLocClient != null)
            mLocClient.stop();
        mLocClient = new LocationClient(this);
        // Each call to startLocation stops the earlier client and creates a new client and
        // listener, so pressing the locate button again leaves only one client running.
        mLocClient.registerLocationListener(new MyLocationListenner());
        // vị trí
        LocationClientOption option = new LocationClientOption();
        //Cài đặt chế độ sử dụng vị trí
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setOpenGps(true); // mở sử dụng GPS
        option.setCoorType("bd09ll");//Đặt tọa độ bản đồ mong muốn
        option.setScanSpan(1000); // Đặt khoảng thời gian định vị 1000ms
        mLocClient.setLocOption(option);//Áp dụng cấu hình định vị
        mLocClient.start();
        // From here on, every finished map change leads to a reverse geocode of the map centre.
        setMapMoveListener();
    }

    /**
     * Records the centre when a gesture starts. When the change ends, it re-animates the zoom if
     * the centre moved, and it always looks up the address of the new centre.
     */
    private void setMapMoveListener() {
        mBaiDuMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {//地图状态变化前

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
                // Remembers the starting centre so the finish callback can tell whether the centre
                // actually moved.
                lastLatLng = mapStatus.target;
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {//地图状态变化中

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {//变化后
                LatLng ptCenter = mapStatus.target;
                // The animation below fires its own change, whose start and end centres match, so
                // it is not animated again; this ends the animate-then-finish cycle after one
                // round.
                if (!isSameLocal(lastLatLng, mapStatus.target)) {
                    mCurrentLatLing = ptCenter;
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Switches between 18.6 and 18.7 so the update always differs from the current
                    // zoom. For example, at 18.6 it goes to 18.7, and at 15 it goes to 18.6.
                    if (mapStatus.zoom != 18.6f){
                        builder.target(ptCenter).zoom(18.6f);
                    }else {
                        builder.target(ptCenter).zoom(18.7f);
                    }
                    mBaiDuMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                // Runs whether or not the centre moved; the answer arrives in
                // onGetReverseGeoCodeResult.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            }
        });
    }

    /**
     * Returns true when old is null, because no start was recorded. Otherwise it returns true only
     * if both latitude and longitude differ by at most 0.00002 degrees; for example, 30.00000
     * against 30.00001 counts as the same, but against 30.00003 it does not.
     */
    public boolean isSameLocal(LatLng old, LatLng now) {
        boolean flag = true;
        if (old != null) {
            boolean latFlag = Math.abs(old.latitude - now.latitude) <= 0.00002;//纬度
            boolean lngFlag = Math.abs(old.longitude - now.longitude) <= 0.00002;//经度
            flag = latFlag & lngFlag;
        }

        return flag;
    }

    /**
     * 将地图中心移到当前坐标并反查地址
     */
    private void setUserMapCenter() {
        mTitle.setText("获取地理位置中...");
        mSure.setEnabled(false);
        // lat and lon hold either the Intent's point or the first device fix, depending on the
        // listener's branch.
        LatLng cenpt = new LatLng(lat, lon);
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(18.6f)
                .build();
        //定义地图状态更新
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        //改变地图状态
        mBaiDuMap.setMapStatus(mMapStatusUpdate);
        // Save stays disabled until this lookup comes back through onGetReverseGeoCodeResult.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(cenpt));
    }

    /**
     * xUtils routes clicks on these three view ids to this method.
     */
    @Event({R.id.headView_back, R.id.baidu_save, R.id.home_location})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.baidu_save:
                Intent intent = new Intent();
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("area", area);
                intent.putExtra("street", street);
                // lat and lon go back as doubles, although the incoming Intent supplied them as
                // strings.
                intent.putExtra("lat", lat);
                intent.putExtra("lon", lon);
                // The caller receives 44 as the result code.
                setResult(REQ_PERMISSION_LOCAL, intent);
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.home_location:
                // Resetting both flags makes the next fix recentre the map and reverse geocode the
                // device position, replacing the point passed in.
                isFirstLoc = true;
                isUser = true;
                startLocation();
                break;
        }
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed lookup, or one with no nearby place, leaves the previous address and point.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.getAddressDetail() == null || reverseGeoCodeResult.getLocation() == null
                || reverseGeoCodeResult.getPoiList() == null || reverseGeoCodeResult.getPoiList().isEmpty())
            return;
        ReverseGeoCodeResult.AddressComponent ac = reverseGeoCodeResult.getAddressDetail();
        street = ac.street;
        city = ac.city;
        province = ac.province;
        area = ac.district;
        // The coordinate of the geocoder result becomes the returned lat and lon.
        lat = reverseGeoCodeResult.getLocation().latitude;
        lon = reverseGeoCodeResult.getLocation().longitude;
        List<PoiInfo> list = reverseGeoCodeResult.getPoiList();
        // Takes the address of the last POI.
        String address = list.get(list.size() - 1).address;
        mTitle.setText(address);
        mSure.setEnabled(true);
    }

    /**
     * Receives a fix about every second from the client built in startLocation. Every fix moves
     * the marker, and only the first fix after isFirstLoc is set also moves the map.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && mMapView != null) {
                MyLocationData locData = new MyLocationData.Builder()//构建自建定位数据
                        .accuracy(0)//返回的定位结果半径0
                        .direction(0)//方向为0
                        .latitude(location.getLatitude())//获取纬度信息
                        .longitude(location.getLongitude())//获取经度信息
                        .build();
                MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                // The marker bitmap and configuration are rebuilt from resources on every fix.
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.location_2);
                MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
                mBaiDuMap.setMyLocationConfiguration(config);
                mBaiDuMap.setMyLocationData(locData);//加载到百度地图上
                // Runs this branch once per arming; the locate button arms it again.
                if (isFirstLoc == true) {//首次定位
                    isFirstLoc = false;
                    LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ptCenter).zoom(18.6f);//设置缩放中心点；缩放比例；
                    mBaiDuMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    Log.e("-------", "--------1");
                    if (isUser) {
                        Log.e("-------", "--------2");
                        isUser = false;
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                    } else {
                        // Non-zero lat and lon mean the Intent supplied a point, so it wins over
                        // the device fix. Either way, setUserMapCenter then jumps to lat and lon
                        // and looks up that address.
                        if (lat != 0 && lon != 0) {
                            Log.e("-------", "--------3");
                        } else {
                            Log.e("-------", "--------4");
                            lat = location.getLatitude();
                            lon = location.getLongitude();
                        }
                        setUserMapCenter();
                    }
                }
            }
        }
    }


    @Override//请求授权结果
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to PermissionGen, which calls the method annotated for
        // REQ_PERMISSION_LOCAL that matches the outcome.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = REQ_PERMISSION_LOCAL)//允许
    public void onLocalSuccess() {
        startLocation();
    }

    /**
     * On denial location never starts, so the title keeps its loading text.
     */
    @PermissionFail(requestCode = REQ_PERMISSION_LOCAL)//拒绝
    public void onLocalFail() {
    }

    @Override
    protected void onDestroy() {
        // The client exists only if startLocation ran, hence the null check.
        if (mLocClient != null)
            mLocClient.stop();
        geoCoder.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
