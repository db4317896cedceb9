/*
 * Shows the result of a member payment from the record that ActivityVipsCollection passes under
 * "data": the amount paid, avatar, level badge, name, remaining balance, total, non-member amount
 * and discount. The done button and the back key share one exit path, which broadcasts a
 * "refreshvip" action and clears MyApplication's temporary activity list that both screens join on
 * creation.
 */
package com.talnono.vvmanager.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.DinTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Vips 结果界面
 *
 */
@ContentView(R.layout.activity_vip_result)
public class ActivityVipsResult extends ActivityBase{
    @ViewInject(R.id.vipResult_tip)
    private TextView mTips;
    @ViewInject(R.id.vipResult_money)
    private DinTextView mMoney;
    @ViewInject(R.id.vip_vips)
    private TextView mVips;
    @ViewInject(R.id.vip_img)
    private ImageView mHeadImg;
    @ViewInject(R.id.vip_name)
    private TextView mVipName;
    @ViewInject(R.id.vip_wmoney)
    private TextView mBalance;
    @ViewInject(R.id.vipResult_allMoney)
    private TextView mAllMoney;
    @ViewInject(R.id.vipResult_unJoinMoney)
    private TextView mUnJoinMoney;
    @ViewInject(R.id.vipResult_discount)
    private TextView mDiscount;
    @ViewInject(R.id.item_buttom_sure)
    private TextView mSure;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans,R.color.colorDark);
        mSure.setText("完成");
        // Joins the same temporary activity list as the collection screen so that the exit path
        // can clear both screens together.
        MyApplication.addTempAty(this);
        mTips.setText("收款成功");
        // Requires the "data" extra; every field below reads from it directly.
        VipsEntity v = (VipsEntity)getIntent().getSerializableExtra("data");
        mMoney.setText(v.getApayment());
        // Same icon rule as the collection screen: long values load from the network (here without
        // the shared image options), and short numeric ones 1 to 6 pick a bundled circular avatar.
        if (v.getIcon().length() > 10) {
            x.image().bind(mHeadImg,v.getIcon());
        } else {
            switch (Integer.parseInt(v.getIcon())) {
                case 1:
                    mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_1_72)));
                    break;
                case 2:
                    mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_2_72)));
                    break;
                case 3:
                    mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_3_72)));
                    break;
                case 4:
                    mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_4_72)));
                    break;
                case 5:
                    mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_5_72)));
                    break;
                case 6:
                    mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_6_72)));
                    break;
            }
        }
        // vstyle 1 to 7 selects the badge colors; other values keep the layout's colors.
        switch (Integer.parseInt(v.getVstyle())) {
            case 1:
                mVips.setTextColor(ContextCompat.getColor(context,R.color.colorMenu_select));
                mVips.setBackgroundResource(R.drawable.shape_vip_normal);
                break;
            case 2:
                mVips.setBackgroundResource(R.drawable.shape_vip_2);
                mVips.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                break;
            case 3:
                mVips.setBackgroundResource(R.drawable.shape_vip_3);
                mVips.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                break;
            case 4:
                mVips.setBackgroundResource(R.drawable.shape_vip_4);
                mVips.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                break;
            case 5:
                mVips.setBackgroundResource(R.drawable.shape_vip_5);
                mVips.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                break;
            case 6:
                mVips.setBackgroundResource(R.drawable.shape_vip_66);
                mVips.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                break;
            case 7:
                mVips.setBackgroundResource(R.drawable.shape_vip_77);
                mVips.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                break;
        }
        mVipName.setText(v.getVname());
        // Server values are shown as returned, with a unit suffix appended and no numeric
        // formatting.
        mBalance.setText(v.getWbalance() + "元");
        mAllMoney.setText(v.getMoney() + "元");
        mUnJoinMoney.setText(v.getUninvolved() + "元");
        mDiscount.setText(v.getVdiscount() + "折");
    }

    @Event(R.id.item_buttom_sure)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.item_buttom_sure:
                // Sends the done button through the same exit as the back key.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves the temporary list before the base class tears down.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        //发送刷新广播并清空临时栈
        Intent i = new Intent();
        // The broadcast carries only the action name and no extras.
        i.setAction("refreshvip");
        sendBroadcast(i);
        // Clears the list that both screens joined through addTempAty; super.onBackPressed is not
        // called here.
        MyApplication.clearTempAty();
        // The exit animation slides this screen out to the bottom, mirroring how it entered.
        overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
    }
}
