/*
 * Shows the details of one renewal record received in the "data" intent extra, and lets the user
 * confirm a renewal that has not yet been checked. onCreate injects the views, then initViews
 * reads the record into the data field and setting copies its values into the views. The data
 * field stays set because the click handler later reads its tid and vuserid. Confirming posts the
 * token and tid to the server; on success it opens the card-result screen, broadcasts
 * "handleCardRefresh" and finishes, while account errors lead to a dialog that exits. The activity
 * joins MyApplication's temporary-activity list when created and leaves it in onDestroy.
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
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.home.vip.Activity_VipDetails;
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

@ContentView(R.layout.activity_recordfinish_renewdetails)
public class Activity_RecordFinish_RenewDetails extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.details_type)
    private TextView mType;
    @ViewInject(R.id.details_time)
    private TextView mTime;
    @ViewInject(R.id.details_paid)
    private TextView mPaid;
    @ViewInject(R.id.details_money)
    private TextView mMoney;
    @ViewInject(R.id.details_paidTop)
    private TextView mPaidTop;
    @ViewInject(R.id.details_servicesTv)
    private TextView mServiceMoney;
    @ViewInject(R.id.details_payType)
    private TextView mPayType;
    @ViewInject(R.id.details_img)
    private ImageView mImg;
    @ViewInject(R.id.details_name)
    private TextView mName;
    @ViewInject(R.id.traderecord_handlerdetails_sure)
    private TextView mSure;
    @ViewInject(R.id.details_topTip)
    private TextView mTopTip;

    @ViewInject(R.id.details_RefereeName)
    private TextView mRefereeName;
    @ViewInject(R.id.details_RefereeImg)
    private ImageView mRefereeImg;
    @ViewInject(R.id.details_RefereeMoneyTv)
    private TextView mRefereeMoneyTv;
    @ViewInject(R.id.details_RefereeMoneyTitle)
    private TextView mRefereeMoneyTitle;
    @ViewInject(R.id.details_RefereeMoneyView)
    private View mRefereeMoneyView;
    @ViewInject(R.id.details_RefereeView)
    private View mRefereeView;
    @ViewInject(R.id.details_servicesTitle)
    private TextView mServiceTitle;


    /**
     * Record taken from the launching intent; onClickMethod reads it again later, so it must be
     * assigned before any click can arrive.
     */
    CostRecrordEntity.RecrordEntity data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initViews, because every @ViewInject field stays null until
        // this call binds it.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // Paired with removeTempAty in onDestroy, so the activity is only in the list while it is
        // alive.
        MyApplication.addTempAty(this);
        mTitle.setText("续费详情");
        // The launcher must put a serializable RecrordEntity under the key "data"; the cast fails
        // on any other type.
        data = (CostRecrordEntity.RecrordEntity) getIntent().getSerializableExtra("data");
        setting(data);
    }

    /**
     * The ischeck value picks the state. "1" hides the confirm button, and ishandled then chooses
     * the fee title: "0" gives the pending-deduction label and any other value the deducted label.
     */
    public void setting(CostRecrordEntity.RecrordEntity data) {
        if (TextUtils.equals("1", data.getIscheck())) {
            mSure.setVisibility(View.GONE);
            mTopTip.setText("已入账");
            mServiceTitle.setText(TextUtils.equals("0", data.getIshandled()) ? "服务费(待扣)" : "服务费(已扣)");

        } else {
            // Any ischeck other than "1", null included since TextUtils.equals returns false,
            // shows the confirm button and the estimated-fee title.
            mSure.setVisibility(View.VISIBLE);
            mTopTip.setText("确认续费后生效");
            mServiceTitle.setText("预计服务费");
        }
        // An icon longer than five characters is loaded as a network image through xUtils with the
        // shared imageOptions. Shorter values are parsed as a number choosing a bundled avatar,
        // and an empty or null icon falls back to avatar 1.
        if (!TextUtils.isEmpty(data.getIcon()) && data.getIcon() != null) {
            if (data.getIcon().length() > 5) {//长度大于5，网络链接
                x.image().bind(mImg, data.getIcon(), MyApplication.imageOptions);
            } else {
                // For example "3" selects profile_3_72, while "9" matches no case and gets
                // profile_1_72. Every bundled avatar goes through
                // BitmapHandler.createCircleBitmap.
                switch (Integer.parseInt(data.getIcon())) {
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
        } else {
            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
        }
        mName.setText(data.getVname());
        mPaidTop.setText(data.getApayment());
        mPaid.setText(data.getApayment());
        // Money and payment are shown with the unit suffix "元" added by concatenation, while
        // mPaidTop shows the payment without it.
        mMoney.setText(data.getMoney() + "元");
        mType.setText(data.getLevelname());
        mPaid.setText(data.getApayment() + "元");
        mPayType.setText(data.getPaytype());
        mTime.setText(data.getTtime());

        // This screen never shows the referee section, so both referee containers are hidden
        // whatever the record holds.
        mRefereeView.setVisibility(View.GONE);
        mRefereeMoneyView.setVisibility(View.GONE);

        mServiceMoney.setText(data.getServicecharge() + "元");

    }

    @Event({R.id.headView_back, R.id.details_usrInfo, R.id.traderecord_handlerdetails_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.traderecord_handlerdetails_sure:
                // Only reachable while the confirm button is visible, which means ischeck was not
                // "1".
                reNewVip(data.getTid());
                break;

            case R.id.details_usrInfo:
                // The details screen receives a new VipsEntity that carries only the vuserid,
                // under the same "data" key.
                VipsEntity entity = new VipsEntity();
                entity.setVuserid(data.getVuserid());
                Intent i = new Intent(context, Activity_VipDetails.class);
                i.putExtra("data", entity);
                startActivity(i);
                break;
        }
    }

    /**
     * 续费
     */
    private void reNewVip(String tid) {
        // Sends a form POST with the logged-in user's token and the record's tid; the reply is
        // handled on the callback below.
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_record&a=FeeSure");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", tid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // When success is true, "content" holds the VIP as JSON, which Gson turns into
                    // a VipsEntity for the result screen.
                    if (object.getBoolean("success")) {
                        //续费成功
                        VipsEntity entity = new Gson().fromJson(object.getString("content"), VipsEntity.class);
                        Intent ii = new Intent(context, ActivityHandleCardResult.class);
                        ii.putExtra("data", entity);
                        // The result screen gets type 1 next to the entity.
                        ii.putExtra("type", 1);
                        startActivity(ii);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        // The refresh broadcast goes out before finish, so listening screens can
                        // reload their lists.
                        sendBroadcast(new Intent("handleCardRefresh"));
                        finish();
                    } else {
                        String con = object.getString("content");
                        // A failure message equal to any of three string resources (token missing,
                        // locked, user missing) shows a single-button dialog whose confirm calls
                        // MyApplication.exit. Any other message is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), con) || TextUtils.equals(getResources().getString(R.string.lock), con) || TextUtils.equals(getResources().getString(R.string.userNoExist), con)) {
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
                    // A malformed reply only prints the stack trace, so the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show the generic netWrong string as a centred toast.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // The activity is removed from the temporary list before the superclass tears it down.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
