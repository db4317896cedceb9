/*
 * Shows the details of a card-handling record and can confirm a pending one. initViews reads the
 * record, an optional Activity_InOutDetails.Other and an int "type", then fills the header.
 * setting fills the trade fields and the referee block. When type is 0 a confirm button appears,
 * and tapping it runs handleSure, which wraps a POST of tid and token between start and end. On
 * success it broadcasts "handleCardRefresh", opens ActivityHandleCardResult with the returned
 * VipsEntity and finishes; the activity stays in the MyApplication temp list from creation until
 * onDestroy.
 */
package com.talnono.vvmanager.home;

import android.content.Context;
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
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.home.vip.Activity_VipDetails;
import com.talnono.vvmanager.mine.Activity_InOutDetails;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消费记录--刷卡详情
 */
@ContentView(R.layout.activity_traderecord_handlerdetails)
public class Activity_TradeRecord_HanlderDetails extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.tradeRecord_img)
    private ImageView mImg;
    @ViewInject(R.id.tradeRecord_name)
    private TextView mName;
    @ViewInject(R.id.tradeRecord_headTitle)
    private TextView mHeadTitle;
    @ViewInject(R.id.tradeRecord_arrow)
    private ImageView mArrow;
    @ViewInject(R.id.tradeRecord_info)
    private View mInfo;

    //持卡人交易信息
    @ViewInject(R.id.tradeRecord_money)
    private TextView mMoney;//交易金额
    @ViewInject(R.id.tradeRecord_discount)
    private TextView mDiscount;//优惠信息
    @ViewInject(R.id.tradeRecord_sMoney)
    private TextView mSMoney;//实付金额
    @ViewInject(R.id.tradeRecord_pays)
    private TextView mPays;//持卡人补差
    @ViewInject(R.id.tradeRecord_vip)
    private TextView mVip;//会员卡
    @ViewInject(R.id.tradeRecord_payType)
    private TextView mPayType;//支付方式
    @ViewInject(R.id.tradeRecord_time)
    private TextView mTime;//交易时间

    //推荐人信息
    @ViewInject(R.id.tradeRecord_refereeView)
    private View mRefereeView;
    @ViewInject(R.id.tradeRecord_refereeImg)
    private ImageView mRefereeImg;//头像
    @ViewInject(R.id.tradeRecord_refereeName)
    private TextView mRefereeName;//名称
    @ViewInject(R.id.tradRecord_refereeTitle)
    private TextView mRefereeTitle;//标题
    @ViewInject(R.id.tradeRecord_refereeLogo)
    private ImageView mRefereeLogo;//头像
    @ViewInject(R.id.tradeRecord_refereeProfitView)
    private View mRefereeProfitView;
    @ViewInject(R.id.tradeRecord_refereeProfit)
    private TextView mRefereeProfit;//推荐人预计收益
    @ViewInject(R.id.tradeRecord_refereeProfitTip)
    private TextView mRefereeProfitTip;
    @ViewInject(R.id.tradeRecord_service)
    private TextView mService;//服务费
    @ViewInject(R.id.tradeRecord_serviceTip)
    private TextView mServiceTip;
    @ViewInject(R.id.item_text_tv)
    private TextView mSure;
    @ViewInject(R.id.item_text_loading)
    private View mLoading;

    CostRecrordEntity.RecrordEntity costRecrordEntity;
    Activity_InOutDetails.Other other;
    /**
     * Set to this in initViews so that the anonymous HTTP callback and the click handler can build
     * intents and dialogs.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        context=this;
        // Title and button text are set again a few lines down; either pair alone is enough.
        mTitle.setText("办卡详情");
        mSure.setText("确认办卡");
        mSure.setEnabled(true);
        // Paired with removeTempAty in onDestroy; Activity_TradeRecordResult clears this list on
        // back.
        MyApplication.addTempAty(this);
        isDark(true,R.color.colorTrans,R.color.colorDark);
        // A missing extra gives 1, the already-deducted view; only 0 shows the confirm button and
        // the estimated service-fee label.
        int type=getIntent().getIntExtra("type",1);//待扣，已扣
        // "data" is required, because getStatusname and later getters are called on it without a
        // check.
        costRecrordEntity= (CostRecrordEntity.RecrordEntity) getIntent().getSerializableExtra("data");
        other= (Activity_InOutDetails.Other) getIntent().getSerializableExtra("other");

        //待扣
        if (type==0){
            mSure.setVisibility(View.VISIBLE);
        }else {
            mSure.setVisibility(View.GONE);
        }
        mTitle.setText("办卡详情");
        mSure.setText("确认办卡");
        mHeadTitle.setText(costRecrordEntity.getStatusname());

        //如果头像为空
        if (TextUtils.isEmpty(costRecrordEntity.getIcon())){
            // An empty icon falls back to the first 140px built-in avatar.
            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
        }else {
            //如果是1--6，用本地头像
            if (costRecrordEntity.getIcon().length()>1){
                // Here the cut-off is one character, not five as on the result screen, so "12" is
                // loaded as an image address.
                x.image().bind(mImg,costRecrordEntity.getIcon(),MyApplication.imageOptions);
            }else {
                // A single character must be a digit. 1–5 pick the matching avatar, and any other
                // digit, 0 and 6–9 included, gives profile_6; for example "7" shows profile_6_140.
                int icon=Integer.parseInt(costRecrordEntity.getIcon());
                switch (icon){
                    case 1:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                        break;
                    case 2:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                        break;
                    case 3:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                        break;
                    case 4:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                        break;
                    case 5:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                        break;
                    default:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                        break;
                }
            }


        }

        mName.setText(costRecrordEntity.getVname());

        setting(costRecrordEntity,type,other);
    }

    /**
     * The parameters shadow the fields of the same names; initViews passes those same field
     * values.
     */
    private void setting(CostRecrordEntity.RecrordEntity costRecrordEntity,int type,Activity_InOutDetails.Other other){
        mRefereeProfitTip.setText("推荐人预计收益");
        mRefereeTitle.setText("借卡卡主");

        // Type 1 reports the deducted state from ishandled, where only "0" reads 待扣. Any other
        // type, such as a pending 0, shows the estimated label.
        if (type==1){
            mServiceTip.setText(TextUtils.equals("0",costRecrordEntity.getIshandled())?"服务费(待扣)":"服务费(已扣)");
        }else {
            mServiceTip.setText("预计服务费");
        }


        // Only isvip exactly "1" shows the arrow and enables the info row. A disabled view
        // delivers no click, so the tradeRecord_info branch only fires for members.
        if (TextUtils.equals("1",costRecrordEntity.getIsvip())){
            mArrow.setVisibility(View.VISIBLE);
            mInfo.setEnabled(true);
        }else {
            mArrow.setVisibility(View.GONE);
            mInfo.setEnabled(false);
        }
        // The trade amount gets no 元 suffix, unlike the other amounts below.
        mMoney.setText(costRecrordEntity.getMoney());
        mSMoney.setText(costRecrordEntity.getFmoney()+"元");
        mPays.setText(costRecrordEntity.getApayment()+"元");//补差额
        mVip.setText(costRecrordEntity.getLevelname());//会员
        mPayType.setText(costRecrordEntity.getPaytype());//支付方式
        mTime.setText(costRecrordEntity.getTtime());//交易时间
        if (other==null){
            // With no Other, both referee blocks are GONE, so their click branch cannot be
            // reached.
            mRefereeView.setVisibility(View.GONE);
            mRefereeProfitView.setVisibility(View.GONE);
        }else {

            mRefereeProfitView.setVisibility(View.VISIBLE);

            mRefereeView.setVisibility(View.VISIBLE);
            mRefereeName.setText(other.getVname());
            // Unlike the header avatar, any non-empty photograph is loaded as an image address;
            // there is no mapping of short numeric codes here.
            if (TextUtils.isEmpty(other.getPhotograph())){
                mRefereeLogo.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
            }else {
                x.image().bind(mRefereeLogo,other.getPhotograph(),MyApplication.imageOptions);
            }
            // The bonus is shown without a 元 suffix.
            mRefereeProfit.setText(other.getOwnerbonus());
        }
        // The service charge comes from the record, not from other.
        mService.setText(costRecrordEntity.getServicecharge()+"元");//服务费
    }

    /**
     * xUtils routes clicks on all four views here; each branch opens a screen, goes back, or sends
     * the confirm request.
     */
    @Event({R.id.headView_back,R.id.tradeRecord_info,R.id.tradeRecord_refereeView,R.id.item_text_tv})
    private void onClickMethod(View v){

        switch (v.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.tradeRecord_info:
                //跳转某人的资料
                VipsEntity vipsEntity=new VipsEntity();
                // Only the user id is set on the VipsEntity; Activity_VipDetails gets nothing else
                // from here.
                vipsEntity.setVuserid(costRecrordEntity.getVuserid());
                Intent iUser=new Intent(context,Activity_VipDetails.class);
                iUser.putExtra("data",vipsEntity);
                startActivity(iUser);
                break;
            case R.id.tradeRecord_refereeView:
                //跳转某人的资料
                VipsEntity referee=new VipsEntity();
                referee.setVuserid(other.getOthervipid());
                Intent iReferee=new Intent(context,Activity_VipDetails.class);
                iReferee.putExtra("data",referee);
                startActivity(iReferee);
                break;
            case R.id.item_text_tv:
                    // Sends the record's tid; the button is only visible when type is 0.
                    handleSure(costRecrordEntity.getTid());
                break;
        }
    }



/**
 * Puts the confirm button in a busy state. It is disabled so extra taps send no second request,
 * its text is cleared so only the spinning mLoading view shows, and load is started.
 */
public void start(){
    load.startLoading(false);
    mSure.setEnabled(false);
    mSure.setText("");
    mLoading.setVisibility(View.VISIBLE);
    mLoading.startAnimation(mRoating);
}
    /**
     * Undoes start: restores the label, re-enables the button and stops and hides the spinner. It
     * is called from onFinished.
     */
    public void end(){
        load.stopLoading();
        mSure.setText("确认办卡");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    private void handleSure(String tid){
        start();
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_record&a=CardSure");
        // Both values go as form body fields; the token is read from MyApplication.user at the
        // time of the tap.
        params.addBodyParameter("tid",tid);
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    // A reply needs a boolean "success" and a string "content"; if either is
                    // missing, getBoolean or getString throws JSONException.
                    if (object.getBoolean("success")){
                        // Sent before leaving, so receivers registered for this action can reload
                        // their lists.
                        sendBroadcast(new Intent("handleCardRefresh"));
                        // On success, "content" holds a JSON object that Gson turns into the
                        // VipsEntity passed to the result screen.
                        VipsEntity vipsEntity=new Gson().fromJson(object.getString("content"), VipsEntity.class);
                        Intent i=new Intent(context, ActivityHandleCardResult.class);
                        i.putExtra("data",vipsEntity);
                        i.putExtra("type",0);
                        startActivity(i);
                        overridePendingTransition(R.anim.push_bottom_in,R.anim.zoomout);

                        // Finishing after startActivity takes this screen off the stack, so going
                        // back from the result does not return to a record that is already
                        // confirmed.
                        finish();
                    }else{
                        String content=object.getString("content");

                        // Each of the three server messages, token missing, locked or user
                        // missing, is matched against string resources. Any of them leads to the
                        // re-login dialog, whose confirm button calls MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken),content)||TextUtils.equals(getResources().getString(R.string.lock),content)||TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            // Any other failure text from the server is shown as a centered toast.
                            MyTost.showCenterToast(context,object.getString("content"),50);//办卡失败
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks a key, ends here with only a stack trace,
                    // and onFinished still restores the button.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the shared network-error text; the button is reset by onFinished.
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike, so the button always leaves its busy
                // state, even when the activity has just finished.
                end();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the temp list in MyApplication keeps no destroyed
        // activity.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
