/*
 * Collects a shop address in parts: province, city and area from a picker screen, a typed street,
 * and a latitude and longitude from a map screen. Each picker result comes back through
 * onActivityResult, which stores it in fields and calls checksButton; the street watcher calls
 * checksButton too. Save is enabled only when every part is present. It returns all parts to the
 * caller with result code 22 and then closes the screen.
 */
package com.talnono.vvmanager.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.views.ActivityBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_registerlocal)
public class Activity_RegisterLocal extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.registerLocal_pcaTv)
    private TextView mPac;
    @ViewInject(R.id.registerLocal_fixTv)
    private TextView mFix;
    @ViewInject(R.id.registerLocal_street)
    private EditText mStreet;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;

    /**
     * Request codes that let onActivityResult tell the two picker results apart.
     */
    public static final int REQUEST_PAC = 44;
    public static final int REQUEST_BAIDU = 45;

    /**
     * Null until the picker returns; the current values are passed back to the picker each time it
     * opens.
     */
    String province, city, area;
    /**
     * Zero means no position yet; checksButton treats either value at 0 as missing.
     */
    double lat, lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("设置门店地址");
        mSure.setText("保存");
        mSure.setEnabled(false);
        mStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty street disables Save at once; any other text falls through to the full
                // check.
                if (TextUtils.isEmpty(s.toString())) {
                    mSure.setEnabled(false);
                } else {
                    checksButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    @Event({R.id.headView_back, R.id.registerLocal_pca, R.id.registerLocal_fix, R.id.item_buttom_sure})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.registerLocal_pca:
                Intent iPac = new Intent(context, Select_Pro_City_Area.class);
                iPac.putExtra("province", province);
                iPac.putExtra("city", city);
                iPac.putExtra("area", area);
                startActivityForResult(iPac, REQUEST_PAC);
                break;
            case R.id.registerLocal_fix:
                Intent iBD = new Intent(context, Activity_BaiDuMap.class);
                startActivityForResult(iBD, REQUEST_BAIDU);
                break;
            case R.id.item_buttom_sure:
                Intent i = new Intent();
                i.putExtra("province", province);
                i.putExtra("city", city);
                i.putExtra("area", area);
                i.putExtra("street", mStreet.getText().toString());
                i.putExtra("lat", lat);
                i.putExtra("lon", lon);
                // The caller receives result code 22, with every address part in the extras.
                this.setResult(22, i);
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAC) {
            // A picker closed without data keeps the earlier choice and skips the check.
            if (data != null) {
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                area = data.getStringExtra("area");

            } else {
                return;
            }

            if (!TextUtils.isEmpty(province + city + area)) {
                mPac.setText(province + city + area);
                mPac.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
            }
            checksButton();
        } else if (requestCode == REQUEST_BAIDU) {
            // the map screen reports a located position with result code 44
            if (resultCode == Activity_BaiDuMap.REQ_PERMISSION_LOCAL) {
                if (data != null) {
                    // Missing extras default to 0, which checksButton counts as no position.
                    lat = data.getDoubleExtra("lat", 0.00);
                    lon = data.getDoubleExtra("lon", 0.00);
                    // The located label changes only when both coordinates are positive.
                    if (lat > 0 && lon > 0) {
                        mFix.setText("已定位");
                    }
                }
                checksButton();
            }
        }
    }

    /**
     * Requires all three region parts, a non-empty street and non-zero lat and lon; for example,
     * lat 0 keeps Save disabled even when everything else is filled in.
     */
    private void checksButton() {
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area))
            mSure.setEnabled(false);
        else if (TextUtils.isEmpty(mStreet.getText().toString()))
            mSure.setEnabled(false);
        else if (lat == 0 || lon == 0)
            mSure.setEnabled(false);
        else
            mSure.setEnabled(true);
    }
}
