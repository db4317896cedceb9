/*
 * Shows the outcome of one consumption record. It reads a serialized record from the "data" extra
 * and an optional Other from "other", then fills the injected views once from onCreate through
 * initViews. When no Other is passed, the card-owner block stays hidden. Otherwise it shows the
 * owner's avatar, name, bonus and service charge. The close button and the system back key both
 * end in onBackPressed, and tapping the owner row opens Activity_VipDetails for the owner's vip
 * id.
 */
package com.talnono.vvmanager.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.CostRecrordEntity;
import com.talnono.vvmanager.entity.Other;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.home.vip.Activity_VipDetails;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.views.ActivityBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消费记录--消费结果
 */
@ContentView(R.layout.activity_traderecord_result)
public class Activity_TradeRecordResult extends ActivityBase {

    @ViewInject(R.id.result_payType)
    private TextView mPayType;
    @ViewInject(R.id.result_time)
    private TextView mTime;

    @ViewInject(R.id.vipResult_allMoney)
    private TextView mAllMoney;
    @ViewInject(R.id.result_syb)
    private TextView mSyb;
    @ViewInject(R.id.result_money)
    private TextView mMoney;//收银宝付款金额
    @ViewInject(R.id.result_status)
    private TextView mStatus;//收银宝付款订单状态

    //未参与
    @ViewInject(R.id.result_unJoinMoneyView)
    private View mUnJoinView;
    @ViewInject(R.id.vipResult_unJoinMoney)
    private TextView mUnJoin;

    @ViewInject(R.id.otherView)
    private View mOtherView;
    @ViewInject(R.id.result_ownerImg)
    private ImageView mCardOwnerImg;
    @ViewInject(R.id.result_ownerName)
    private TextView mCardOwnerName;
    @ViewInject(R.id.result_ownerProfit)
    private TextView mCardOwnerPrifit;
    @ViewInject(R.id.result_ownerArrow)
    private View mCardOwnerArrow;
    @ViewInject(R.id.result_ownerView)
    private View mCardOwnerView;
    @ViewInject(R.id.result_ownerProfitTitle)
    private TextView mCardOwnerProfitTitle;

    @ViewInject(R.id.result_actualTv)
    private TextView mApayment;//实付金额
    @ViewInject(R.id.result_actualView)
    private View mApaymentView;//实付金额的父view

    @ViewInject(R.id.result_serviceTv)
    private TextView mServiceTv;//服务费

    Other other;
    @ViewInject(R.id.result_serviceTitle)
    private TextView mServiceTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initViews; until then every @ViewInject field is null, and the
        // first setText would throw.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorTrans);
        // Both extras are read without a null check: "data" must always be present, or every
        // getter below throws; "other" may be absent and is handled further down.
        CostRecrordEntity.RecrordEntity costRecrordEntity= (CostRecrordEntity.RecrordEntity) getIntent().getSerializableExtra("data");
        other= (Other) getIntent().getSerializableExtra("other");
        // fmoney is shown as-is, while the total below gets a 元 suffix added here.
        mMoney.setText(costRecrordEntity.getFmoney());
        mAllMoney.setText(costRecrordEntity.getMoney()+"元");
        mStatus.setText(costRecrordEntity.getStatusname());
        //未参与金额，0不显示此布局
        if (!TextUtils.isEmpty(costRecrordEntity.getUninvolved())){
            // A non-empty uninvolved must be a numeric string or parseDouble throws; "0.00" parses
            // to 0 and hides the row, while "12.5" shows "12.5元".
            if (Double.parseDouble(costRecrordEntity.getUninvolved())==0){
                mUnJoinView.setVisibility(View.GONE);
            }else {
                mUnJoinView.setVisibility(View.VISIBLE);
                mUnJoin.setText(costRecrordEntity.getUninvolved()+"元");
            }
        }else {
            mUnJoinView.setVisibility(View.GONE);
        }

        // An empty subsidypct leaves the value blank; otherwise it must be a numeric string, which
        // df3 formats before the percent sign is added.
        if (!TextUtils.isEmpty(costRecrordEntity.getSubsidypct()))
            mSyb.setText(MyApplication.df3.format(Double.parseDouble(costRecrordEntity.getSubsidypct()))+"%");

        //实付金额为空则不显示
        if (TextUtils.isEmpty(costRecrordEntity.getApayment())){
            // The whole parent row is hidden, not just the text, so no empty label is left behind.
            mApaymentView.setVisibility(View.GONE);
        }else {
            mApaymentView.setVisibility(View.VISIBLE);
            mApayment.setText(costRecrordEntity.getApayment()+"元");
        }
        mPayType.setText(costRecrordEntity.getPaytype());
        mTime.setText(costRecrordEntity.getTtime());
        // Without an Other the entire owner block is hidden, so none of the owner fields below are
        // filled.
        if (other==null){
            mOtherView.setVisibility(View.GONE);
        }else {
            // The literal text "null" is treated like an empty photograph and gets the default
            // round avatar.
            if (!TextUtils.isEmpty(other.getPhotograph())&&!TextUtils.equals("null",other.getPhotograph())){
                if(other.getPhotograph().length()>5){
                    // Values longer than five characters are taken as image addresses and loaded
                    // by xUtils with the shared imageOptions.
                    x.image().bind(mCardOwnerImg,other.getPhotograph(),MyApplication.imageOptions);
                }else {
                    // A short value must be an integer string: 1–6 pick the matching 36px avatar,
                    // and any other number, such as 9, falls to profile_1_36. Each built-in image
                    // is cut to a circle by BitmapHandler before it is set.
                    int icon=Integer.parseInt(other.getPhotograph());
                    switch (icon){
                        case 1:
                            mCardOwnerImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_36)));
                            break;
                        case 2:
                            mCardOwnerImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_36)));
                            break;
                        case 3:
                            mCardOwnerImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_36)));
                            break;
                        case 4:
                            mCardOwnerImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_36)));
                            break;
                        case 5:
                            mCardOwnerImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_36)));
                            break;
                        case 6:
                            mCardOwnerImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_36)));
                            break;
                        default:
                            mCardOwnerImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_36)));
                            break;
                    }
                }
            }else {
                mCardOwnerImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_36)));
            }


            // The name is set whether or not a photograph was found.
            mCardOwnerName.setText(other.getVname());
            // The arrow only shows when there is a card owner id to open; the result_owners click is
            // not blocked when it is hidden.
            if (TextUtils.isEmpty(other.getOthervipid())||TextUtils.equals("null",other.getOthervipid())){
                // "null" as text counts as no id, the same as for the photograph.
                mCardOwnerArrow.setVisibility(View.GONE);
            }else {
                mCardOwnerArrow.setVisibility(View.VISIBLE);
            }
            mCardOwnerPrifit.setText(other.getOwnerbonus()+"元");

            //如果是虚拟用户，显示副标题
            if (TextUtils.equals(other.getIsvirtual(),"1")){
                // TextUtils.equals is null-safe, so a missing isvirtual simply gives the plain
                // title.
                mCardOwnerProfitTitle.setText("卡主收益(已返还商家)");
            }else {
                mCardOwnerProfitTitle.setText("卡主收益");
            }
            //服务费
            mServiceTitle.setText(TextUtils.equals("0",costRecrordEntity.getIshandled())?"服务费(待扣)":"服务费(已扣)");
            // The amount comes from other, not from the record. The title set just above shows 待扣
            // only when ishandled is exactly "0"; null or any other value reads 已扣.
            mServiceTv.setText(other.getServicecharge()+"元");
        }
    }

    /**
     * xUtils routes clicks on both ids here. The owner row sends only othervipid to
     * Activity_VipDetails inside an otherwise empty VipsEntity.
     */
    @Event({R.id.headView_close,R.id.result_owners})
    private void onClickMethod(View v){

        switch (v.getId()){
            case R.id.headView_close:
                onBackPressed();
                break;
            case R.id.result_owners:
                VipsEntity vipsEntity=new VipsEntity();
                vipsEntity.setVuserid(other.getOthervipid());
                Intent i=new Intent(context,Activity_VipDetails.class);
                i.putExtra("data",vipsEntity);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Runs first so the temp activity list kept by MyApplication is cleared;
        // Activity_TradeRecord_HanlderDetails adds itself to that same list.
        MyApplication.clearTempAty();
        finish();
        // Called after finish so the zoom-in / push-bottom-out pair is used as this screen's exit
        // animation.
        overridePendingTransition(R.anim.zoomin,R.anim.push_bottom_out);
    }
}
