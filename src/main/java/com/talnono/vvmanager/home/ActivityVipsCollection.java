/*
 * Collects a payment from a member: the member record arrives in the launching intent under
 * "data", and its avatar, level badge, name, balance and discount are shown. The cashier types a
 * total and can optionally enter a non-member portion. Both text watchers and the checkbox toggle
 * lead to checks(), which recomputes what the customer pays and enables the confirm button only
 * when the input is valid and the member's share fits the wallet balance. The confirm button calls
 * pays(), which posts the amounts to the server between start() and end(). On success it opens
 * ActivityVipsResult with the record the server returns. The screen joins MyApplication's
 * temporary activity list on creation and leaves it on destroy.
 */
package com.talnono.vvmanager.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.DinTextView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vip_collection)
public class ActivityVipsCollection extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.vip_img)
    private ImageView mHeadImg;
    @ViewInject(R.id.vip_vips)
    private TextView mVips;
    @ViewInject(R.id.vip_name)
    private TextView mName;
    @ViewInject(R.id.vip_money)
    private TextView mMoney;
    @ViewInject(R.id.vip_collection_discount)
    private DinTextView mDiscount;
    @ViewInject(R.id.vip_collection_et_cost)
    private EditText mEtCost;
    @ViewInject(R.id.vip_collection_et_unJoin)
    private EditText mEtUnJoin;
    @ViewInject(R.id.vip_collection_userPays)
    private DinTextView mUserPays;
    @ViewInject(R.id.item_buttom_sure)
    private TextView mSure;
    @ViewInject(R.id.vip_collection_checkImg)
    private ImageView mChckImg;
    /**
     * Member record read from the intent; checks() reads its discount and balance, and pays()
     * sends its id and card id.
     */
    VipsEntity v;//选中的数据
    /**
     * True while the non-member field is shown; it decides whether checks() reads that field and
     * whether pays() sends its text or "0".
     */
    boolean isCheck = false;//非会员金额是否被选中
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("会员收款");
        // Starts disabled; checks() enables it once a valid amount has been entered.
        mSure.setEnabled(false);
        v = (VipsEntity) getIntent().getSerializableExtra("data");
        // Without a record the main content is hidden and the watchers are never attached, so no
        // amount can be computed or sent.
        if (v == null) {
            mMains.setVisibility(View.GONE);
            MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
        } else {
            // Icons longer than ten characters are loaded as remote images. Shorter ones must
            // parse as an integer: 1 to 6 select a bundled avatar that is made circular, and any
            // other number leaves the view as it is.
            if (v.getIcon().length() > 10) {
                x.image().bind(mHeadImg, v.getIcon(), MyApplication.imageOptions);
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
            // vstyle must parse as an integer; 1 to 7 choose the badge background and text color,
            // and other values keep the layout defaults.
            switch (Integer.parseInt(v.getVstyle())) {
                case 1:
                    mVips.setTextColor(ContextCompat.getColor(context, R.color.colorMenu_select));
                    mVips.setBackgroundResource(R.drawable.shape_vip_normal);
                    break;
                case 2:
                    mVips.setBackgroundResource(R.drawable.shape_vip_2);
                    mVips.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    break;
                case 3:
                    mVips.setBackgroundResource(R.drawable.shape_vip_3);
                    mVips.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    break;
                case 4:
                    mVips.setBackgroundResource(R.drawable.shape_vip_4);
                    mVips.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    break;
                case 5:
                    mVips.setBackgroundResource(R.drawable.shape_vip_5);
                    mVips.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    break;
                case 6:
                    mVips.setBackgroundResource(R.drawable.shape_vip_66);
                    mVips.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    break;
                case 7:
                    mVips.setBackgroundResource(R.drawable.shape_vip_77);
                    mVips.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    break;
            }
            mVips.setText(v.getLevelname());
            mName.setText(v.getVname());
            mMoney.setText(v.getWbalance());
            mDiscount.setText(v.getVdiscount());
            mUserPays.setText("0.00");

            mEtCost.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the total resets the shown payment to 0.00 here, because checks()
                    // would only disable the button and leave the last figure on screen.
                    if (TextUtils.isEmpty(s.toString())) {
                        mSure.setEnabled(false);
                        mUserPays.setText("0.00");
                    } else {
                        checks();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mEtUnJoin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Edits to the non-member field are ignored until the checkbox is on.
                    if (isCheck) {
                        checks();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

    }

    /**
     * 检查输入框
     */
    private void checks() {
        // Recomputes the customer's payment from the current fields and sets the confirm button,
        // enabling it only for a positive total whose member share is within the wallet balance.
        if (TextUtils.isEmpty(mEtCost.getText().toString())) {
            mSure.setEnabled(false);
        } else {
            double allMoney;
            try {
                // The typed total is parsed, formatted through MyApplication.df and parsed again,
                // so all later math uses the formatted value; text that is not a number, such as a
                // lone ".", disables the button and returns.
                allMoney = Double.parseDouble(MyApplication.df.format(Double.parseDouble(mEtCost.getText().toString())));
            } catch (NumberFormatException e) {
                mSure.setEnabled(false);
                return;
            }
            // vdiscount and wbalance are expected to be numeric strings; they are parsed here
            // without a catch.
            double discount = Double.parseDouble(v.getVdiscount());
            double balance = Double.parseDouble(v.getWbalance());
            if (allMoney <= 0) {
                mSure.setEnabled(false);
            } else {
                //消费金额改变或者非会员金额改变都能触发
                if (isCheck) {
                    if (TextUtils.isEmpty(mEtUnJoin.getText().toString())) {
                        // While the non-member field is empty, the preview still shows the fully
                        // discounted total, but the button stays disabled until an amount is
                        // entered.
                        double uPays = Double.parseDouble(MyApplication.df.format(allMoney * discount * 0.1));
                        mUserPays.setText(MyApplication.df.format(uPays));
                        mSure.setEnabled(false);
                    } else {
                        double uJoin;
                        try {
                            // Parsed and formatted like the total; text that is not a number
                            // disables the button.
                            uJoin = Double.parseDouble(MyApplication.df.format(Double.parseDouble(mEtUnJoin.getText().toString())));
                        } catch (NumberFormatException e) {
                            mSure.setEnabled(false);
                            return;
                        }
                        // 非会员金额必须大于0 且不能大于总额
                        if (uJoin <= 0 || uJoin > allMoney) {
                            mSure.setEnabled(false);
                        } else {
                            // Only the member share is discounted, with the discount expressed in
                            // tenths: total 100, non-member 20 and discount 8.5 give
                            // (100-20)*8.5*0.1 = 68 from the wallet, and 88 is shown as the
                            // customer's payment.
                            double usPays = Double.parseDouble(MyApplication.df.format((allMoney - uJoin) * discount * 0.1));
                            mUserPays.setText(MyApplication.df.format(usPays + uJoin));
                            //会员支付大于钱包余额
                            if (usPays > balance) {
                                mSure.setEnabled(false);
                            } else {
                                mSure.setEnabled(true);
                            }
                        }
                    }
                } else {
                    // Without a non-member part the whole total is discounted: 100 at discount 8.5
                    // gives 85, and the button is enabled when the balance covers it, so a balance
                    // of exactly 85 passes.
                    double pays = Double.parseDouble(MyApplication.df.format(allMoney * discount * 0.1));
                    mUserPays.setText(MyApplication.df.format(pays));
                    if (balance < pays) {
                        mSure.setEnabled(false);
                    } else {
                        mSure.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * xUtils routes clicks on these four view ids to this method.
     */
    @Event({R.id.headView_back, R.id.vip_content, R.id.vip_collection_check, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.vip_content:
                finish();
                // Closes the screen with a custom transition instead of the back handling used by
                // the header button.
                overridePendingTransition(R.anim.anim_slide_activity_open_enter, R.anim.zoomout);
                break;
            case R.id.vip_collection_check:
                // Turning the option off hides the non-member field but keeps its text; pays()
                // sends "0" in this state.
                if (isCheck) {
                    isCheck = false;
                    mEtUnJoin.setVisibility(View.GONE);
                    mChckImg.setImageLevel(0);
                } else {
                    isCheck = true;
                    mEtUnJoin.setVisibility(View.VISIBLE);
                    mChckImg.setImageLevel(1);
                    // isCheck is set before the field is cleared, so the watcher runs checks() on
                    // the empty text; the explicit checks() below covers both directions.
                    mEtUnJoin.setText("");
                }
                checks();
                break;
            case R.id.item_buttom_sure:
                pays();
                break;
        }
    }

    /**
     * 向服务器发送收款数据
     */
    private void pays() {
        // Disables the button and shows the spinner while the request runs; end() undoes this from
        // onFinished.
        start();
        RequestParams params = new RequestParams("https://invv.example/api.php?op=shop_vip&a=ColleceMoney");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("vuserid", v.getId());
        params.addBodyParameter("cardid", v.getCardid());
        // The raw typed text is sent, not the value formatted by checks().
        params.addBodyParameter("money", mEtCost.getText().toString());
        if (isCheck) {
            params.addBodyParameter("uninvolved", mEtUnJoin.getText().toString());
        } else {
            params.addBodyParameter("uninvolved", "0");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // "success" and "content" must be present; otherwise the JSONException is only
                    // printed, and onFinished still resets the button.
                    if (object.getBoolean("success")) {
                        Gson gson = new Gson();
                        // On success "content" holds the updated member record, which is passed on
                        // under the same "data" key the result screen reads.
                        VipsEntity vipsEntity = gson.fromJson(object.getString("content"), VipsEntity.class);
                        Intent iR = new Intent(context, ActivityVipsResult.class);
                        iR.putExtra("data", vipsEntity);
                        startActivity(iR);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                    } else {
                        // The message is compared with three string resources; a match opens a
                        // single-button dialog whose confirm calls MyApplication.exit, and any
                        // other message is shown as a toast.
                        String content = object.getString("content");
                        //token失效、账号锁定或用户不存在时提示重新登录
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showBigToast(context, object.getString("content"), 50, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport error shows the generic network message.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancellation, so the loading state
                // ends on every path.
                end();
            }
        });
    }

    /**
     * 启动等待
     */
    public void start() {
        // Clears the button label and shows the spinning loading view in its place.
        load.startLoading(false);
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(MyApplication.mRoate);
    }

    /**
     * 结束等待
     */
    public void end() {
        // Restores the label and re-enables the button without re-running checks().
        load.stopLoading();
        mSure.setText("确认收款");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Leaves the temporary activity list that initViews joined.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
