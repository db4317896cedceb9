/*
 * Lets a signed-in user replace the account phone number with a new one confirmed by an SMS code.
 * Two text watchers cap the number at 11 characters and the code at 6, and they enable the confirm
 * button only when both are full. Requesting a code posts the number to the server; on success the
 * isOpen flag starts a 60-second countdown, which a background thread drives by posting a message
 * to mHandler every second. Confirming first verifies the code with one request and, only if that
 * passes, posts the token, old number, new number and code to change the account. When SMS
 * permissions are granted, a broadcast receiver passes text to OnReceived, which puts it in the
 * code field.
 */
package com.talnono.vvmanager.mine;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.MessageListener;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.SMSBroadcastReceiver;
import com.talnono.vvmanager.views.ActivityBase;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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

/**
 * The layout is inflated and the fields below are bound by x.view().inject in onCreate, so they
 * are null before that call.
 */
@ContentView(R.layout.activity_myinfo_telinput)
public class Activity_MyInfo_TelNew extends ActivityBase implements MessageListener {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.message_tel)
    private EditText mEtTel;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.message_et)
    private EditText mCode;
    @ViewInject(R.id.message_get)
    private TextView mGetMessage;

    /**
     * Set to this activity in onCreate and used for colours, toasts and dialogs inside the
     * callbacks.
     */
    private Context context;
    /**
     * True while the resend countdown runs. A successful sendMessage sets it, and mHandler clears
     * it when time reaches 0; the number watcher reads it so that typing cannot re-enable the code
     * button mid-countdown.
     */
    boolean isOpen = false;
    /**
     * Seconds shown on the countdown label, reset to 60 whenever a countdown ends.
     */
    private int time = 60;
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main thread for each tick from mThread, and outside a countdown a tick
            // does nothing. The label shows the value and then decrements, so it reads 60s, 59s …
            // 1s; the tick that brings time to 0 resets it to 60 and re-enables the button, after
            // 60 ticks in all.
            if (isOpen) {
                mGetMessage.setText("(" + time + "s)重新获取");
                time--;
                if (time == 0) {
                    isOpen = false;
                    time = 60;
                    mGetMessage.setText("重新获取");
                    mGetMessage.setEnabled(true);
                    mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initViews, which touches the injected views.
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("更改手机号");
        mSure.setText("完成");
        mEtTel.setEnabled(true);
        mEtTel.setText("");
        // The code request stays disabled until a full 11-character number is typed.
        mGetMessage.setEnabled(false);
        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFDE2A3));
        mEtTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer than 11 characters disables both buttons. The pale colour is applied only
                // when no countdown is running, so a running countdown keeps the colour set when
                // the request was tapped.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 11) {
                    mSure.setEnabled(false);
                    mGetMessage.setEnabled(false);
                    if (!isOpen) {
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFDE2A3));
                    }
                } else {
                    // Longer input is cut to the first 11 characters. setText fires this watcher
                    // again with exactly 11, and the cursor is moved to the end; for example,
                    // pasting 13 digits keeps the first 11.
                    if (s.toString().length() > 11) {
                        String toString = s.toString().substring(0, 11);
                        mEtTel.setText(toString);
                        mEtTel.setSelection(mEtTel.getText().toString().length());
                    }
                    // During a countdown the code button stays disabled even with a valid number.
                    if (!isOpen) {
                        mGetMessage.setEnabled(true);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                    } else {
                        mGetMessage.setEnabled(false);
                    }
                    checkButton();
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
                // Same rule as the number field, with 6 characters: shorter disables confirm, and
                // longer is cut to the first 6, which re-fires the watcher.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 6) {
                    mSure.setEnabled(false);
                } else {
                    if (s.toString().length() > 6) {
                        String toString = s.toString().substring(0, 6);
                        mCode.setText(toString);
                        mCode.setSelection(mCode.getText().toString().length());
                    }
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Ticks once a second for the life of the activity, and the interrupt in onDestroy ends
        // the sleep and breaks the loop. Ticks go through mHandler so the label changes happen on
        // the main thread.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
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
        // Asks for the SMS permissions, and a grant is delivered to onSuccess through
        // REQUEST_PERMISSION_MSM.
        PermissionGen.needPermission(this, REQUEST_PERMISSION_MSM,
                new String[]{
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS
                }
        );
        // Shows the soft keyboard for the number field 500 ms after setup, from a single-thread
        // scheduler.
        ScheduledExecutorService ses = new ScheduledThreadPoolExecutor(1);
        ses.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEtTel.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtTel, 0);
            }
        }, 500, TimeUnit.MILLISECONDS);

    }

    /**
     * Re-checks both fields, not only the one being edited, so confirm is enabled only when the
     * number has at least 11 characters and the code at least 6.
     */
    private void checkButton() {
        if (TextUtils.isEmpty(mEtTel.getText().toString()) ||
                mEtTel.getText().toString().length() < 11 ||
                TextUtils.isEmpty(mCode.getText().toString()) ||
                mCode.getText().length() < 6) {
            mSure.setEnabled(false);
        } else {
            mSure.setEnabled(true);
        }

    }


    @Event({R.id.headView_back, R.id.message_get, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.message_get:
                // Disabled before the request so that repeated taps cannot send twice. On failure
                // sendMessage re-enables it; on success the countdown does when it ends.
                mGetMessage.setEnabled(false);
                mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
                sendMessage();
                break;
            case R.id.item_buttom_sure:
                valicode();
                break;
        }
    }

    /**
     * Swaps the confirm label for the spinning loading view and blocks further taps while a
     * request is in flight; end undoes each step.
     */
    public void start() {
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRoating);
    }

    public void end() {
        mSure.setText("完成");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }
    /**
     * First step of confirming, which asks the server whether the code matches the new number. On
     * success the loading state is kept, because changePhone continues it and clears it in its
     * onFinished. A refusal or a network error clears it here and shows the server's content or a
     * network message.
     */
    private void valicode() {
        load.startLoading(false);
        start();
        RequestParams params = new RequestParams("https://shopapi.example/api.php?op=shop_register&a=VerifyCode");
        params.addBodyParameter("phone", mEtTel.getText().toString());
        params.addBodyParameter("code", mCode.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        changePhone();
                    } else {
                        load.stopLoading();
                        end();
                        MyTost.showBigToast(context, jsonObject.getString("content"), 50, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                load.stopLoading();
                end();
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

    Thread mThread;

    private void changePhone() {
        // Sends the session token, the current account number, the new number and the same code.
        // On success the stored account becomes the new number and MyApplication.clearTempAty is
        // called; this activity joined that list with addTempAty in initViews.
        RequestParams params = new RequestParams("https://shopapi.example/api.php?op=shop_center&a=UpdatePhone");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("oldphone", MyApplication.user.getAccount());
        params.addBodyParameter("newphone", mEtTel.getText().toString());
        params.addBodyParameter("code", mCode.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        MyApplication.user.setAccount(mEtTel.getText().toString());
                        MyTost.showBigToast(context, "手机号修改成功", 50, 1);
                        MyApplication.clearTempAty();
                    } else {
                        String content = jsonObject.getString("content");
                        // Replies equal to the noExistToken, lock or userNoExist strings are
                        // treated as a lost session, and a single-button dialog then calls
                        // MyApplication.exit. Any other failure text is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)
                                ) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, jsonObject.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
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
                // Runs after success and failure alike, so the loading state started in valicode
                // ends here.
                end();
                load.stopLoading();
            }
        });
    }


    /**
     * Sends the number with type 1, and only a success response sets isOpen, which starts the
     * countdown on the next tick. On refusal or network error the button is re-enabled in its
     * active colour. Replies starting with a particular prefix are replaced by a fixed message
     * about sending too often.
     */
    private void sendMessage() {
        RequestParams params = new RequestParams("https://shopapi.example/api.php?op=shop_register&a=SendverifyCode");
        params.addBodyParameter("phone", mEtTel.getText().toString());
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        MyTost.showCenterToast(context, "发送成功", 50);
                        isOpen = true;
                    } else {
                        mGetMessage.setEnabled(true);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                        String string = jsonObject.getString("content");
                        if (string.startsWith("触发")) {
                            MyTost.showBigToast(context, "短信发送太频繁", 50, 0);
                        } else {
                            MyTost.showCenterToast(context, string, 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                mGetMessage.setEnabled(true);
                mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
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
     * Request code that ties the PermissionGen request in initViews to onSuccess.
     */
    public static final int REQUEST_PERMISSION_MSM = 5;

    //权限申请成功
    @PermissionSuccess(requestCode = REQUEST_PERMISSION_MSM)
    public void onSuccess() {
        // Registers the SMS receiver at the highest priority and hooks this activity as its
        // listener. The null check keeps a repeated grant from registering it twice.
        if (smsBR == null) {
            smsBR = new SMSBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(Integer.MAX_VALUE);
            smsBR = new SMSBroadcastReceiver();
            registerReceiver(smsBR, filter);
            smsBR.setSMSInteractionListener(this);
        }

    }

    private SMSBroadcastReceiver smsBR;

    @Override
    public void OnReceived(String message) {
        // Empty text is ignored. Filling the field runs the code watcher, which may enable the
        // confirm button.
        if (!TextUtils.isEmpty(message) && !isBackgroud) {
            mCode.setText(message);
            mCode.setSelection(mCode.getText().toString().length());
        }
    }

    /**
     * When true, OnReceived leaves the code field untouched.
     */
    boolean isBackgroud = false;

    @Override
    protected void onDestroy() {
        // Stops the tick thread. The receiver is unregistered only if a grant led to its
        // registration.
        mThread.interrupt();
        MyApplication.removeTempAty(this);
        if (smsBR != null) {
            unregisterReceiver(smsBR);
        }
        super.onDestroy();
    }
}
