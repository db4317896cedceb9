/*
 * Logs a user in with a phone number and an SMS code, then opens the main menu. A background
 * thread posts a message every second to mHandler, and mHandler runs the resend countdown only
 * while open is set. The two text watchers and checks() decide when the code and login buttons are
 * enabled. Login takes two requests in a row: valicode() checks the code, and on success login()
 * sends phone, code and a hashed device id, then stores the returned user, token and phone. Once
 * SMS permission is granted, a broadcast receiver calls OnReceived, which fills the code field
 * only while the activity is in the foreground.
 */
package com.talnono.vvmanager.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvmanager.Activity_Menu;
import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.User;
import com.talnono.vvmanager.tools.AllShreP;
import com.talnono.vvmanager.tools.GetUserInfo;
import com.talnono.vvmanager.tools.MessageListener;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.SMSBroadcastReceiver;
import com.talnono.vvmanager.views.ActivityBase;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class Activity_Login extends ActivityBase implements MessageListener{
    @ViewInject(R.id.login_phone)
    private EditText                mPhone;//手机号
    @ViewInject(R.id.login_code)
    private EditText                mCode;//验证码
    @ViewInject(R.id.item_buttom_sure)
    private Button                  mLogin;//登陆
    @ViewInject(R.id.login_getMessage)
    private TextView                mGetMessage;//获取验证码
    public static final int         REQUEST_PERMISSION_MSM = 1;//读取短信的权限
    @ViewInject(R.id.item_loading)
    private View                    mLoading;//加载控件
    private SMSBroadcastReceiver smsBR;//广播
    Thread                          mThread;//线程
    /**
     * Holds the seconds left before the code can be requested again; it is set back to 60 each
     * time the countdown reaches zero.
     */
    private int                     time = 60; // 重新获得验证码时间
    /**
     * Set only after the server confirms the code was sent, and cleared when the countdown ends;
     * while it is true the get-code button stays disabled.
     */
    private boolean                 open = false;//是否点击了获取验证码
    /**
     * 处理线程，计时器
     */
    Handler                         mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The background thread posts a message every second even while no countdown runs, so
            // this check turns those ticks into no-ops. Trace: a send leaves time at 59, then each
            // tick shows "(59)", "(58)" down to "(1)" while decrementing, and the next tick sees
            // 0, resets to 60 and re-enables the button through checkMessage().
            if(open){
                if (time == 0) {
                    open = false;
                    time = 60;
                    mGetMessage.setText("重新获取");
                    mGetMessage.setEnabled(true);
                    checkMessage();
                } else {
                    mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorAA));
                    mGetMessage.setText("(" + time + ")重新获取");
                    time--;
                }
            }
            // Returning false leaves the message to the Handler's own handleMessage, which does
            // nothing here because no subclass overrides it.
            return false;
        }
    });
    /**
     * Set in onStop and cleared in onResume, so OnReceived changes the code field only while the
     * activity is visible.
     */
    boolean                          isBackgroud = false;//判断用户是在前台操作，还是后台运行
    public static final int          BACK_PRESSED_INTERVAL = 1000;//设置退出间隔
    /**
     * Stays 0 until the first back press; after that it holds the time of the last press that did
     * not close the screen.
     */
    private long                     currentBackPressedTime = 0;//初始化退出时间变量值
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        MyApplication.addTempAty(this);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorDark);
        mLogin.setText("登录");
        mLogin.setEnabled(false);
        MyApplication.addTempAty(this);
        // The ticker runs for as long as the activity lives; interrupting it in onDestroy makes
        // sleep throw, and the return then ends the loop.
        mThread = new Thread(new Runnable() {//开始计时
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
        mThread.start();
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any phone shorter than 11 characters disables login; the get-code button is
                // disabled too unless a countdown is running, in which case only its grey colour
                // is kept.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 11) {
                    mLogin.setEnabled(false);
                    if (!open) {
                        mGetMessage.setEnabled(false);
                        mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorFDE2A3));
                    } else {
                        mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorAA));
                    }

                }else{
                    // A 12-character paste is cut to the first 11. setText fires this watcher
                    // again with 11 characters, so the second pass does the button updates, and
                    // the cursor is moved to the end.
                    if(s.toString().length() > 11){
                        String phone = s.toString().substring(0,11);
                        mPhone.setText(phone);
                        mPhone.setSelection(mPhone.getText().toString().length());
                    }
                    if(open){
                        mGetMessage.setEnabled(false);
                        mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorAA));
                    }else{
                        mGetMessage.setEnabled(true);
                        mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorFac));
                    }
                    checks();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pattern as the phone watcher, with a 6-character limit: anything longer is
                // cut to 6, which fires the watcher again, and checks() then decides whether login
                // is enabled.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 6) {
                    mLogin.setEnabled(false);
                }else{
                    if(s.toString().length() > 6){
                        String code = s.toString().substring(0,6);
                        mCode.setText(code);
                        mCode.setSelection(mCode.getText().toString().length());
                    }
                    checks();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        PermissionGen.needPermission(this, REQUEST_PERMISSION_MSM, new String[]{
                android.Manifest.permission.READ_SMS,
                android.Manifest.permission.RECEIVE_SMS
        });
        // If a phone number was saved by an earlier successful login, it is prefilled. This runs
        // the phone watcher, which can enable the get-code button.
        if(!TextUtils.isEmpty(AllShreP.getPhone(context))){
            mPhone.setText(AllShreP.getPhone(context));
            mPhone.setSelection(mPhone.getText().length());
        }
        // Running after the prefill, these lines disable the get-code button again, so right after
        // startup it is disabled even when a saved 11-digit number is shown.
        mGetMessage.setEnabled(false);
        mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorFDE2A3));
        String phone = AllShreP.getPhone(context);
        if(!TextUtils.isEmpty(phone)){
            mPhone.setText(phone);
            mPhone.setSelection(mPhone.getText().toString().length());
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result to PermissionGen, which calls the matching annotated method; on
        // a grant for REQUEST_PERMISSION_MSM that is onSuccess.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
     @PermissionSuccess(requestCode = REQUEST_PERMISSION_MSM)
     public void onSuccess(){
         // The null check keeps a second grant from registering another receiver. The filter
         // listens for incoming SMS at the highest priority, and the activity is set as the
         // listener so OnReceived gets the text the receiver passes on.
         if(smsBR == null){
             smsBR = new SMSBroadcastReceiver();
             IntentFilter filter = new IntentFilter();
             filter.addAction("android.provider.Telephony.SMS_RECEIVED");
             filter.setPriority(Integer.MAX_VALUE);
             smsBR = new SMSBroadcastReceiver();
             registerReceiver(smsBR,filter);
             smsBR.setSMSInteractionListener(this);
         }
     }

    /**
     * Login is enabled only when the code has at least 6 characters and the phone at least 11; the
     * watchers already cap them at exactly 6 and 11.
     */
    private void checks() {
        if(TextUtils.isEmpty(mCode.getText().toString()) || TextUtils.isEmpty(mPhone.getText().toString())||mCode.getText().toString().length()<6||mPhone.getText().toString().length()<11){
            mLogin.setEnabled(false);
        }else{
            mLogin.setEnabled(true);
        }

    }

    /**
     * Puts the get-code button back in step with the phone field. It is called when the countdown
     * ends and when a send fails, because the click handler disabled the button before the
     * request.
     */
    private void checkMessage() {
        if (TextUtils.isEmpty(mPhone.getText().toString())||mPhone.getText().toString().length()<11){
            mGetMessage.setEnabled(false);
            mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorFDE2A3));
        }else {
            mGetMessage.setEnabled(true);
            mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorFac));
        }
    }

    /**
     * 开始等待
     */
    public void startLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mLogin.setText("");
        mLogin.setEnabled(false);
        mLoading.startAnimation(mRoating);
    }

    /**
     * 结束等待
     */
    public void endLoading() {
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        mLogin.setEnabled(true);
        mLogin.setText("登录");
    }

    @Event({R.id.login_getMessage,R.id.item_buttom_sure,R.id.login_register})
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.login_getMessage:
                mGetMessage.setEnabled(false);
                mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorAA));
                sendMessage();
                break;
            case R.id.login_register:
                Intent iRegister = new Intent(context,Activity_Register.class);
                startActivity(iRegister);
                break;
            case R.id.item_buttom_sure:
                valicode();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so the flag is already cleared when the screen comes back.
        isBackgroud = false;
        super.onResume();
    }

    /**
     * 校验验证码
     */
    private void valicode() {
        // Nothing is stopped in onFinished, so each failure branch below stops both loading views
        // itself. On success, login() keeps them running until its own onFinished.
        load.startLoading(false);
        startLoading();
        RequestParams params = new RequestParams("https://shopapi.example/api.php?op=shop_register&a=VerifyCode");
        params.addBodyParameter("phone", mPhone.getText().toString());
        params.addBodyParameter("code", mCode.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                     JSONObject object = new JSONObject(result);
                    // When the JSON has no "success" key, getBoolean throws and the catch below
                    // stops loading with no message shown.
                    if (object.getBoolean("success")) {
                        login();//验证码正确则登录
                    } else {
                        load.stopLoading();
                        endLoading();
                        MyTost.showCenterToast(context,object.getString("content"),50);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    load.stopLoading();
                    endLoading();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
                load.stopLoading();
                endLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                load.stopLoading();
                endLoading();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 登陆
     */
    private void login() {
        startLoading();
        RequestParams params = new RequestParams("https://shopapi.example/api.php?op=shop_login&a=Login");
        params.addBodyParameter("phone", mPhone.getText().toString());
        params.addBodyParameter("code", mCode.getText().toString());
        // The device id is the MD5 hash of the phone text joined to the value from
        // GetUserInfo.getUniquePsuedoID(), so the same phone on another device gives a different
        // id.
        String md5 = MD5.md5(mPhone.getText().toString()+GetUserInfo.getUniquePsuedoID());
        params.addBodyParameter("deviceid", md5);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("----------","--------login response received");
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getBoolean("success")){
                        // The "content" string is parsed as a User, and its permissions, token and
                        // phone are kept so later screens and the next launch can use them.
                        // clearTempAty then runs after the menu is started.
                        MyApplication.user = MyApplication.gson.fromJson(object.getString("content"),User.class);
                        MyApplication.permissionEntityList = MyApplication.user.getPermissions();
                        AllShreP.saveToken(context,MyApplication.user.getToken());
                        AllShreP.savePhone(context,mPhone.getText().toString());
                        Intent i = new Intent(context,Activity_Menu.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                        MyApplication.clearTempAty();
                    }else{
                        MyTost.showCenterToast(context,object.getString("content"),50);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the loading views
                // stop in every case.
                load.stopLoading();
                endLoading();
            }
        });
    }

    @Override
    protected void onStop() {
        // Marks the activity as hidden so codes that arrive by SMS while it is stopped are not
        // written into the field.
        isBackgroud = true;
        super.onStop();
    }

    /**
     * 发送验证码
     */
    private void sendMessage() {
        RequestParams params = new RequestParams("https://shopapi.example/api.php?op=shop_register&a=SendverifyCode");
        params.addBodyParameter("phone",mPhone.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The decrement and the label are set here so the first tick continues at 59;
                    // open is set only on success, so a failed send never starts the countdown.
                    if (object.getBoolean("success")) {
                        time--;
                        open  = true;
                        mGetMessage.setText("(" + time + ")重新获取");
                        MyTost.showCenterToast(context,"发送成功",50);
                    } else {
                        checkMessage();
                        MyTost.showCenterToast(context,object.getString("content"),50);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
                checkMessage();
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
        // interrupt() stops the ticker thread, and the receiver is unregistered only if onSuccess
        // created it, which happens only when the SMS permission was granted.
        if (mThread != null) {
            mThread.interrupt();
        }
        if (smsBR != null)
            unregisterReceiver(smsBR);
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }


    @Override
    public void OnReceived(String message) {
        // Empty messages are ignored. Setting the text runs the code watcher, which can enable
        // login once the phone is also complete.
        if(!TextUtils.isEmpty(message)){
            if(!isBackgroud){
                mCode.setText(message);
                mCode.setSelection(mCode.getText().toString().length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A first press starts a 1000 ms window and shows a toast, and a second press inside it
        // closes the screen. Example: a press at 5000 ms, then one at 5600 (a gap of 600) calls
        // finish; a press at 6200 instead (a gap of 1200) shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            MyTost.showTypeToast(getApplicationContext(), this.getResources().getString(R.string.exitAgin),1);
        } else {
            finish();
        }
    }
}
