/*
 * Shows one pending consumption record passed in the launching Intent and lets the merchant
 * confirm payment receipt for it. onCreate binds the views and calls initViews, which reads the
 * "data" record and the optional "other" card-owner info from the Intent extras and fills the text
 * and avatar views. Tapping the confirm button posts the record's tid with the user's token.
 * loading() blocks the button while the request runs, and onFinished restores it through
 * endLoading(). On success the server's updated record opens Activity_TradeRecordResult and this
 * screen finishes; on failure a token or account error forces logout and any other message is
 * shown as a toast.
 */
package com.talnono.vvmanager.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
 * 功能表述:交易记录详情
 */
@ContentView(R.layout.activity_traderecord_details)
public class Activity_TradeRecordDetails extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    /**
     * Holds this activity so the anonymous HTTP callback and the dialog can use it as their
     * Context.
     */
    private Context context;
    @ViewInject(R.id.details_headTip)
    private TextView mHeadTip;//交易状态
    @ViewInject(R.id.details_name)
    private TextView mName;
    @ViewInject(R.id.details_money)
    private TextView mMoney;//交易金额
    @ViewInject(R.id.details_allMoney)
    private TextView mAllMoney;//原价
    @ViewInject(R.id.details_icon)
    private ImageView mIcon;//头像
    @ViewInject(R.id.details_subsidypctTv)
    private TextView mSubSide;//优惠
    @ViewInject(R.id.details_cardName)
    private TextView mCardName;
    @ViewInject(R.id.item_text_tv)
    private TextView mSure;//确定
    @ViewInject(R.id.details_payMoney)
    private TextView mActualPayMoney;//实付
    @ViewInject(R.id.item_text_loading)
    private View mLoaing;
    @ViewInject(R.id.details_payType)
    private TextView mPayType;
    @ViewInject(R.id.details_time)
    private TextView mPayTime;
    @ViewInject(R.id.details_cardProfit)
    private TextView mCardProfit;//持卡人收益
    @ViewInject(R.id.details_servicesTv)
    private TextView mServices;
    @ViewInject(R.id.details_cardLogo)
    private ImageView mCardLogo;
    @ViewInject(R.id.details_otherView)
    private View mOtherView;

    /**
     * Record shown on this screen, read from the "data" extra; its tid is the value the confirm
     * request sends.
     */
    CostRecrordEntity.RecrordEntity recrordEntity;
    /**
     * Card-owner details from the "other" extra. Null hides the card section, and a successful
     * confirm may replace it with the server's copy before it is forwarded.
     */
    Other other = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler, so it must run before initViews
        // touches any view.
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        // Registers the activity with MyApplication's temporary list; onDestroy removes it, so the
        // two calls stay paired.
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);

        mTitle.setText("消费详情");
        mSure.setText("确认收款");
        // The button starts enabled; loading() disables it and endLoading() enables it again
        // around the confirm request.
        mSure.setEnabled(true);

        // Every line below dereferences recrordEntity, so the caller must always supply the "data"
        // extra; "other" may be absent.
        recrordEntity = (CostRecrordEntity.RecrordEntity) getIntent().getSerializableExtra("data");
        other = (Other) getIntent().getSerializableExtra("other");
        mHeadTip.setText(recrordEntity.getStatusname());
        mName.setText(recrordEntity.getVname());
        // The header amount shows apayment without a unit, while the actual-paid row below shows
        // the same value with 元 appended.
        mMoney.setText(recrordEntity.getApayment());
        mAllMoney.setText(recrordEntity.getMoney() + "元");
        // An empty subsidypct leaves the value blank; otherwise it must be a numeric string, which
        // is formatted with MyApplication.df3 before a "%" is appended.
        if (!TextUtils.isEmpty(recrordEntity.getSubsidypct()))
            mSubSide.setText(MyApplication.df3.format(Double.parseDouble(recrordEntity.getSubsidypct())) + "%");
        mActualPayMoney.setText(recrordEntity.getApayment() + "元");
        mPayType.setText(recrordEntity.getPaytype());
        mPayTime.setText(recrordEntity.getTtime());

        // The avatar is chosen from icon. Empty or the literal "null" gives profile_1_140, a value
        // longer than five characters is loaded as an image URL by xUtils, and a shorter value is
        // parsed as an integer. Here 2 to 6 pick the matching drawable and any other number falls
        // back to profile_1_140; for example, icon "3" selects profile_3_140.
        if (TextUtils.isEmpty(recrordEntity.getIcon()) || TextUtils.equals("null", recrordEntity.getIcon())) {
            mIcon.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
        } else {
            if (recrordEntity.getIcon().length() > 5) {
                x.image().bind(mIcon, recrordEntity.getIcon(), MyApplication.imageOptions);
            } else {
                switch (Integer.parseInt(recrordEntity.getIcon())) {
                    case 2:
                        mIcon.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                        break;
                    case 3:
                        mIcon.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                        break;
                    case 4:
                        mIcon.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                        break;
                    case 5:
                        mIcon.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                        break;
                    case 6:
                        mIcon.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                        break;
                    default:
                        mIcon.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                        break;
                }
            }
        }

        // Without card-owner info the whole card section is hidden and none of its views are
        // filled.
        if (other == null) {
            mOtherView.setVisibility(View.GONE);
        } else {
            // The card logo follows the same rules as the buyer avatar, using the _72 drawables;
            // for example, photograph "5" selects profile_5_72.
            if (TextUtils.isEmpty(other.getPhotograph()) || TextUtils.equals("null", other.getPhotograph())) {
                mCardLogo.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
            } else {
                if (other.getPhotograph().length() > 5) {
                    x.image().bind(mCardLogo, other.getPhotograph(), MyApplication.imageOptions);
                } else {
                    switch (Integer.parseInt(other.getPhotograph())) {
                        case 2:
                            mCardLogo.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_72)));
                            break;
                        case 3:
                            mCardLogo.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_72)));
                            break;
                        case 4:
                            mCardLogo.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_72)));
                            break;
                        case 5:
                            mCardLogo.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_72)));
                            break;
                        case 6:
                            mCardLogo.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_72)));
                            break;
                        default:
                            mCardLogo.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                            break;
                    }
                }
            }
            mCardName.setText(other.getVname());
            mCardProfit.setText(other.getOwnerbonus() + "元");
            mServices.setText(other.getServicecharge() + "元");
        }

    }

    /**
     * xUtils routes clicks on the back button, the card-info row and the confirm button to this
     * method.
     */
    @Event(value = {R.id.headView_back, R.id.details_cardInfo, R.id.item_text_tv})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.details_cardInfo:
                // Only the user id is set; Activity_VipDetails receives this otherwise empty
                // VipsEntity as its "data" extra and works from othervipid.
                VipsEntity vipsEntity = new VipsEntity();
                vipsEntity.setVuserid(other.getOthervipid());
                Intent iDetails = new Intent(context, Activity_VipDetails.class);
                iDetails.putExtra("data", vipsEntity);
                startActivity(iDetails);
                break;
            case R.id.item_text_tv:
                CostSures(recrordEntity);
                break;
            default:

                break;
        }
    }

    /**
     * Swaps the button text for a spinning loader and disables the button, so a second tap cannot
     * send another confirm while one is pending.
     */
    public void loading() {
        mLoaing.setVisibility(View.VISIBLE);
        mLoaing.startAnimation(mRoating);
        mSure.setText("");
        mSure.setEnabled(false);
        load.startLoading(false);
    }

    /**
     * Reverses loading(). It is called from onFinished, which xUtils invokes after success, error
     * or cancellation, so the button comes back on every outcome.
     */
    public void endLoading() {
        mLoaing.clearAnimation();
        mLoaing.setVisibility(View.GONE);
        mSure.setText("确认收款");
        mSure.setEnabled(true);
        load.stopLoading();
    }

    /**
     * Sends the record's tid together with the logged-in user's token as POST body parameters. The
     * parameter shadows the field of the same name, and the click handler passes that field.
     */
    private void CostSures(final CostRecrordEntity.RecrordEntity recrordEntity) {
        loading();
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_record&a=ComSure");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", recrordEntity.getTid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-----------", "--------确认收款=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The response carries a boolean "success". When it is true, "content" is a
                    // JSON string whose "info" holds the updated record and whose optional "other"
                    // holds card-owner info.
                    if (object.getBoolean("success")) {
                        JSONObject object1 = new JSONObject(object.getString("content"));
                        CostRecrordEntity.RecrordEntity re = new Gson().fromJson(object1.getString("info"),CostRecrordEntity.RecrordEntity.class);
                        // The returned record takes its vname from the local record before it is
                        // passed to the result screen.
                        re.setVname(recrordEntity.getVname());
                        String string = object1.optString("other");
                        // The field is replaced only when the server sent "other"; otherwise the
                        // card info that came with the Intent is forwarded unchanged.
                        if(!TextUtils.isEmpty(string)) other = new Gson().fromJson(string,Other.class);
                        Intent iDetals2 = new Intent(context,Activity_TradeRecordResult.class);
                        iDetals2.putExtra("data",re);
                        if(other!=null) iDetals2.putExtra("other",other);
                        startActivity(iDetals2);
                        overridePendingTransition(R.anim.push_bottom_in,R.anim.zoomout);
                        // Finishing here means going back from the result screen does not return
                        // to this already-confirmed record.
                        finish();
                    } else {
                        String content = object.getString("content");
                        // Content equal to any of the three string resources noExistToken, lock or
                        // userNoExist is treated as a lost session, and the dialog's confirm calls
                        // MyApplication.exit. Any other content is shown as a centered toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed is only logged; onFinished still runs and
                    // restores the button.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure shows the generic netWrong message; onFinished then
                // re-enables the button.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                endLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the activity from MyApplication's temporary list, pairing with the registration
        // in initViews.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
