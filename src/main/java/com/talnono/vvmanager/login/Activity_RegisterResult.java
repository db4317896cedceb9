/*
 * Final registration screen: on creation it posts the received token to the auto-login endpoint,
 * and on success parses the response's content field into the User held in MyApplication.user. A
 * failure response, unparsable JSON or a network error shows a toast and sends the user to
 * Activity_Login, clearing the temporary activity stack. A toggle shows or hides a hidden section,
 * skip opens Activity_Menu and clears the stack, and the setting button opens Activity_SafeSetting
 * with the register-features type.
 */
package com.talnono.vvmanager.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnono.vvmanager.Activity_Menu;
import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.User;
import com.talnono.vvmanager.mine.Activity_SafeSetting;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.google.gson.Gson;
import com.zcw.togglebutton.MyToggleButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册完成界面
 */
@ContentView(R.layout.activity_registerresult)
public class Activity_RegisterResult extends ActivityBase {

    @ViewInject(R.id.safe_hiddeView)
    private View mHiddenView;
    @ViewInject(R.id.mToggle)
    private MyToggleButton myToggleButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        MyApplication.addTempAty(this);
        initViews();
        // Token supplied by whichever screen started this one.
        Intent intent=getIntent();
        login(intent.getStringExtra("token"));
    }

    private void login(String token){
        RequestParams params = new RequestParams("https://shop-backend.example/api.php?op=shop_login&a=AutoLogin");
        params.addBodyParameter("token",token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object= new JSONObject(result);
                    // A response without a boolean success field throws JSONException and also
                    // ends in toLogin.
                    if(object.getBoolean("success")){
                        // Only this path stores the user; the screen stays open for the skip or
                        // setting buttons.
                        MyApplication.user=new Gson().fromJson(object.getString("content"), User.class);
                    }else{
                        // On failure the content field carries the message text shown to the user.
                        MyTost.showCenterToast(context, object.getString("content"), 50);
                        toLogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toLogin();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                toLogin();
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
     * 自动登录失败：回到登录界面重新登录
     */
    private void toLogin() {
        startActivity(new Intent(context, Activity_Login.class));
        // The login screen is started first, then the temporary screens are cleared behind it.
        MyApplication.clearTempAty();
    }

    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorDark);
        MyApplication.addTempAty(this);
        myToggleButton.setOnToggleChanged(new MyToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    mHiddenView.setVisibility(View.VISIBLE);
                }else{
                    mHiddenView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event({R.id.registerResult_setting, R.id.result_skip})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.result_skip:
                Intent iMenu = new Intent(context, Activity_Menu.class);
                startActivity(iMenu);
                // Applied right after startActivity, where overridePendingTransition takes effect
                // for this transition.
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                MyApplication.clearTempAty();
                break;
            case R.id.registerResult_setting:
                Intent i = new Intent(context, Activity_SafeSetting.class);
                // Unlike skip, this leaves the temporary stack intact, so back returns to this
                // screen.
                i.putExtra("type", MyApplication.SETTING_REGISTERFETURES);
                startActivity(i);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Undoes the addTempAty registration made on creation.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
