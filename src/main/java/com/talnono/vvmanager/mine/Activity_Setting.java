/*
 * Shows the settings screen: the current cache size with a clear option, a switch for the user's
 * notice flag that is synced to the server, a link to the About screen and a logout button.
 * Switching the toggle calls setting, which posts the new value with the user's token and writes
 * the outcome into MyApplication.user, setting the flag back when the server refuses or the
 * request fails. Clearing the cache and logging out each go through a bottom popup that dims the
 * window while open; each popup is built once on first use from the same layout and then reused.
 */
package com.talnono.vvmanager.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.DataCleanManager;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.MyPopupwindow;
import com.zcw.togglebutton.MyToggleButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 设置
 */
@ContentView(R.layout.activity_setting)
public class Activity_Setting extends ActivityBase implements View.OnClickListener {
    @ViewInject(R.id.item_buttom_sure)
    private Button mLoginOut;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;


    @ViewInject(R.id.setting_clearTv)
    private TextView mClearTv;
    @ViewInject(R.id.mToggle)
    private MyToggleButton mToggle;
    private MyPopupwindow mPop;
    private TextView mPopSure;
    /**
     * Screen metrics filled in by initViews; nothing else in this class reads them.
     */
    DisplayMetrics dm;
    @ViewInject(R.id.main)
    private View mMain;
    @ViewInject(R.id.mains)
    private View mMains;
    private MyPopupwindow mCachePop;
    private TextView mCacheSure;
    @ViewInject(R.id.bg)
    private ImageView mBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("设置");
        mLoginOut.setText("退出登录");

        dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // getTotalCacheSize may throw; the stack trace is printed and the label keeps its layout
        // text.
        try {
            String totalCacheSize = DataCleanManager.getTotalCacheSize(context);
            mClearTv.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置开启时候的按钮颜色
        mToggle.setOnColor("#FEEA00");
        // The stored flag is the string "1" for on; any other value, including null, shows the
        // switch as off.
        if(TextUtils.equals("1",MyApplication.user.getMnotice())){
            mToggle.toggleOn();
        }else {
            mToggle.toggleOff();
        }
        // Both directions go through setting; the switch itself stays where the user put it
        // whatever the server answers.
        mToggle.setOnToggleChanged(new MyToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                  setting(true);
                } else {
                  setting(false);
                }
            }
        });

    }

    /**
     * Sends the requested notice state and updates the cached user from the outcome. On success
     * the stored flag becomes the requested value, e.g. turning on stores "1". On a refusal or a
     * network error it is set to the opposite value, the state before the toggle, e.g. "0" after a
     * failed attempt to turn on. The loading overlay started here is stopped in onFinished, which
     * xUtils calls after success, error or cancel.
     */
    private void setting(final boolean isNotice) {
        load.startLoading(true);
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_center&a=IsMnotice");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("isnotice",isNotice?"1":"0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getBoolean("success")){
                        MyApplication.user.setMnotice(isNotice?"1":"0");
                    }else {
                        MyApplication.user.setMnotice(isNotice?"0":"1");
                        String content = object.getString("content");
                        // These three server messages mean the session is no longer valid, so
                        // instead of a toast the user gets a single-button dialog whose confirm
                        // logs out through MyApplication.exit.
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                || TextUtils.equals(getResources().getString(R.string.lock),content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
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
                    // A reply that cannot be parsed only prints the stack trace; no toast or
                    // dialog is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.user.setMnotice(isNotice?"0":"1");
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

    /**
     * The xUtils annotation binds these four view ids to this method, so they need no listeners of
     * their own.
     */
    @Event({R.id.headView_back, R.id.setting_clear, R.id.setting_about, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.setting_clear:
                showClearPop();
                break;
            case R.id.setting_about:
                Intent iAbout = new Intent(context, Activity_SettingAbout.class);
                startActivity(iAbout);
                break;
            case R.id.item_buttom_sure:
                showPop();
                break;
        }
    }

    /**
     * Lazily builds the cache confirmation popup from pop_stop, hiding tip1 and using tip2 for the
     * question. Its confirm button is routed to this activity's onClick, which tells it apart by
     * comparing against mCacheSure, while cancel just dismisses the popup.
     */
    private void showClearPop() {
        if (mCachePop == null) {
            View mViews = LayoutInflater.from(context).inflate(R.layout.pop_stop, null);
            mCachePop = new MyPopupwindow(context, mViews);
            mCacheSure = (TextView) mViews.findViewById(R.id.pop_stop);
            mViews.findViewById(R.id.tip1).setVisibility(View.GONE);
            ((TextView) mViews.findViewById(R.id.tip2)).setText("确认清除当前缓存？");
            mCacheSure.setText("确定");
            mCacheSure.setOnClickListener(this);
            mViews.findViewById(R.id.popm_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCachePop.dismiss();
                }
            });
            // Restoring full opacity on dismiss covers every way the popup closes, including
            // cancel and the confirm path in onClick.
            mCachePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(Activity_Setting.this, 1f);
                }
            });
        }
        // Dims to half opacity on every show, because the dismiss listener resets it each time the
        // popup closes.
        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
        mCachePop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same lazy build as showClearPop, but for logout: tip2 is hidden, the question goes in tip1,
     * and confirm calls MyApplication.exit directly instead of going through onClick.
     */
    private void showPop() {
        if (mPop == null) {
            View mViews = LayoutInflater.from(context).inflate(R.layout.pop_stop, null);
            mPop = new MyPopupwindow(context, mViews);
            TextView tv = (TextView) mViews.findViewById(R.id.tip1);
            mPopSure = (TextView) mViews.findViewById(R.id.pop_stop);
            mViews.findViewById(R.id.tip2).setVisibility(View.GONE);
            mViews.findViewById(R.id.popm_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
            tv.setText("确定退出当前账户？");
            mPopSure.setText("确认");
            mPopSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.exit(context);
                }
            });
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(Activity_Setting.this, 1f);
                }
            });
        }
        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
        mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Handles only the cache popup's confirm button; any other view passed here is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == mCacheSure) {
            mCachePop.dismiss();
            // Clears first, then reads the size again so the label shows what remains after
            // clearing.
            DataCleanManager.clearAllCache(context);
            MyTost.showBigToast(context, "清除缓存成功", 50, 1);
            try {
                String totalCacheSize = DataCleanManager.getTotalCacheSize(context);
                mClearTv.setText(totalCacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
