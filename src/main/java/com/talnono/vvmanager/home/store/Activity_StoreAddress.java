/*
 * Edits the store's region, street address and map coordinates, starting from the StoreEntity
 * passed as the "data" extra. The entity's province, city and district seed three fields, and its
 * address fills an editable box. Picking a region or a map point runs a child activity whose
 * result updates those fields, or the detail text and coordinates. Saving posts all of them with
 * the token, shows a loading state on the button until the request ends, and closes the screen on
 * success. Coordinates picked on the map are sent in place of the entity's; if none were picked,
 * the entity's own strings are sent back.
 */
package com.talnono.vvmanager.home.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.StoreEntity;
import com.talnono.vvmanager.login.Activity_BaiDuMap;
import com.talnono.vvmanager.login.Select_Pro_City_Area;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Views and the click method are bound by xUtils when x.view().inject runs in onCreate.
 */
@ContentView(R.layout.activity_storeaddress)
public class Activity_StoreAddress extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;


    @ViewInject(R.id.storeAddress_pcaTv)
    private TextView mPca;

    @ViewInject(R.id.storeAddress_details)
    private EditText mDeails;

    @ViewInject(R.id.storeAddress_gpsTv)
    private TextView mGPS;

    @ViewInject(R.id.item_buttom_sure)
    private Button mSave;

    @ViewInject(R.id.item_loading)
    private View mLoading;

    StoreEntity store;

    /**
     * These region parts are sent on save. They start from the entity and change only when a
     * region pick returns all three parts non-empty.
     */
    private String mStringprovince;
    private String mStringCity;
    private String mStringArea;

    /**
     * Boxed so that null means no map pick yet, in which case saveStore sends the entity's
     * coordinate strings.
     */
    private Double lat;
    private Double lon;

    /**
     * Set to this activity in onCreate and used for intents, toasts and dialogs.
     */
    private Context context;

    /**
     * Request codes that onActivityResult uses to tell the region picker's result from the map's.
     */
    public static final int REQ_LOCAL = 33;
    public static final int REQ_GPS = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("门店地址");
        mSave.setText("保存");
        // The caller must pass a StoreEntity here, since the lines below call its getters
        // directly.
        store = (StoreEntity) getIntent().getSerializableExtra("data");
        mDeails.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The save button is enabled only while the detail text is non-empty. The listener
                // is attached before setting() fills the box, so the prefilled text also sets the
                // button's first state.
                if (TextUtils.isEmpty(s.toString())) {
                    mSave.setEnabled(false);
                } else {
                    mSave.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mStringprovince = store.getProvince();
        mStringCity = store.getCity();
        mStringArea = store.getDistrict();
        setting(store);
    }

    //设置显示数据
    private void setting(StoreEntity store) {
        // The three parts are joined with no separator, so "A", "B" and "C" show as "ABC".
        mPca.setText(mStringprovince + mStringCity + mStringArea);
        mDeails.setText(store.getAddress());
        // Moves the cursor to the end of the prefilled text.
        mDeails.setSelection(mDeails.getText().toString().length());
        // If either coordinate is empty, the store counts as not marked on the map.
        if (TextUtils.isEmpty(store.getLatitude()) || TextUtils.isEmpty(store.getLongitude())) {
            mGPS.setText("暂未在地图上标记");
        } else {
            mGPS.setText("已定位");
        }
    }

    @Event(value = {R.id.headView_back, R.id.storeAddress_gps, R.id.storeAddress_pca, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.storeAddress_pca://选择省市区
                Intent i = new Intent(context, Select_Pro_City_Area.class);
                startActivityForResult(i, REQ_LOCAL);
                break;
            case R.id.storeAddress_gps://百度地图定位
                Intent igps = new Intent(context, Activity_BaiDuMap.class);
                // Passes the entity's coordinate strings, not a point picked earlier on this
                // screen.
                igps.putExtra("lat", store.getLatitude());
                igps.putExtra("lon", store.getLongitude());
                startActivityForResult(igps, REQ_GPS);
                break;
            case R.id.item_buttom_sure:
                saveStore();
                break;
            default:
                break;
        }
    }

    //开始加载
    public void start() {
        // The button's label is hidden and the button disabled while the spinner turns, so a
        // second save cannot be sent until end() runs.
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRoating);
        mSave.setText("");
        mSave.setEnabled(false);
    }

    //结束加载
    public void end() {
        // Called from onFinished, so the label and enabled state come back after success, error or
        // cancel.
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        mSave.setText("保存");
        mSave.setEnabled(true);
    }

    private void saveStore() {
        // Both the shared load indicator and the button spinner start here, and onFinished stops
        // both.
        load.startLoading(false);
        start();
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_infor&a=UpdateAddress");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("province", mStringprovince);
        params.addBodyParameter("city", mStringCity);
        params.addBodyParameter("district", mStringArea);
        params.addBodyParameter("address", mDeails.getText().toString());
        // A picked point is sent as its text form, so 116.4 becomes "116.4"; without a pick the
        // entity's original strings are sent again.
        params.addBodyParameter("longitude", lon == null ? store.getLongitude() : lon + "");
        params.addBodyParameter("latitude", lat == null ? store.getLatitude() : lat + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        MyTost.showBigToast(context, "修改成功", 50, 1);
                        // The screen closes on success, and Activity_Store reloads in onResume, so
                        // the new address shows there.
                        onBackPressed();
                    } else {
                        String content = object.getString("content");
                        // The same three server messages as on the store screen lead to the
                        // re-login dialog; any other message is shown as a toast.
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

                // Runs after success, error or cancel, so both loading states are cleared whatever
                // the outcome.
                load.stopLoading();
                end();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; the only signal used is whether an Intent came back.
        switch (requestCode) {
            case REQ_LOCAL:
                if (data != null) {
                    String province = data.getStringExtra("province");
                    String city = data.getStringExtra("city");
                    String area = data.getStringExtra("area");
                    // A region pick is applied only when all three parts are non-empty; a partial
                    // result leaves the old region in place.
                    if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(area)) {
                        mStringprovince = province;
                        mStringCity = city;
                        mStringArea = area;
                        mPca.setText(mStringprovince + mStringCity + mStringArea);
                    }

                }
                break;
            case REQ_GPS:
                if (data != null) {
                    String province1 = data.getStringExtra("province");
                    String city1 = data.getStringExtra("city");
                    String area1 = data.getStringExtra("area");
                    String address = data.getStringExtra("street");
                    // The street text replaces the detail box, which re-runs the text watcher and
                    // so resets the save button's state.
                    mDeails.setText(address);
                    mDeails.setSelection(mDeails.getText().toString().length());
                    // Missing extras default to 0, so a map result without coordinates still sets
                    // lat and lon to 0.0, and saveStore then sends those in place of the entity's
                    // values.
                    lat = data.getDoubleExtra("lat", 0);//纬度
                    lon = data.getDoubleExtra("lon", 0);//经度
                    Log.e("----------", "--------------返回lat=" + lat + "-------lon=" + lon);
                }
                break;

        }

    }
}
