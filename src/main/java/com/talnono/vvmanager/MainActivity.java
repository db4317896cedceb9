/*
 * Splash screen that waits two seconds and then decides where the user goes. With no stored token
 * it opens password login. Otherwise it posts the token and a device id to the auto-login endpoint
 * and stores the returned user and permissions in MyApplication's static fields. It then opens the
 * gesture-login screen or the menu, depending on the account's saved gesture settings. Every path
 * ends by starting the next screen and finishing this one, and turns() is the shared way back to
 * password login.
 */
package com.talnono.vvmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talnono.vvmanager.entity.User;
import com.talnono.vvmanager.login.Activity_GesturesLogin;
import com.talnono.vvmanager.login.Activity_Login;
import com.talnono.vvmanager.tools.AllShreP;
import com.talnono.vvmanager.tools.GetUserInfo;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends ActivityBase {
    /**
     * Set in onCreate before the delayed message is sent, so the handler and HTTP callbacks can
     * always use it.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        isDark(true, R.color.colorWhite, R.color.colorDark);
        // The handler ignores msg.what, so this one message, delivered after 2000 ms, is what
        // triggers routing.
        mHandler.sendEmptyMessageDelayed(1, 2000);

    }


    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // An empty token, as written by MyApplication.exit on logout, sends the user straight
            // to password login.
            String token = AllShreP.getToken(context);
            if (TextUtils.isEmpty(token)) {
                turns();
            } else {
                autoLogin(token);
            }
            return false;
        }
    });

    private void autoLogin(String token) {
        // MD5 of the stored phone joined with the pseudo-unique id, so the same phone on the same
        // device yields the same id on every launch.
        String deviceid = MD5.md5(AllShreP.getPhone(context) + GetUserInfo.getUniquePsuedoID());
        Log.e("-------", "--------token=" + deviceid);
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_login&a=AutoLogin");
        params.addBodyParameter("token", token);
        params.addBodyParameter("deviceid", deviceid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------", "-------自动登录=" + result);
                try {
                    JSONObject js = new JSONObject(result);
                    // On success "content" holds the user JSON, otherwise a message string; a
                    // missing "success" key throws and lands in the catch below.
                    if (js.getBoolean("success")) {
                        MyApplication.user = new Gson().fromJson(js.getString("content"), User.class);
                        // Filled here so MyApplication.getPermissionIds can answer lookups for the
                        // rest of the session.
                        MyApplication.permissionEntityList = MyApplication.user.getPermissions();
                        //得到当前用户的账户：用于 存储用户手势密码
                        String gestures = AllShreP.getGesturess(context, MyApplication.user.getAccount());
                        // No saved gesture for this account means no gesture check, so go straight
                        // to the menu.
                        if (TextUtils.isEmpty(gestures)) {
                            Intent i = new Intent(context, Activity_Menu.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            finish();
                        } else {
                            boolean status = AllShreP.getGesturessStatus(context, MyApplication.user.getAccount());
                            // A gesture exists, but only an enabled status forces the gesture
                            // screen; a disabled one falls through to the menu.
                            if (status) {
                                Intent i = new Intent(context, Activity_GesturesLogin.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                                finish();
                            } else {
                                Intent i = new Intent(context, Activity_Menu.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                                finish();
                            }

                        }


                    } else {
                        String msg = js.getString("content");
                        // Only these three server messages show the expired-login toast; any other
                        // failure goes to login silently.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), msg) ||
                                TextUtils.equals(getResources().getString(R.string.lock), msg) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), msg)) {
                            MyTost.showCenterToast(context,"登录已失效，请重新登录",50);
                        }
                        turns();
                    }
                } catch (JSONException e) {
                    // A malformed reply is treated like a failed login rather than leaving the
                    // user on the splash screen.
                    e.printStackTrace();
                    turns();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure also falls back to login, after telling the user.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong),50);
                turns();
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
     * Shared fallback to password login; finish() removes the splash from the back stack so Back
     * cannot return here.
     */
    public void turns() {
        Intent i = new Intent(context, Activity_Login.class);
        startActivity(i);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        finish();
    }
}
