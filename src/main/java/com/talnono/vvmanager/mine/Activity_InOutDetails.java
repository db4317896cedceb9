/*
 * Shows the details of one income or expense record for a shop account and lets the user open the
 * transaction behind it. onCreate injects the views, reads the record id from the "data" extra and
 * calls getData. getData posts that id with the user token and, on success, parses the content
 * into recrordEntity, which setting uses to fill the labels. A delayed Handler message shows a
 * loading animation only if the request has not finished after 300 ms, with isFinish shared
 * between the request callbacks and the handler. For three income types a button becomes visible;
 * its click sends a second request keyed by the record's tid and opens a matching detail screen
 * with the parsed result.
 */
package com.talnono.vvmanager.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.CostRecrordEntity;
import com.talnono.vvmanager.home.Activity_RecordFinish_RenewDetails;
import com.talnono.vvmanager.home.Activity_TradeRecordRecievedDetails;
import com.talnono.vvmanager.home.Activity_TradeRecord_HanlderDetails;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_inoutdetails)
public class Activity_InOutDetails extends ActivityBase {

    /**
     * Shows the heading that setting chooses for the record, either income ("收入") or expense
     * ("支出").
     */
    @ViewInject(R.id.inoutDetails_title)
    private TextView mHead;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.inoutDetails_type)
    private TextView mType;
    @ViewInject(R.id.inoutDetails_time)
    private TextView mTime;
    @ViewInject(R.id.inoutDetails_balance)
    private TextView mBalance;
    @ViewInject(R.id.inoutDetails_OtherView)
    private View mOtherView;
    @ViewInject(R.id.inoutDetails_money)
    private TextView mMoney;

    /**
     * The record returned by the detail request. It is null until getData succeeds, and the click
     * handler and the three drill-down requests read its typename and tid.
     */
    CostRecrordEntity.RecrordEntity recrordEntity;
    private String eid;//记录的id
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    /**
     * Receives the delayed message from getData. If onFinished has already set isFinish by then,
     * the spinner is never shown, so fast responses do not make it flash.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!isFinish){
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRoating);
            }
            // Returning false marks the message as not handled by this callback, so the Handler's
            // own handleMessage still runs after it.
            return false;
        }
    });
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to happen before initViews, because initViews writes to mTitle and the other
        // injected fields.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorDark);
        mTitle.setText("收支详情");
        // The record id comes from the "data" extra. It is sent as the "eid" parameter and is
        // re-sent unchanged on every retry.
        eid = getIntent().getStringExtra("data");
        getData();
    }

    /**
     * Fetches the record and drives the first-load UI. The main view and the error view are both
     * hidden until the result arrives. Retrying through the error view's button calls this again,
     * and isFisrt is still true then because only onSuccess clears it.
     */
    private void getData() {
        if(isFisrt){
            mNetWrong.setVisibility(View.GONE);
            isFinish = false;
            // Schedules the spinner 300 ms ahead instead of showing it now. If the reply arrives
            // in 100 ms, onFinished sets isFinish first and handleMessage skips the animation.
            mHandler.sendEmptyMessageDelayed(1,300);
            mMains.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_infor&a=WbanDetail");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("eid",eid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------","--------收支详情="+result);
                // The main view is revealed only on the first successful reply. Later replies
                // reuse the view that is already visible.
                if(isFisrt){
                    isFisrt = false;
                    mMains.setVisibility(View.VISIBLE);
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The "content" value is itself JSON text. Gson maps it onto the record
                        // entity, and setting then renders it.
                        recrordEntity = new Gson().fromJson(object.getString("content"),CostRecrordEntity.RecrordEntity.class);
                        setting();
                    } else {
                        String content = object.getString("content");
                        // A failure message equal to any of these three string resources means the
                        // session is no longer valid. A dialog then forces MyApplication.exit; any
                        // other failure text is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The network-error view appears only while no load has succeeded yet. Its button
                // calls getData again.
                if(isFisrt){
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after either success or error. Setting isFinish here stops a
                // pending handler message from starting the spinner, and any animation already
                // running is cleared.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Fills the detail views from recrordEntity. A null entity, for example when the content
     * parses to null, swaps the main view for the error view.
     */
    private void setting() {
        if(recrordEntity == null){
            mMains.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.VISIBLE);
            return;
        }
        mType.setText(recrordEntity.getTypename());
        mTime.setText(recrordEntity.getTime());
        // The balance is shown as the server sends it, followed by "元". A balance of 120.5 becomes
        // "120.5元".
        mBalance.setText(recrordEntity.getBalance()+"元");
        // These three income types are the only ones that show the "other" button, and each has
        // its own handler in onClickMethod. Their amount gets a plus sign, so a tmoney of 50 shows
        // as "+50".
        if(TextUtils.equals("办卡收入",recrordEntity.getTypename()) || TextUtils.equals("续费收入",recrordEntity.getTypename()) || TextUtils.equals("经营收入",recrordEntity.getTypename())){
            mHead.setText("收入");
            mOtherView.setVisibility(View.VISIBLE);
            mMoney.setText("+"+recrordEntity.getTmoney());
            mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorFF));
        }else {
            // A returned withdrawal also counts as income and gets the plus sign, but it has no
            // linked transaction to open, so the button stays hidden.
            if (TextUtils.equals("提现退回", recrordEntity.getTypename())) {//收入
                mHead.setText("收入");
                mOtherView.setVisibility(View.GONE);
                mMoney.setText("+"+recrordEntity.getTmoney());
                mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorFF));
            } else {
                // Every other type counts as an expense. The amount is shown exactly as tmoney
                // arrives, with no sign added, in the dark color.
                mHead.setText("支出");
                mOtherView.setVisibility(View.GONE);
                mMoney.setText(recrordEntity.getTmoney());
                mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorDark));
            }
        }
    }

    /**
     * xUtils routes clicks on these three view ids to this method once inject has run.
     */
    @Event({R.id.headView_back, R.id.inoutDetails_OtherBtn,R.id.item_netWrong_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:{
                onBackPressed();
            }break;
            // The button is visible only for the three income types that setting checks. Each type
            // calls its own request: 办卡收入 calls getRecordData, 经营收入 calls getCostDetails, and 续费收入
            // calls getHandleDetails.
            case R.id.inoutDetails_OtherBtn:{//查看其他
                if(TextUtils.equals("办卡收入",recrordEntity.getTypename())){
                    getRecordData();
                }else if(TextUtils.equals("经营收入",recrordEntity.getTypename())){
                    getCostDetails();
                }else if(TextUtils.equals("续费收入",recrordEntity.getTypename())){
                    getHandleDetails();
                }
            }break;
            case R.id.item_netWrong_sure:{
                getData();
            }break;
        }
    }

    /**
     * Loads the card detail for a renewal income by posting the record's tid, then opens the
     * renewal detail screen with the parsed "info" entity.
     */
    private void getHandleDetails() {
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_record&a=CardDetail");
        params.addBodyParameter("token",MyApplication.user.getToken());
        params.addBodyParameter("tid",recrordEntity.getTid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------","--------续费="+result);
                try {
                    JSONObject object = new JSONObject(result);
                    // This method does not check "success". It reads "content" directly as a JSON
                    // object holding an "info" field.
                    JSONObject contentObject = new JSONObject(object.getString("content"));
                    CostRecrordEntity.RecrordEntity costRecrordEntity = new Gson().fromJson(contentObject.getString("info"),CostRecrordEntity.RecrordEntity.class);
                    // Before the entity is passed on, ischeck is set to "1" and the tid is copied
                    // from the current record, because the renewal screen receives only this
                    // object.
                    costRecrordEntity.setIscheck("1");
                    Intent i = new Intent(context,Activity_RecordFinish_RenewDetails.class);
                    costRecrordEntity.setTid(recrordEntity.getTid());
                    i.putExtra("data",costRecrordEntity);
                    startActivity(i);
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

            }
        });
    }

    /**
     * Loads the consumption detail for an operating-income record and opens the received-trade
     * screen. It passes "info" as the "data" extra and, when present, "other" as a second extra.
     */
    private void getCostDetails() {
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_record&a=ConsumpteDetail");
        params.addBodyParameter("token",MyApplication.user.getToken());
        params.addBodyParameter("tid",recrordEntity.getTid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("------","--------"+result);
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getBoolean("success")){
                        JSONObject contentObject = new JSONObject(object.getString("content"));
                        CostRecrordEntity.RecrordEntity content = new Gson().fromJson(contentObject.getString("info"),CostRecrordEntity.RecrordEntity.class);
                        com.talnono.vvmanager.entity.Other other = null;
                        // optString yields an empty string when "other" is absent, so the isEmpty
                        // check skips parsing and leaves other as null.
                        String otherJson = contentObject.optString("other");
                        if(!TextUtils.isEmpty(otherJson)){
                            other = new Gson().fromJson(otherJson,com.talnono.vvmanager.entity.Other.class);
                        }
                        Intent iDetals2 = new Intent(context, Activity_TradeRecordRecievedDetails.class);
                        iDetals2.putExtra("data", content);
                        // The "other" extra is added only when it was parsed, so the receiving
                        // screen can tell it is absent when the extra is missing.
                        if(other!=null){
                            iDetals2.putExtra("other",other);
                        }
                        startActivity(iDetals2);
                    }else{
                        String content = object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),content) || TextUtils.equals(getResources().getString(R.string.lock),content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context,object.getString("content"),50);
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

            }
        });
    }

    /**
     * Loads the card detail for a card-opening income by posting the same endpoint and tid as
     * getHandleDetails. It opens the handler-details screen and, unlike the other two requests,
     * shows a network-error toast on failure.
     */
    private void getRecordData() {
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_record&a=CardDetail");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", recrordEntity.getTid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject contentObject = new JSONObject(object.getString("content"));
                        CostRecrordEntity.RecrordEntity content = new Gson().fromJson(contentObject.getString("info"), CostRecrordEntity.RecrordEntity.class);
                        // Here "Other" is the nested class declared below, not the entity.Other
                        // class that getCostDetails uses.
                        Other other = null;
                        String otherJson = contentObject.optString("other");
                        if (!TextUtils.isEmpty(otherJson)) {
                            other = new Gson().fromJson(otherJson, Other.class);
                        }
                        Intent i = new Intent(context, Activity_TradeRecord_HanlderDetails.class);
                        i.putExtra("data", content);
                        // The "other" extra is added even when other is null, unlike
                        // getCostDetails, which leaves the extra out in that case.
                        i.putExtra("other", other);
                        startActivity(i);
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Holds the optional "other" block of a card-detail reply. Gson fills its public fields by
     * matching JSON names, and it implements Serializable so it can travel as an Intent extra.
     */
    public class Other implements Serializable{
        public String othervipid;
        public String ownerbonus;
        public String photograph;
        public String servicecharge;
        public String vname;

        public String getVname() {
            return vname;
        }

        public void setVname(String vname) {
            this.vname = vname;
        }

        public String getPhotograph() {
            return photograph;
        }

        public void setPhotograph(String photograph) {
            this.photograph = photograph;
        }

        public String getServicecharge() {
            return servicecharge;
        }

        public void setServicecharge(String servicecharge) {
            this.servicecharge = servicecharge;
        }

        public String getOwnerbonus() {
            return ownerbonus;
        }

        public void setOwnerbonus(String ownerbonus) {
            this.ownerbonus = ownerbonus;
        }

        public String getOthervipid() {
            return othervipid;
        }

        public void setOthervipid(String othervipid) {
            this.othervipid = othervipid;
        }
    }
}
