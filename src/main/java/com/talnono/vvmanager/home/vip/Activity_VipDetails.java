/*
 * Shows one member's details, taking the member passed in the "data" extra and refreshing it from
 * the server by its vuserid. getData posts the request. A successful reply is parsed into a new
 * VipsEntity, and setting() writes it into the injected views, picking the avatar, colours, badge
 * and totals. The isFirst and isFinish flags are shared by getData, its callbacks and mHandler,
 * and they decide between the full-screen loading and error views and a plain toast. A receiver
 * for the "vipDetails" broadcast either reloads the data or closes the screen; it is registered in
 * initViews and unregistered in onDestroy.
 */
package com.talnono.vvmanager.home.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipsEntity;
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

@ContentView(R.layout.activity_vipdetails)
public class Activity_VipDetails extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.vipDetails_headImg)
    private ImageView mHead;
    @ViewInject(R.id.vipDetails_name)
    private TextView mName;
    @ViewInject(R.id.vipDetails_birthday)
    private TextView mBirthDay;
    @ViewInject(R.id.vipDetails_money)
    private TextView mMoney;
    @ViewInject(R.id.vipDetails_phone)
    private TextView mPhone;
    @ViewInject(R.id.headView_edit)
    private TextView mEdit;
    @ViewInject(R.id.vipDetails_discount)
    private TextView mDiscount;
    @ViewInject(R.id.vipDetails_vstyle)
    private TextView mVipStyle;
    @ViewInject(R.id.vipDetails_totalCharge)
    private TextView mTotalCharge;
    @ViewInject(R.id.vipDetails_chargeTime)
    private TextView mChargeViewTime;
    @ViewInject(R.id.vipDetails_costTime)
    private TextView mCostTime;
    @ViewInject(R.id.vipDetails_inComeTime)
    private TextView mInComeTime;
    @ViewInject(R.id.vipDetails_totalCost)
    private TextView mTotalCost;
    @ViewInject(R.id.vipDetails_totalBorrow)
    private TextView mTotalBorrow;
    /**
     * Container for the detail content; it stays hidden while the first load runs and when no
     * member was passed in.
     */
    @ViewInject(R.id.mains) private View mMains;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    /**
     * Full-screen error view, shown only when the first load fails; its retry button calls getData
     * again.
     */
    @ViewInject(R.id.item_netwrong) private View mNetWrong;

    /**
     * Server id of the member; it is sent with every getData request, so it must be set before
     * getData runs.
     */
    private String vuserid;

    /**
     * Card area whose background, together with the text colours of t1, t2, t3, mMoney and
     * mDiscount, is chosen by the member's vstyle in setting().
     */
    @ViewInject(R.id.vipDetails_vipView) private View mVipView;
    @ViewInject(R.id.t1) private TextView t1;
    @ViewInject(R.id.t2) private TextView t2;
    @ViewInject(R.id.t3) private TextView t3;

    /**
     * Holds the extra from the intent at first, then each entity parsed from a successful reply;
     * click handlers pass this current object on to the next screens.
     */
    VipsEntity vipsEntity;
    private Context context;
    @ViewInject(R.id.vipDetails_charge)
    private View mChargeView;
    @ViewInject(R.id.vipDetails_cost)
    private View mCostView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Field injection must run before initViews, which uses the injected views right away.
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        // Sets the screen title to "Member details" and shows the edit button, which stays
        // disabled until setting() enables it.
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("会员详情");
        mEdit.setVisibility(View.VISIBLE);
        vipsEntity = (VipsEntity) getIntent().getSerializableExtra("data");
        // Without a member there is no id to query, so the content stays hidden and no request is
        // sent.
        if (vipsEntity == null) {
            mMains.setVisibility(View.GONE);
        } else {
            vuserid = vipsEntity.getVuserid();
            getData();
        }
        // Edit stays disabled until a reply arrives; setting() enables it only when isedit is not
        // "0".
        mEdit.setEnabled(false);
        // Registered on every create, even with no member, so the unconditional unregister in
        // onDestroy always has a matching registration.
        IntentFilter filter = new IntentFilter("vipDetails");
        registerReceiver(mReceiver, filter);
    }

    private void getData() {
        // The full-screen loading and error views are used only until the first successful load;
        // later reloads, from the receiver or retry, keep the content visible.
        if (isFirst) {
            mMains.setVisibility(View.GONE);
            mLoading.startAnimation(MyApplication.mRoate);
            mNetWrong.setVisibility(View.GONE);
            // After 200 ms mHandler shows the loading view, but only if isFinish is false at that
            // moment.
            mHandler.sendEmptyMessageDelayed(1, 200);
        }
        // Sends the user's token and the member id as form body parameters; the reply is JSON with
        // a boolean "success" and a "content" field.
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_vip&a=VipDetail");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("vuserid", vuserid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On success "content" holds the member object as a JSON string; on failure it
                    // holds a message that is shown to the user.
                    if (object.getBoolean("success")) {
                        // The content view is revealed and isFirst cleared only while isFinish is
                        // true, so later errors fall back to a toast.
                        if (isFinish) {
                            isFirst = false;
                            mMains.setVisibility(View.VISIBLE);
                        }
                        // Replaces the current entity, so later clicks pass on the refreshed data
                        // rather than the copy from the intent.
                        vipsEntity = new Gson().fromJson(object.getString("content"), VipsEntity.class);
                        setting(vipsEntity);
                    } else {
                        String content = object.getString("content");
                        // These three server messages (missing token, locked, user not found) end
                        // the session: a one-button dialog says the account is signed in on
                        // another device and calls MyApplication.exit when confirmed.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context,
                                    "账号已在其他设备登录，请重新登录",
                                    new MyDialogTools.CilickSure() {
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
                Log.e("--------", "-------" + ex.toString());
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                isFinish = true;
            }
        });
    }

    /**
     * Fills every view from a parsed member. It branches on icon, isedit, vstyle and isvirtual,
     * and parses vstyle and vdiscount as numbers.
     */
    private void setting(VipsEntity vipsEntity) {
        // No icon gives the default avatar, cut into a circle by BitmapHandler.
        if (TextUtils.isEmpty(vipsEntity.getIcon())) {
            mHead.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
        } else {
            // An icon longer than five characters is treated as an image address and loaded by
            // xUtils. A shorter one must be a number picking a bundled avatar, because
            // Integer.parseInt throws on anything else and the caller catches only JSONException.
            if (vipsEntity.getIcon().length() > 5) {
                x.image().bind(mHead, vipsEntity.getIcon(), MyApplication.imageOptions);
            } else {
                // For example, icon "3" gives profile_3_140. Only 2 to 6 have their own images; 1
                // and any other number use profile_1_140.
                switch (Integer.parseInt(vipsEntity.getIcon())) {
                    case 2:
                        mHead.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                        break;
                    case 3:
                        mHead.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                        break;
                    case 4:
                        mHead.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                        break;
                    case 5:
                        mHead.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                        break;
                    case 6:
                        mHead.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                        break;
                    default:
                        mHead.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                        break;
                }
            }
        }
        mName.setText(vipsEntity.getUsername());
        // The birthday text is still filled in, but the view is always hidden.
        mBirthDay.setVisibility(View.GONE);
        mBirthDay.setText("生日：" + vipsEntity.getBirthday());
        mMoney.setText(vipsEntity.getWbalance());
        mPhone.setText(vipsEntity.getAccount());
        // isedit "0" disables and hides the edit button; any other value enables it, and its
        // visibility is left as set in initViews unless the virtual branch hides it later.
        if (TextUtils.equals("0", vipsEntity.getIsedit())) {
            mEdit.setEnabled(false);
            mEdit.setVisibility(View.GONE);
        } else {
            mEdit.setEnabled(true);
        }
        // vstyle chooses a colour scheme from 1 to 7. Any other number leaves the colours and
        // backgrounds as they were, and a value that is not a number throws.
        switch (Integer.parseInt(vipsEntity.getVstyle())) {
            case 1:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mVipStyle.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                mVipStyle.setBackgroundResource(R.drawable.shape_gradient_vip7);
                mVipView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                break;
            case 2:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mVipView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                mVipStyle.setBackgroundResource(R.drawable.shape_vip_white);
                mVipStyle.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                break;
            case 3:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mVipView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                mVipStyle.setBackgroundResource(R.drawable.shape_vip_white);
                mVipStyle.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                break;
            case 4:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mVipView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                mVipStyle.setBackgroundResource(R.drawable.shape_vip_white);
                mVipStyle.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                break;
            case 5:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mVipView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                mVipStyle.setBackgroundResource(R.drawable.shape_vip_55);
                mVipStyle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 6:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mVipStyle.setBackgroundResource(R.drawable.shape_gradient_vip7);
                mVipStyle.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                mVipView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                break;
            case 7:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mVipStyle.setBackgroundResource(R.drawable.shape_vip_7);
                mVipStyle.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                mVipView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
        }
        mVipStyle.setText(vipsEntity.getVname());
        // The discount string is parsed as a double and formatted with MyApplication.df3, so a
        // missing or non-numeric vdiscount throws here.
        mDiscount.setText(MyApplication.df3.format(Double.parseDouble(vipsEntity.getVdiscount())));
        mTotalCost.setText(vipsEntity.getAccruedconsumption());

        mTotalBorrow.setText(vipsEntity.getVipbonus());

        // Each total is set first and then replaced by "0.00" when the server sent nothing or the
        // literal text "null".
        mTotalCharge.setText(vipsEntity.getAccruedbalance());
        if (mTotalCharge.getText().toString().equals("null") || TextUtils.isEmpty(vipsEntity.getAccruedbalance())) {
            mTotalCharge.setText("0.00");
        }
        if (mTotalBorrow.getText().toString().equals("null") || TextUtils.isEmpty(vipsEntity.getVipbonus())) {
            mTotalBorrow.setText("0.00");
        }
        if (mTotalCost.getText().toString().equals("null") || TextUtils.isEmpty(vipsEntity.getAccruedconsumption())) {
            mTotalCost.setText("0.00");
        }
        // isvirtual "0" marks a normal member: latest recharge and spending times are shown only
        // when present, and the income line is hidden.
        if (TextUtils.equals("0", vipsEntity.getIsvirtual())) {
            if (TextUtils.equals("null", vipsEntity.getRechargetime()) || TextUtils.isEmpty(vipsEntity.getRechargetime()))
                mChargeViewTime.setVisibility(View.GONE);
            else
                mChargeViewTime.setText(String.format(getResources().getString(R.string.latestCharge), vipsEntity.getRechargetime()));
            if (TextUtils.equals("null", vipsEntity.getConsumptiontime()) || TextUtils.isEmpty(vipsEntity.getConsumptiontime()))
                mCostTime.setVisibility(View.GONE);
            else
                mCostTime.setText(String.format(getResources().getString(R.string.latestCost), vipsEntity.getConsumptiontime()));
            mInComeTime.setVisibility(View.GONE);
        } else {
            // Any other isvirtual value marks the zero member: edit is hidden, the phone line
            // becomes a padded "Member No. 0" badge, the charge and cost entries are hidden, and
            // the income line says all earnings were returned to the merchant.
            mEdit.setVisibility(View.GONE);
            mPhone.setText("0号会员");
            mPhone.setBackgroundResource(R.drawable.shape_vip_0);
            mPhone.setPadding(12,2,12,2);
            mCostView.setVisibility(View.GONE);
            mChargeView.setVisibility(View.GONE);
            mInComeTime.setText("收益均已返还商家");
        }
    }

    /**
     * xUtils binds these view ids to this method, so the method may be private.
     */
    @Event({R.id.headView_back, R.id.vipDetails_charge, R.id.vipDetails_cost
            , R.id.vipDetails_income, R.id.headView_edit, R.id.item_netWrong_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            // Charge, cost and income all open Activity_VipCharge with the current entity; the
            // "type" extra 0, 1 or 2 selects which of the three it is.
            case R.id.vipDetails_charge:
                Intent i = new Intent(context, Activity_VipCharge.class);
                i.putExtra("data", vipsEntity);
                i.putExtra("type", 0);
                startActivity(i);
                break;
            case R.id.vipDetails_cost:
                Intent j = new Intent(context, Activity_VipCharge.class);
                j.putExtra("data", vipsEntity);
                j.putExtra("type", 1);
                startActivity(j);
                break;
            case R.id.vipDetails_income:
                Intent k = new Intent(context, Activity_VipCharge.class);
                k.putExtra("data", vipsEntity);
                k.putExtra("type", 2);
                startActivity(k);
                break;
            // Edit opens Activity_VipInput with the current entity and type 1. Afterwards a
            // "vipDetails" broadcast to mReceiver either reloads this screen or closes it.
            case R.id.headView_edit:
                Intent h = new Intent(context, Activity_VipInput.class);
                h.putExtra("data", vipsEntity);
                h.putExtra("type", 1);
                startActivity(h);
                break;
            // Retry after a failed first load; isFirst is still true, so the loading and error
            // views reset.
            case R.id.item_netWrong_sure:
                getData();
                break;
        }
    }

    // type 0 reloads the details; any other type closes the screen and notifies "manager"
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("vipDetails")) {
                // A missing "type" extra reads as 0, so a bare "vipDetails" broadcast only reloads
                // the details.
                int type = intent.getIntExtra("type", 0);
                if (type == 0) {
                    getData();
                } else {
                    Intent i = new Intent("manager");
                    sendBroadcast(i);
                    finish();
                }
            }
        }
    };

    /**
     * Unregisters the receiver from initViews; without this the registration would outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * True until the first successful reply arrives while isFinish is true; getData and onError
     * read it to choose full-screen views or a toast.
     */
    Boolean isFirst = true;
    /**
     * Starts true and is set true again in onFinished. mHandler shows the loading view only when
     * it is false.
     */
    boolean isFinish = true;
    // Shows the loading view if the request is still running after the delay
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });

    /**
     * Plays the shared-element exit transition, if any, after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityCompat.finishAfterTransition(this);
    }
}
