/*
 * Intro page for either vouchers or the red-packet promotion, picked by the int extra "type". With
 * 0, which is also the default when the extra is missing, it shows the voucher title and sets
 * image level 0. Any other value shows the red-packet title and sets level 1. The back button only
 * calls onBackPressed.
 */
package com.talnono.vvmanager.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.views.ActivityBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 代金券、红包推广介绍页
 */

@ContentView(R.layout.activity_wait)
public class Activity_Wait extends ActivityBase {



    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.wait_img)
    private ImageView mImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorDark);
        int type=getIntent().getIntExtra("type",0);
        if (type==0){
            mTitle.setText("代金券");
            mImg.setImageLevel(0);
        }else {
            mTitle.setText("红包推广");
            mImg.setImageLevel(1);
        }
    }

    /**
     * headView_back is the only bound view.
     */
    @Event({R.id.headView_back})
    private void onClickMethod(View v){
        switch (v.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
        }
    }

}
