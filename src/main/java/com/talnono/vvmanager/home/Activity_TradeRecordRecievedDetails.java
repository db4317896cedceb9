/*
 * Read-only detail screen for a consumption record that has already been received, filled once
 * from the Intent's "data" record and optional "other" card-owner info. initViews sets each row's
 * visibility from the record's fields: isvip, uninvolved, vdiscount, revicerename and subsidypct
 * each gate a row, and the card-owner panel appears only when other is present. Clicks on the
 * buyer header or the card-owner panel open Activity_VipDetails with the matching user id. The
 * buyer header is disabled when isvip is "0".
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

@ContentView(R.layout.activity_traderecord_finished_details)
public class Activity_TradeRecordRecievedDetails extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    /**
     * Clickable buyer header; its enabled state and the arrow's visibility both depend on isvip.
     */
    @ViewInject(R.id.details_usrInfo)
    private View mHeadInfo;
    @ViewInject(R.id.details_img)
    private ImageView mImg;
    @ViewInject(R.id.details_name)
    private TextView mName;
    @ViewInject(R.id.details_momey)
    private TextView mMoney;
    @ViewInject(R.id.details_headArrow)
    private View mHeadArrow;
    @ViewInject(R.id.details_originalMoney)
    private TextView mOriginalMoney;
    @ViewInject(R.id.details_discount)
    private TextView mDiscount;
    @ViewInject(R.id.details_paid)
    private TextView mPaid;
    @ViewInject(R.id.details_payType)
    private TextView mPayType;
    @ViewInject(R.id.details_receiver)
    private TextView mReceiver;
    @ViewInject(R.id.details_payTime)
    private TextView mTime;
    @ViewInject(R.id.details_tips)
    private TextView mTips;
    @ViewInject(R.id.details_subsidypctTv)
    private TextView mSybsideypctTv;



    /**
     * Card-owner panel views, filled only when the "other" extra is present.
     */
    @ViewInject(R.id.otherViewTitle)
    private TextView mOtherTitle;
    @ViewInject(R.id.otherView_service)
    private TextView mService;
    @ViewInject(R.id.otherView_img)
    private ImageView mOtherImg;
    @ViewInject(R.id.otherView_name)
    private TextView mOtherName;
    @ViewInject(R.id.otherView_profit)
    private TextView mOtherProfit;
    /**
     * Row containers whose visibility initViews toggles; the TextViews inside them are filled
     * separately.
     */
    @ViewInject(R.id.details_discountView)
    private View mDiscountView;
    @ViewInject(R.id.details_receiverView)
    private View mReceiverView;
    @ViewInject(R.id.details_subsidypctView)
    private View mSubsidypctView;
    @ViewInject(R.id.details_uninvolvedView)
    private View mUninvolvedView;
    @ViewInject(R.id.details_uninvolvedMoney)
    private TextView mUninvolved;

    /**
     * Label views whose text changes with isvirtual and ishandled rather than staying fixed.
     */
    @ViewInject(R.id.tradeRecord_refereeProfitTip)
    private TextView mCardOwner;
    @ViewInject(R.id.tradeRecord_serviceTip)
    private TextView mServiceTitle;
    @ViewInject(R.id.otherView)
    private View mOtherView;


    /**
     * Record read from the "data" extra; every part of initViews dereferences it, so the caller
     * must always supply it.
     */
    CostRecrordEntity.RecrordEntity recrordEntity;
    /**
     * Card-owner info from the "other" extra; null hides the card-owner panel.
     */
    Other other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("消费详情");

        recrordEntity = (CostRecrordEntity.RecrordEntity) getIntent().getSerializableExtra("data");
        // When isvip is "0" the arrow is hidden and the header is disabled, so its click does not
        // reach onClickMethod. Any other value, including null, shows the arrow and enables the
        // header.
        if(TextUtils.equals("0",recrordEntity.getIsvip())){
            mHeadArrow.setVisibility(View.GONE);
            mHeadInfo.setEnabled(false);
        }else{
            mHeadArrow.setVisibility(View.VISIBLE);
            mHeadInfo.setEnabled(true);
        }
        other = (Other) getIntent().getSerializableExtra("other");
        // An empty icon or the literal text "null" uses the default avatar. Values longer than five
        // characters are loaded as URLs, and shorter values must parse as an integer.
        if(TextUtils.isEmpty(recrordEntity.getIcon())||TextUtils.equals("null",recrordEntity.getIcon())){
            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_1_72)));
        }else{
            if(recrordEntity.getIcon().length()>5) {
                x.image().bind(mImg,recrordEntity.getIcon(),MyApplication.imageOptions);
            }else{
                // Case 1 and the default case map to the same drawable, so only 2 to 6 change the
                // image; for example, icon "4" selects profile_4_72.
                switch (Integer.parseInt(recrordEntity.getIcon())){
                    case 1:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                        break;
                    case 2:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_72)));
                        break;
                    case 3:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_72)));
                        break;
                    case 4:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_72)));
                        break;
                    case 5:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_72)));
                        break;
                    case 6:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_72)));
                        break;
                    default:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                        break;
                }
            }
        }

        mName.setText(recrordEntity.getVname());
        // The header amount is fmoney, while the paid row below uses apayment.
        mMoney.setText(recrordEntity.getFmoney());
        mTips.setText(recrordEntity.getStatusname());
        mOriginalMoney.setText(recrordEntity.getMoney()+"元");

        // The row appears only for a positive numeric uninvolved amount. For example, "12.5" shows
        // "12.5元", while "0" or an empty value hides the row.
        if(TextUtils.isEmpty(recrordEntity.getUninvolved())||recrordEntity.getUninvolved() == null || Double.parseDouble(recrordEntity.getUninvolved())<=0){
            mUninvolvedView.setVisibility(View.GONE);
        }else{
            mUninvolvedView.setVisibility(View.VISIBLE);
            mUninvolved.setText(recrordEntity.getUninvolved()+"元");
        }

        // The discount text is set even while the row is hidden. For example, vdiscount "8.5"
        // reads "8.5折".
        mDiscountView.setVisibility(View.GONE);
        mDiscount.setText(recrordEntity.getVdiscount()+"折");
        mPaid.setText(recrordEntity.getApayment()+"元");
        mPayType.setText(recrordEntity.getPaytype());
        // The discount row appears only when isvip is "1". A check further down then hides it again if
        // vdiscount is empty.
        if(TextUtils.equals("1",recrordEntity.getIsvip())){
            mDiscountView.setVisibility(View.VISIBLE);
        }else{
            mDiscountView.setVisibility(View.GONE);
        }

        // The receiver row appears only when revicerename is non-empty, and it then shows that
        // name.
        if(TextUtils.isEmpty(recrordEntity.getRevicerename())||recrordEntity.getRevicerename() == null){
            mReceiverView.setVisibility(View.GONE);
        }else{
            mReceiverView.setVisibility(View.VISIBLE);
            mReceiver.setText(recrordEntity.getRevicerename());
        }
        mTime.setText(recrordEntity.getTtime());

        if(TextUtils.isEmpty(recrordEntity.getVdiscount()))mDiscountView.setVisibility(View.GONE);

        // An empty subsidypct hides the row. Otherwise the value is parsed as a double, formatted
        // with MyApplication.df3, and suffixed with "%".
        if(TextUtils.isEmpty(recrordEntity.getSubsidypct())){
            mSubsidypctView.setVisibility(View.GONE);
        }else{
            mSubsidypctView.setVisibility(View.VISIBLE);
            mSybsideypctTv.setText(MyApplication.df3.format(Double.parseDouble(recrordEntity.getSubsidypct()))+"%");
        }


        if(other == null){
            mOtherView.setVisibility(View.GONE);
        }else{
            // The panel title is fixed text set in code.
            mOtherTitle.setText("借卡卡主");
            // When isvirtual is "1" the owner-profit label notes that the profit was returned to
            // the merchant; any other value uses the plain label.
            if(TextUtils.equals("1",other.getIsvirtual())){
                mCardOwner.setText("卡主收益(已返还商家)");
            }else {
                mCardOwner.setText("卡主收益");
            }

            mOtherView.setVisibility(View.VISIBLE);
            // When ishandled is "0" the service fee is labelled as still to be deducted; any other
            // value, including null, labels it as already deducted.
            mServiceTitle.setText(TextUtils.equals("0",recrordEntity.getIshandled())?"服务费(待扣)":"服务费(已扣)");
            mService.setText(other.getServicecharge()+"元");
            // The owner photo follows the same rules as the buyer avatar: empty or "null" gives
            // profile_1_72, a value longer than five characters is loaded as a URL, and a shorter
            // value is parsed as a drawable index.
            if(TextUtils.isEmpty(other.getPhotograph())||TextUtils.equals("null",other.getPhotograph())){
                mOtherImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_1_72)));
            }else{
                if(other.getPhotograph().length()>5) {
                    x.image().bind(mOtherImg,other.getPhotograph(),MyApplication.imageOptions);
                }else{
                    switch (Integer.parseInt(other.getPhotograph())){
                        case 1:
                            mOtherImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                            break;
                        case 2:
                            mOtherImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_72)));
                            break;
                        case 3:
                            mOtherImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_72)));
                            break;
                        case 4:
                            mOtherImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_72)));
                            break;
                        case 5:
                            mOtherImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_72)));
                            break;
                        case 6:
                            mOtherImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_72)));
                            break;
                        default:
                            mOtherImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                            break;
                    }
                }
            }
            mOtherName.setText(other.getVname());
            mOtherProfit.setText(other.getOwnerbonus()+"元");
        }
    }

    /**
     * xUtils routes clicks on the back button, the buyer header and the card-owner row to this
     * method.
     */
    @Event({R.id.headView_back,R.id.details_usrInfo,R.id.otherView1})
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.details_usrInfo:
                Intent i = new Intent(context,Activity_VipDetails.class);
                VipsEntity vipsEntity = new VipsEntity();
                // Only the buyer's vuserid is set; Activity_VipDetails receives this VipsEntity as
                // its "data" extra.
                vipsEntity.setVuserid(recrordEntity.getVuserid());
                i.putExtra("data",vipsEntity);
                startActivity(i);
                break;
            case R.id.otherView1:
                VipsEntity v = new VipsEntity();
                // Opens the card owner's VIP details using othervipid, passed in the same "data"
                // extra shape as the buyer case.
                v.setVuserid(other.getOthervipid());
                Intent is = new Intent(context,Activity_VipDetails.class);
                is.putExtra("data",v);
                startActivity(is);
                break;
            default:
                break;
        }
    }
}
