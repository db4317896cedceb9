/*
 * Loads the settlement figures once, on creation, and gates payment on them. getData posts the
 * saved token; on success the Counts parsed from the reply fill four text views and the amount is
 * kept in money, which the pay click passes to Activity_VipPay. A rejected token, a locked account
 * or an unknown user leads to a dialog that exits the app; any other failure shows a toast. The
 * loading dialog from ActivityBase stays up for the whole request.
 */
package com.talnono.vvmanager.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.Counts;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.Urls;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.DinTextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Settlement of member earnings: shows the amount awaiting settlement and the period's figures,
 * and opens the payment screen for that amount. Registered as a temporary activity, so it closes
 * together with the payment screens once payment is done.
 */
@ContentView(R.layout.activity_vipcount)
public class Activity_VipCount extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.vipCount_money)
    private DinTextView mMoney;
    @ViewInject(R.id.vipCount_settlement)
    private TextView mSettlement;
    @ViewInject(R.id.vipCount_ownerBonus)
    private TextView mOwnerBonus;
    @ViewInject(R.id.vipCount_service)
    private TextView mService;
    @ViewInject(R.id.vipCount_pay)
    private Button mPay;
    /**
     * The amount awaiting settlement, as the server sent it; null until loaded.
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the @ContentView layout and fills the @ViewInject fields; the fields are null until
        // this runs, so every use of them must come after it.
        x.view().inject(this);
        // Paired with removeTempAty in onDestroy, so the registry never keeps a destroyed screen.
        MyApplication.addTempAty(this);
        // On API 23+ this gives a transparent bar with dark icons; below that it gives a colorDark
        // bar.
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("结算");
        // Kept off until a positive amount has loaded, so a tap before the reply, or after a
        // failed one, cannot open payment with a null amount.
        mPay.setEnabled(false);
        getData();
    }

    private void getData() {
        // Closed in onFinished, which xUtils calls after success, error or cancel alike.
        load.startLoading(true);
        RequestParams params = new RequestParams(Urls.VIPCUNTS);
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // content is itself a JSON string, which Gson maps onto Counts.
                        Counts counts = MyApplication.gson.fromJson(object.getString("content"), Counts.class);
                        money = counts.getUncaumoney();
                        mMoney.setText(money);
                        mSettlement.setText(counts.getSettlement());
                        mOwnerBonus.setText(counts.getActownerbonus());
                        mService.setText(counts.getServicecharges());
                        // Only a positive amount can be paid.
                        mPay.setEnabled(!TextUtils.isEmpty(money) && Double.parseDouble(money) > 0);
                    } else {
                        String content = object.getString("content");
                        // Any of these three server messages means the session is no longer valid,
                        // so the user must sign in again.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    // Closes the activities registered with MyApplication.
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, content, 50);
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException can only come from reading the reply, before any view is
                    // set, so nothing on screen changes and the button keeps its state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The pay button stays disabled, because only a successful reply enables it.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                load.stopLoading();
            }
        });
    }

    @Event({R.id.headView_back, R.id.vipCount_pay})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.vipCount_pay:
                Intent iPay = new Intent(context, Activity_VipPay.class);
                // The amount string exactly as received; an enabled button means it parsed as a
                // number above zero.
                iPay.putExtra("data", money);
                // 1: settlement of member earnings (Activity_VipPay keeps the value but does not
                // branch on it).
                iPay.putExtra("type", 1);
                startActivity(iPay);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base class runs its own teardown.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
