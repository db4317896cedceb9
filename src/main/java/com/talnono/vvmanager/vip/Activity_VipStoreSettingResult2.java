/*
 * Shows the result screen after VIP store settings are built: it reads a list of image URLs from
 * the "data" intent extra, fills a tip with how many were built, and stacks at most ten thumbnails
 * as overlapping tiles inside the container. The activity joins MyApplication's temporary activity
 * group when its views are set up and leaves it in onDestroy. Both the done button and the close
 * icon go through onBackPressed, which clears that group and then finishes this screen with a
 * zoom/slide animation.
 */
package com.talnono.vvmanager.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.views.ActivityBase;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vipstoresettingresult2)
public class Activity_VipStoreSettingResult2 extends ActivityBase {
    @ViewInject(R.id.headView_back)
    private View mBack;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.headView_leftClose)
    private View mClose;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.tip)
    private TextView mTip;
    @ViewInject(R.id.mContainer)
    private RelativeLayout mContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);

        // The header's back arrow is hidden and the left close icon shown, so the close icon and
        // the done button are the only exits.
        mTitle.setText("");
        mSure.setText("完成");

        mBack.setVisibility(View.INVISIBLE);
        mClose.setVisibility(View.VISIBLE);

        ArrayList<String> pics = getIntent().getStringArrayListExtra("data");
        // The tip counts every URL in the list, so with 14 pictures it reports 14 even though only
        // 10 tiles are drawn below.
        mTip.setText(String.format(getResources().getString(R.string.bulidVip), pics.size()));

        // 最多显示10张，逐张错开叠放
        int count = pics.size();
        if (count > 10) {
            count = 10;
        }
        // Children are added from the last index down to 0, so picture 0 is added last and, in a
        // RelativeLayout, is drawn on top at the left edge.
        for (int i = count - 1; i >= 0; i--) {
            View v = LayoutInflater.from(context).inflate(R.layout.ims, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.mImg);
            // Each tile is 120×120 pixels and is shifted by i*60, so neighbours overlap by half.
            // For three pictures the margins are 120, 60 and 0.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(120, 120);
            imageView.setLayoutParams(lp);
            String url = pics.get(i);
            x.image().bind(imageView, url, MyApplication.imageOptions);
            if (i != 0) {
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                lp2.leftMargin = i * 60;
                imageView.setLayoutParams(lp2);
            }
            mContainer.addView(imageView);
        }

    }


    @Event({R.id.item_buttom_sure, R.id.headView_leftClose})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.item_buttom_sure:
                // The done button and the close icon both end the flow the same way.
                onBackPressed();
                break;
            case R.id.headView_leftClose:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the temporary group before finishing closes the earlier setup screens
        // registered with it, not just this one.
        MyApplication.clearTempAty();
        this.finish();
        this.overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }


}
