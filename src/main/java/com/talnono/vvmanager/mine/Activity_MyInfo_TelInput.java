/*
 * Lets the signed-in user confirm their phone number with an SMS code before moving on to
 * Activity_MyInfo_TelNew. The number field is filled from MyApplication.user and locked. Tapping
 * the get-code view posts a send request, and a successful reply sets isOpen so the ticker thread
 * and mHandler run a 60-second resend countdown. The code field accepts exactly six characters and
 * can be filled by an SMS receiver registered once READ_SMS and RECEIVE_SMS are granted, and the
 * verify button posts phone and code to the server. onDestroy stops the ticker and unregisters the
 * receiver.
 */
package com.talnono.vvmanager.mine;

import android.content.Context;
import android.content.Intent;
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

@ContentView(R.layout.activity_myinfo_telinput)
public class Activity_MyInfo_TelInput extends ActivityBase implements MessageListener {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.message_tel)
    private EditText mTel;
    @ViewInject(R.id.message_et)
    private EditText mEtCode;
    @ViewInject(R.id.message_get)
    private TextView mGetMessage;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    /**
     * Set to this in onCreate and used by the handler and the network callbacks to resolve colors,
     * toasts and intents.
     */
    private Context context;

    Thread mThread;
    /**
     * The countdown is active only while this is true. A successful send reply sets it, and it is
     * cleared when time reaches zero, so ticks arriving at other times change nothing.
     */
    boolean isOpen = false;
    /**
     * Seconds remaining shown on the resend view; reset to 60 whenever a countdown ends.
     */
    private int time = 60;
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isOpen) {
                // The text is shown before decrementing, so a full run displays 60 down to 1. On
                // the tick that shows 1s, time drops to 0 and the view is reset on that same tick.
                mGetMessage.setText("(" + time + "s)重新获取");
                time -= 1;
                if (time == 0) {
                    isOpen = false;
                    time = 60;
                    mGetMessage.setText("重新获取");
                    mGetMessage.setEnabled(true);
                    mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                }
            }
            // Returning false leaves the message unconsumed, so it falls through to the Handler's
            // default handleMessage.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("验证手机");
        mSure.setText("验证");
        // The number comes from the logged-in account and cannot be edited. Verify stays disabled
        // until a six-character code is present.
        mTel.setEnabled(false);
        mSure.setEnabled(false);
        MyApplication.addTempAty(this);
        mTel.setText(MyApplication.user.getAccount());
        // Ticks the countdown handler once per second until interrupted
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Messages are posted every second even when no countdown runs; the handler
                // ignores them while isOpen is false.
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
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Under six characters keeps verify disabled. Over six, for example a pasted
                // 1234567, is cut to 123456. That setText fires this listener again with length
                // six, which enables verify, and the cursor is then moved to the end.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 6) {
                    mSure.setEnabled(false);
                } else {
                    if (s.toString().length() > 6) {
                        String substring = s.toString().substring(0, 6);
                        mEtCode.setText(substring);
                        mEtCode.setSelection(mEtCode.getText().toString().length());
                    }
                    mSure.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Requests the SMS permissions under request code 4. When they are granted, PermissionGen
        // calls onSuccess through onRequestPermissionsResult.
        PermissionGen.needPermission(this, REQUEST_PERMISSION_MSM, new String[]{android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS});
        mEtCode.setFocusable(true);
        mEtCode.setFocusableInTouchMode(true);
        mEtCode.requestFocus();
        // Shows the keyboard half a second after the code field has taken focus.
        ScheduledExecutorService se = new ScheduledThreadPoolExecutor(1);
        se.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEtCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtCode, 0);
            }
        }, 500, TimeUnit.MILLISECONDS);
    }


    public static final int REQUEST_PERMISSION_MSM = 4;


    private SMSBroadcastReceiver smsBR;

    @PermissionSuccess(requestCode = REQUEST_PERMISSION_MSM)
    public void onSuccess() {
        // The null check keeps the receiver from being registered twice if permission success is
        // delivered again. Maximum priority asks for this receiver to be offered the SMS broadcast
        // ahead of lower-priority ones, and the listener routes messages to OnReceived.
        if (smsBR == null) {
            smsBR = new SMSBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            intentFilter.setPriority(Integer.MAX_VALUE);
            smsBR = new SMSBroadcastReceiver();
            registerReceiver(smsBR, intentFilter);
            smsBR.setSMSInteractionListener(this);
        }
    }


    @Event(value = {R.id.headView_back, R.id.message_get, R.id.item_buttom_sure})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.message_get:
                // The get-code view is disabled and greyed before the request. sendMessage
                // re-enables it on failure, and after a success the countdown re-enables it when
                // it ends.
                mGetMessage.setEnabled(false);
                mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
                sendMessage();
                break;
            case R.id.item_buttom_sure:
                valicodePhone();
                break;
        }
    }


    /**
     * Swaps the verify label for a spinning loading view and disables the button so the code
     * cannot be submitted twice while a request runs; end restores both.
     */
    public void start() {
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(MyApplication.mRoate);
    }

    public void end() {
        mSure.setText("验证");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    private void valicodePhone() {
        start();
        load.startLoading(false);
        RequestParams params = new RequestParams("https://shop.example/api.php?op=shop_register&a=VerifyCode");
        params.addBodyParameter("phone", mTel.getText().toString());
        params.addBodyParameter("code", mEtCode.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply with success true opens the new-number screen; otherwise the
                    // server's content text is shown. A reply that is not valid JSON or lacks
                    // these keys is only logged.
                    if (object.getBoolean("success")) {
                        Intent i = new Intent(context, Activity_MyInfo_TelNew.class);
                        startActivity(i);
                    } else {
                        MyTost.showBigToast(context, object.getString("content"), 50, 0);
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
                // Runs after any outcome, so the button and the loading views are restored even on
                // error.
                end();
                load.stopLoading();
            }
        });
    }

    private void sendMessage() {
        RequestParams params = new RequestParams("https://shop.example/api.php?op=shop_register&a=SendverifyCode");
        // The phone sent comes from the stored account, the same value the locked field shows.
        params.addBodyParameter("phone", MyApplication.user.getAccount());
        params.addBodyParameter("type", "2");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Starting the countdown here leaves the get-code view disabled until the
                        // countdown reaches zero.
                        isOpen = true;
                    } else {
                        mGetMessage.setEnabled(true);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                        MyTost.showBigToast(context, object.getString("content"), 50, 0);
                        mGetMessage.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure re-enables the view at once so the user can retry without
                // waiting for a countdown.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Interrupting the sleeping ticker makes it break out of its loop. The receiver is
        // unregistered only if it exists, which covers the case where permission was never
        // granted.
        mThread.interrupt();
        MyApplication.removeTempAty(this);
        if (smsBR != null) {
            unregisterReceiver(smsBR);
        }
        super.onDestroy();
    }

    boolean isBackgroud = false;

    @Override
    protected void onResume() {
        // isBackgroud marks the screen hidden between onStop and the next onResume.
        isBackgroud = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        isBackgroud = true;
        super.onStop();
    }

    @Override
    public void OnReceived(String message) {
        // Codes that arrive while the screen is hidden, or empty messages, are ignored. Otherwise
        // the text replaces the code field, which runs the length watcher and can enable verify.
        if (!TextUtils.isEmpty(message) && !isBackgroud) {
            mEtCode.setText(message);
            mEtCode.setSelection(mEtCode.getText().toString().length());
        }
    }
}
