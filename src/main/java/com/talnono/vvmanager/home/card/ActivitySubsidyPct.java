/*
 * Shows and saves a whole-number subsidy percentage, picked on a ruler wheel, for the signed-in
 * user. onCreate makes sure MyApplication.user is loaded before initViews reads the saved value
 * from it. initViews sets both the wheel position and the text view from that value, and the wheel
 * listener keeps the text in step as the user scrolls. On save, setting() posts the text view's
 * content, not the wheel value. A successful reply updates the cached user and returns the value
 * to the caller with result code 33.
 */
package com.talnono.vvmanager.home.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.GetUserInfo;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.RulerWheel_calculator;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_subsidypct)
public class ActivitySubsidyPct extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSave;
    @ViewInject(R.id.item_loading)
    private View mLoaing;


    @ViewInject(R.id.mRuler)
    private RulerWheel_calculator mRuler;
    @ViewInject(R.id.mTv)
    private TextView mTv;
    /**
     * Pattern "#0" prints no fraction digits, so a saved value such as "12.6" is rounded
     * (half-even by default) to "13" before being parsed as an int.
     */
    DecimalFormat df = new DecimalFormat("#0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initViews dereferences MyApplication.user, so when no user is cached it runs only after
        // GetUserInfo succeeds; on failure the app exits instead of showing the screen.
        if (MyApplication.user == null) {
            GetUserInfo.getUserInfo(context, true, new GetUserInfo.User() {
                @Override
                public void success() {
                    initViews();
                }

                @Override
                public void fail() {
                    MyApplication.exit(context);
                }
            });
        } else {
            initViews();
        }
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("借卡优惠");
        mSave.setText("保存");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The wheel is given the screen density taken from the default display.
        mRuler.setDes(dm.density);
        mRuler.setScrollingListener(new RulerWheel_calculator.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(RulerWheel_calculator wheel) {
            }

            @Override
            public void onScrollingFinished(RulerWheel_calculator wheel) {
            }

            @Override
            public void onChanged(RulerWheel_calculator wheel, int oldValue, int newValue) {
                // The shown value never drops below 1, because any wheel value under 1 is
                // displayed as 1; this text is what setting() sends to the server.
                if (newValue < 1) {
                    mTv.setText("1");
                } else {
                    mTv.setText("" + newValue);
                }
            }
        });
        // The saved percentage is text and must parse as a number here, or Double.parseDouble
        // throws NumberFormatException while the screen is built.
        String percent = MyApplication.user.getSubsidypct();
        Log.e("------", "------p-" + percent);
        if (!TextUtils.isEmpty(percent)) {
            int p = Integer.parseInt(df.format(Double.parseDouble(percent)));
            // For a positive saved value the wheel sits one step above the shown number, e.g.
            // saved "13" gives wheel 14 and text "13".
            if (p > 0) {
                mRuler.setCurrentValue(p + 1);
                mTv.setText("" + p);
            } else {
                // A zero or negative saved value is lifted so the text shows p + 1, e.g. saved "0"
                // gives wheel 2 and text "1".
                mRuler.setCurrentValue(p + 2);
                mTv.setText("" + (p + 1));
            }
        } else {
            //没有保存的值时从最小值开始
            int p = 1;
            // With nothing saved, p = 1 follows the positive-value path: the wheel is set to 2 and
            // the text to "1".
            mRuler.setCurrentValue(p + 1);
            mTv.setText("" + p);
        }
    }

    @Event({R.id.item_buttom_sure, R.id.headView_back})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_buttom_sure:
                //保存到后台并关闭页面
                setting();
                break;
        }
    }


    /**
     * Clearing and disabling the save button blocks a second request while one is pending;
     * endLoading restores it and is called from the request's onFinished.
     */
    public void startLoading() {
        mSave.setText("");
        mSave.setEnabled(false);
        mLoaing.setVisibility(View.VISIBLE);
        mLoaing.startAnimation(mRoating);
    }

    public void endLoading() {
        mSave.setText("保存");
        mSave.setEnabled(true);
        mLoaing.clearAnimation();
        mLoaing.setVisibility(View.GONE);
    }

    private void setting() {
        load.startLoading(false);
        startLoading();
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_vip&a=SetSubsidypct");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("subsidypct", mTv.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The cached user gets the new value too, so reopening this screen starts from
                    // what was just saved; the caller receives it in the "percent" extra with
                    // result code 33.
                    if (object.getBoolean("success")) {
                        //返回效果
                        Intent intent = new Intent();
                        intent.putExtra("percent", mTv.getText().toString());
                        MyApplication.user.setSubsidypct(mTv.getText().toString());
                        setResult(33, intent);
                        finish();
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } else {
                        String content = object.getString("content");
                        // Only these three server messages lead to the re-login dialog and app
                        // exit; any other message is shown as a toast and the screen stays open.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            //退出到首页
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
            public void onError(Throwable throwable, boolean b) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after both onSuccess and onError, so the loading state is always
                // reset, even after finish() has been called.
                load.stopLoading();
                endLoading();
            }
        });
    }

}
