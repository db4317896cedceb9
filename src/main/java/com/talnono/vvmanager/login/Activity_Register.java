/*
 * Runs the first step of merchant sign-up, where the user must enter an 11-character phone number,
 * a 6-character SMS code and a sales number before Next is enabled. The get-code control posts the
 * phone number to the server. On success it starts a resend countdown that a background thread
 * drives by posting to mHandler once a second, with the shared fields time and open holding the
 * countdown state. Once the SMS permissions are granted, a receiver is registered and fills the
 * code field through OnReceived. Next posts all three values for verification and, on success,
 * opens Activity_RegisterPerson with them as extras.
 */
package com.talnono.vvmanager.login;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.MessageListener;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.SMSBroadcastReceiver;
import com.talnono.vvmanager.views.ActivityBase;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register)
public class Activity_Register extends ActivityBase implements MessageListener {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.register_phone)
    private EditText mPhone;
    @ViewInject(R.id.register_code)
    private EditText mCode;
    @ViewInject(R.id.register_getMessage)
    private TextView mGetMessage;
    @ViewInject(R.id.register_number)
    private EditText mNumber;
    @ViewInject(R.id.item_buttom_sure)
    private Button mNext;

    @ViewInject(R.id.item_loading)
    private View mLoading;

    /**
     * Action of the platform's incoming-SMS broadcast, used by the filter built in
     * onPermissionSuccess.
     */
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Stays null until the SMS permissions are granted; onDestroy unregisters it only if it was
     * set.
     */
    SMSBroadcastReceiver smsBR;

    /**
     * Seconds left before another code may be requested; counts down from 60 and is reset to 60
     * when it reaches zero.
     */
    private int time = 60;
    /**
     * True while a countdown runs; the phone watcher reads it to keep the get-code control
     * disabled until the countdown ends.
     */
    private boolean open = false;
    Thread mThread;
    /**
     * Gets one message per second from mThread, but acts only while open is set, so ticks outside
     * a countdown do nothing.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (open) {
                // Trace: a successful send shows 60 and leaves time at 59; the following ticks
                // show 59, 58 down to 1, and the tick after time reaches 0 restores the resend
                // label, so the wait lasts about 60 seconds.
                if (time == 0) {
                    open = false;
                    time = 60;
                    mGetMessage.setText("重新获取");
                    mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                    // Re-enables the control only if the phone field still holds at least 11
                    // characters, since it may have been edited during the countdown.
                    if (TextUtils.isEmpty(mPhone.getText().toString()) || mPhone.getText().toString().length() < 11) {
                        mGetMessage.setEnabled(false);
                    } else {
                        mGetMessage.setEnabled(true);
                    }
                } else {
                    mGetMessage.setText("(" + time + ")重新获取");
                    time--;
                }
            }
            return false;
        }
    });
    /**
     * Message what 66 carries a code string for the code field; what 1 starts a countdown the same
     * way a successful send does.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 66) {
                String code = (String) msg.obj;
                mCode.setText(code);
                // Moves the cursor to the end of the inserted code.
                mCode.setSelection(mCode.getText().toString().length());
            } else if (msg.what == 1) {
                open = true;
                mGetMessage.setText("(" + time + ")重新获取");
                time--;
                MyTost.showCenterToast(context, "发送成功", 50);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // Registers this screen with MyApplication; onDestroy removes it again.
        MyApplication.addTempAty(Activity_Register.this);
        mTitle.setText("商家注册");
        mNext.setText("下一步");
        // Both controls start disabled and are turned on only by the text watchers below.
        mGetMessage.setEnabled(false);
        mNext.setEnabled(false);
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Under 11 characters, Next is turned off and the get-code control is tinted in a
                // color chosen by whether a countdown is running.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 11) {
                    mNext.setEnabled(false);
                    if (open) {
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
                    } else {
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFDE2A3));
                    }
                } else {
                    // Cuts longer input to its first 11 characters; setText fires this watcher
                    // again with exactly 11, which then takes this same branch without cutting.
                    if (s.toString().length() > 11) {
                        String sub = s.toString().substring(0, 11);
                        mPhone.setText(sub);
                        mPhone.setSelection(mPhone.getText().toString().length());
                    }
                    // While a countdown runs, the control stays disabled even for a full number.
                    if (open) {
                        mGetMessage.setEnabled(false);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
                    } else {
                        mGetMessage.setEnabled(true);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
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
                // Same pattern for the code: under 6 characters turns Next off, and longer input
                // is cut to 6 and checked again.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 6) {
                    mNext.setEnabled(false);
                } else {
                    if (s.toString().length() > 6) {
                        String sub = s.toString().substring(0, 6);
                        mCode.setText(sub);
                        mCode.setSelection(mCode.getText().toString().length());
                    }
                    checks();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The sales number only has to be non-empty.
                if (TextUtils.isEmpty(s.toString())) {
                    mNext.setEnabled(false);
                } else {
                    checks();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // ticks the resend countdown once a second until interrupted
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // An interrupt from onDestroy lands here and ends the loop, so the ticks
                        // stop.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
        mThread.start();
        // Requests the SMS permissions; the receiver is only set up in the success callback.
        getPermission();
    }

    /**
     * Enables Next only when the phone has at least 11 characters, the code at least 6, and the
     * sales number is non-empty; for example, an 11-digit phone with a 5-digit code leaves it
     * disabled.
     */
    private void checks() {
        if (TextUtils.isEmpty(mPhone.getText().toString()) || mPhone.getText().toString().length() < 11)
            mNext.setEnabled(false);
        else if (TextUtils.isEmpty(mCode.getText().toString()) || mCode.getText().toString().length() < 6)
            mNext.setEnabled(false);
        else if (TextUtils.isEmpty(mNumber.getText().toString()))
            mNext.setEnabled(false);
        else
            mNext.setEnabled(true);
    }

    /**
     * Swaps the button text for a spinning view and disables the button while a request runs.
     */
    public void startLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mNext.setText("");
        mNext.setEnabled(false);
        mLoading.startAnimation(MyApplication.mRoate);
    }

    /**
     * Called from onFinished in valiCode, so the button returns after success, a rejected reply or
     * a network error alike.
     */
    public void endLoading() {
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        mNext.setEnabled(true);
        mNext.setText("下一步");
    }


    /**
     * xUtils routes clicks on the three listed view ids to this method.
     */
    @Event(value = {R.id.headView_back, R.id.item_buttom_sure, R.id.register_getMessage})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.register_getMessage:
                checkPhone();
                break;
            case R.id.item_buttom_sure:
                valiCode();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to send an SMS code to the phone number in the field.
     */
    private void checkPhone() {
        RequestParams params = new RequestParams("https://vvapp.example/api.php?op=shop_register&a=SendverifyCode");
        params.addBodyParameter("phone", mPhone.getText().toString());
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------", "-------验证手机号=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // On success, disables the control and starts the countdown here: the label
                    // shows the current time, and mHandler continues from the decremented value.
                    if (object.getBoolean("success")) {
                        mGetMessage.setEnabled(false);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
                        open = true;
                        mGetMessage.setText("(" + time + ")重新获取");
                        time--;
                        MyTost.showCenterToast(context, "发送成功", 50);
                    } else {
                        String content = object.getString("content");
                        // Server content starting with either of these two prefixes gets a fixed
                        // short toast; any other content is shown as-is in a larger toast.
                        if (content.startsWith("触发小时级流控Permits:5") || content.startsWith("触发分钟级流控Permits")) {
                            MyTost.showCenterToast(context, "短信发送太频繁", 50);
                        } else
                            MyTost.showBigToast(context,object.getString("content"), 50,0);
                    }
                } catch (JSONException e) {
                    // An unparseable reply is only logged; no message is shown and the control is
                    // not changed.
                    e.printStackTrace();
                }
            }

            // Network failures show nothing and leave the get-code control as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * Sends the phone, code and sales number together for verification while the button shows the
     * loading state.
     */
    private void valiCode() {
        load.startLoading(false);
        startLoading();
        RequestParams params = new RequestParams("https://vvapp.example/api.php?op=shop_register&a=VerifyCode");
        params.addBodyParameter("phone", mPhone.getText().toString());
        params.addBodyParameter("code", mCode.getText().toString());
        params.addBodyParameter("salesid", mNumber.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Passes the three values on to the next registration screen.
                        Intent info = new Intent(context, Activity_RegisterPerson.class);
                        info.putExtra("phone", mPhone.getText().toString());
                        info.putExtra("code", mCode.getText().toString());
                        info.putExtra("number", mNumber.getText().toString());
                        startActivity(info);
                    } else {
                        MyTost.showBigToast(context, object.getString("content"), 50,0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows the generic network-error string; onFinished still
                // restores the button afterwards.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                load.stopLoading();
                endLoading();
            }
        });
    }

    private void getPermission() {
        // 22 is the request code that the @PermissionSuccess annotation below is bound to.
        PermissionGen.needPermission(Activity_Register.this, 22,
                new String[]{
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to PermissionGen, which calls the method annotated with request code
        // 22 when the permissions are granted.
        PermissionGen.onRequestPermissionsResult(Activity_Register.this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 22)
    public void onPermissionSuccess() {
        // The null check registers the receiver once, even if the success callback runs again.
        if (smsBR == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(SMS_RECEIVED_ACTION);
            // Gives this filter the highest possible priority for the ordered SMS broadcast.
            filter.setPriority(Integer.MAX_VALUE);
            smsBR = new SMSBroadcastReceiver();
            registerReceiver(smsBR, filter);
            // Makes the receiver report to this activity through OnReceived.
            smsBR.setSMSInteractionListener(Activity_Register.this);
        }
    }

    /**
     * A second send-code request; unlike checkPhone, it sends no type field and re-enables the
     * control after a rejected reply or a network error.
     */
    private void sendMessage() {
        RequestParams params = new RequestParams("https://vvapp.example/api.php?op=shop_register&a=SendverifyCode");
        params.addBodyParameter("phone", mPhone.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("------", "------" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
                        open = true;
                        mGetMessage.setText("(" + time + ")重新获取");
                        time--;
                        MyTost.showCenterToast(context, "发送成功", 50);
                    } else {
                        String content = object.getString("content");
                        mGetMessage.setEnabled(true);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                        // Only this one prefix maps to the short toast; any other content is shown
                        // unchanged.
                        if (content.startsWith("触发分钟级流控Permits:1"))
                            MyTost.showCenterToast(context, "短信发送太频繁", 50);
                        else
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mGetMessage.setEnabled(true);
                mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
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
        // Unregisters only if the permissions were granted and the receiver was created.
        if (smsBR != null)
            unregisterReceiver(smsBR);
        // Interrupts the ticking thread so it stops posting to mHandler once the screen is gone.
        if (mThread != null)
            mThread.interrupt();
        MyApplication.removeTempAty(Activity_Register.this);
        super.onDestroy();
    }

    @Override
    public void OnReceived(String message) {
        // Setting the text fires the code watcher, which cuts the code to 6 characters and
        // re-evaluates Next.
        mCode.setText(message);
        mCode.setSelection(mCode.getText().toString().length());
    }
}
