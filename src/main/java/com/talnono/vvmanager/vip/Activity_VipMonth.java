/*
 * Fetches this month's estimated profit share once, on creation, and shows it. The total goes into
 * the large figure, and each entry of items becomes one inflated row with its type text and an
 * image loaded from its pics address. The reply's content is itself a JSON string and is parsed a
 * second time. A session the server rejects leads to a dialog that exits the app; other failures
 * show a toast, with no retry.
 */
package com.talnono.vvmanager.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.Urls;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.DinTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * This month's estimated profit share: the total and the consumption items it comes from
 * (name and icon).
 */
@ContentView(R.layout.activity_vipmonth)
public class Activity_VipMonth extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.vipMonth_money)
    private DinTextView mMoney;
    @ViewInject(R.id.vipMonth_items)
    private LinearLayout mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout and fills the injected fields; nothing may touch them before this.
        x.view().inject(this);
        // Same status-bar setup as the settlement screen: transparent with dark icons on API 23+,
        // colorDark below that.
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("本月预算分润");
        getData();
    }

    private void getData() {
        // Stays up until onFinished, whatever the outcome.
        load.startLoading(true);
        RequestParams params = new RequestParams(Urls.MOTHPROFIT);
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // content arrives as a string, so it is parsed again to reach money and
                        // items.
                        JSONObject content = new JSONObject(object.getString("content"));
                        mMoney.setText(content.getString("money"));
                        JSONArray items = content.getJSONArray("items");
                        // Clearing first keeps a second load from adding duplicate rows.
                        mItems.removeAllViews();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // Inflated without attaching, so the row gets mItems' layout params
                            // and is then added by hand; three items give three rows, in reply
                            // order.
                            View row = LayoutInflater.from(context).inflate(R.layout.item_vipmonth, mItems, false);
                            ((TextView) row.findViewById(R.id.item_vipMonth_type)).setText(item.getString("type"));
                            // xUtils loads the image in the background and sets it when it
                            // arrives.
                            x.image().bind((ImageView) row.findViewById(R.id.item_vipMonth_img), item.getString("pics"));
                            mItems.addView(row);
                        }
                    } else {
                        String content = object.getString("content");
                        // Any of these three messages means the session is no longer valid.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, content, 50);
                        }
                    }
                } catch (JSONException e) {
                    // A missing field stops the loop where it is, and rows added earlier stay;
                    // failing on the second of three items leaves one row.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    @Event({R.id.headView_back})
    private void onClickMethod(View view) {
        // Back is the only click bound on this screen.
        onBackPressed();
    }
}
