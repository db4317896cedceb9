/*
 * Lets the user withdraw wallet balance to the account carried in the WithDraw extra, after
 * checking a verification code sent for that account. initViews fills the labels from the extra
 * and enables confirm only while the typed amount is positive and no more than the balance.
 * Confirm opens a full-screen dialog over a blurred snapshot of the screen and requests a code at
 * once. Verifying the code in valicode chains into submitCash. The shared fields isOpen and time,
 * driven by a once-per-second background thread that posts ticks to mHandler, run the resend
 * countdown; onActivityResult swaps in an account edited by Activity_WithDrawAddAccount.
 */
package com.talnono.vvmanager.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.WithDraw;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.RenderScriptBlurHelper;
import com.talnono.vvmanager.views.ActivityBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_withdraw)
public class Activity_WithDraw extends ActivityBase implements View.OnClickListener {
    /**
     * Request code for the account editor; onActivityResult matches on it to know the returned
     * intent carries an edited WithDraw.
     */
    public static final int REQ_ACCOUNT = 9;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.withDraw_name)
    private TextView mName;
    @ViewInject(R.id.withDraw_account)
    private TextView mAccount;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.withDraw_wallet)
    private TextView mWallet;
    @ViewInject(R.id.withDraw_money)
    private EditText mMoney;


    /**
     * The dialog and its child views are built once in showDialog and reused on every later show.
     */
    private Dialog mDialog;
    private View mDialogClose;
    private Button mDialogSure;
    private TextView mGetMessge;
    private EditText mCode;
    private ImageView mDialogBg;
    private View mDialogLoading;
    /**
     * Screen size read in initViews; setBg scales the screen snapshot to exactly these dimensions.
     */
    DisplayMetrics dm;
    /**
     * Seconds left on the resend countdown; the handler puts it back to 60 when it reaches zero.
     */
    private int time = 60;
    private Context context;
    /**
     * True while the resend countdown runs: a successful code request sets it and the handler
     * clears it at zero, so ticks arriving while it is false do nothing.
     */
    boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        MyApplication.addTempAty(this);
        initViews();
    }

    private void initViews() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        isDark(true,R.color.colorTrans,R.color.colorDark);
        mTitle.setText("提现");
        mSure.setText("确认提现");
        // The launching intent must carry a WithDraw under "data", because the next lines and
        // later requests read its fields with no null check.
        draw = (WithDraw) getIntent().getSerializableExtra("data");
        mName.setText(draw.aliname);
        mAccount.setText(draw.aliaccount);
        mWallet.setText(draw.wbalance + "元");
        mSure.setEnabled(false);
        mMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field always disables confirm.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    mSure.setEnabled(false);
                } else {
                    // A leading dot is rewritten as "0." and the caret moved to the end, so typing
                    // "." leaves "0." in the field.
                    if (charSequence.toString().startsWith(".")) {
                        mMoney.setText("0.");
                        mMoney.setSelection(mMoney.getText().toString().length());
                    }
                    // Parses the field's current text rather than charSequence, so the value read
                    // is the one after any "0." rewrite.
                    double mAmount = Double.parseDouble(mMoney.getText().toString());
                    double mAll;
                    // An empty balance counts as 0, which keeps confirm disabled whatever amount
                    // is typed.
                    if (TextUtils.isEmpty(draw.wbalance)) {
                        mAll = 0;
                    } else {
                        mAll = Double.parseDouble(draw.wbalance);
                    }
                    // With a balance of "100.5", an amount of 50 or 100.5 enables confirm, while 0
                    // or 120 disables it; an amount equal to the balance is allowed.
                    if (mAmount == 0 || mAll == 0 || (mAmount > mAll)) {
                        mSure.setEnabled(false);
                    } else {
                        mSure.setEnabled(true);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // ticks the resend countdown once per second
        if (mThread == null) {
            // The thread posts message 1 every second whether or not a countdown is running; the
            // handler decides whether a tick counts.
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(1000);

                            // Views can't be touched from this thread, so the tick is handed to
                            // mHandler, which was created with the activity on the main thread.
                            mHandler.sendEmptyMessage(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // onDestroy interrupts the thread, so the sleep throws and this return
                            // is the thread's only way out of the loop.
                            return;
                        }
                    }
                }
            });
            mThread.start();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Event({R.id.headView_back, R.id.withdDrawInfo, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.withdDrawInfo:
                // The account editor receives the current WithDraw, and its edited copy comes back
                // through onActivityResult under REQ_ACCOUNT.
                Intent intent = new Intent(context, Activity_WithDrawAddAccount.class);
                intent.putExtra("data", draw);
                startActivityForResult(intent, REQ_ACCOUNT);
                break;
            case R.id.item_buttom_sure:
                // Opening the dialog also sends the first code request.
                showDialog();
                break;
        }
    }


    /**
     * Swaps the main confirm button's label for a spinner and disables it; endLoading reverses
     * each step and re-enables the button.
     */
    public void loading() {
        load.startLoading(false);
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRoating);
    }

    public void endLoading() {
        load.stopLoading();
        mSure.setText("确认提现");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Posts the account as "phone" with type "2". If the JSON reply has "success" true, the
     * countdown starts: isOpen is set and the resend link is disabled, greyed and labelled with
     * the current value of time. Otherwise the server's "content" is toasted, and a network error
     * re-enables the link.
     */
    private void sendMessage(int frag) {
        RequestParams param = new RequestParams("https://api.example/api.php?op=shop_register&a=SendverifyCode");
        param.addBodyParameter("phone", draw.aliaccount);
        param.addBodyParameter("type", "2");
        x.http().post(param, new Callback.CommonCallback<String>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onSuccess(String result) {
                JSONObject mObject;
                try {
                    mObject = new JSONObject(result);
                    // A reply with no "success" key or malformed JSON throws JSONException, which
                    // is only logged, so the link and countdown stay as they were.
                    if (mObject.getBoolean("success")) {
                        isOpen = true;
                        mGetMessge.setText("(" + time + ")重新获取");
                        mGetMessge.setEnabled(false);
                        mGetMessge.setTextColor(ContextCompat.getColor(context, R.color.colorA6));
                    } else {
                        MyTost.showCenterToast(context, mObject.getString("content"), 50);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mGetMessge.setEnabled(true);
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

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showDialog() {

        // Built only on the first call, so listeners are attached once.
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            View mViews = LayoutInflater.from(context).inflate(R.layout.dialog_withdraw,null);
            mDialogClose = mViews.findViewById(R.id.dialog_close);
            mDialogSure = mViews.findViewById(R.id.item_buttom_sure);
            mGetMessge = mViews.findViewById(R.id.message_get);
            mCode = mViews.findViewById(R.id.message_et);
            mDialogLoading = mViews.findViewById(R.id.item_loading);
            mDialogSure.setText("验证");
            mDialogBg = mViews.findViewById(R.id.bg);
            mDialogClose.setOnClickListener(this);
            mDialogSure.setOnClickListener(this);
            mGetMessge.setOnClickListener(this);
            // The verify button is enabled only while the code field holds text.
            mCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    if (TextUtils.isEmpty(s.toString())) {
                        mDialogSure.setEnabled(false);
                    } else {
                        mDialogSure.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            mDialog.setContentView(mViews);

            // Restores the status-bar style that showDialog changes with setBarColor.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDark(true,R.color.colorTrans,R.color.colorDark);
                }
            });
        }
        // Disabled on every show; it comes back only when the code field's text changes, even if
        // an old code is still in it.
        mDialogSure.setEnabled(false);
        // The snapshot is taken before show so it captures the activity and not the dialog.
        setBg();
        setBarColor(R.color.colorWhite);
        mDialog.show();
        // Every show asks for a new code.
        sendMessage(1);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setBg() {
        // Captures the activity's content view, stretches it to the screen size in dm and passes
        // it to RenderScriptBlurHelper.doBlur with 24, then shows the result as the dialog
        // background.
        View view = findViewById(android.R.id.content);
        Bitmap bitmaps = getBitmapFromView(view);
        bitmaps = Bitmap.createScaledBitmap(bitmaps, dm.widthPixels, dm.heightPixels, false);
        bitmaps = RenderScriptBlurHelper.doBlur(bitmaps, 24, true, this);
        mDialogBg.setImageBitmap(bitmaps);
    }

    Thread mThread;
    /**
     * On each tick while isOpen is set, time drops by one and the label is updated. After a
     * successful request shows 60, the ticks give 59, 58 and so on; at 0, time resets to 60,
     * isOpen clears and the link is re-enabled as a plain resend. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isOpen) {
                time--;
                if (time == 0) {
                    time = 60;
                    isOpen = false;
                    mGetMessge.setTextColor(ContextCompat.getColor(context, R.color.colorEdit));
                    mGetMessge.setEnabled(true);
                    mGetMessge.setText("重新获取");
                } else {
                    mGetMessge.setText("(" + time + ")重新获取");
                }
            }
            return false;
        }
    });

    /**
     * The view must already be laid out, since Bitmap.createBitmap throws for a zero width or
     * height.
     */
    private static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Receives clicks only from the three dialog views registered in showDialog; the main screen's
     * buttons are routed through onClickMethod instead.
     */
    @Override
    public void onClick(View view) {
        if (view == mDialogClose) {
            mDialog.dismiss();
        } else if (view == mDialogSure) {
            valicode();
        } else if (view == mGetMessge) {
            sendMessage(2);
        }
    }

    /**
     * Starts the dialog spinner and posts the account with the typed code. On success it leaves
     * the spinner running and calls submitCash, whose onFinished clears it. Any failure restores
     * the verify button here.
     */
    private void valicode() {
        dialogLoading();
        RequestParams param = new RequestParams("https://api.example/api.php?op=shop_register&a=VerifyCode");
        param.addBodyParameter("phone", draw.aliaccount);
        param.addBodyParameter("code", mCode.getText().toString());
        x.http().post(param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject mObject;
                try {
                    mObject = new JSONObject(result);
                    if (mObject.getBoolean("success")) {
                        submitCash();
                    } else {
                        endDialogLoading();
                        MyTost.showCenterToast(context, mObject.getString("content"), 50);
                    }
                } catch (JSONException e) {
                    endDialogLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                endDialogLoading();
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

    /**
     * Posts the session token and the amount exactly as typed. On success it opens
     * Activity_WithDrawResult with that amount and closes the dialog; other replies are shown as
     * toasts or treated as a lost session.
     */
    private void submitCash() {
        RequestParams param = new RequestParams("https://api.example/api.php?op=shop_center&a=CashOut");
        param.addBodyParameter("token", MyApplication.user.getToken());
        param.addBodyParameter("money", mMoney.getText().toString());
        x.http().post(param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject mObject;
                try {
                    mObject = new JSONObject(result);
                    if (mObject.getBoolean("success")) {
                        Intent iResult = new Intent(context, Activity_WithDrawResult.class);
                        iResult.putExtra("data", mMoney.getText().toString());
                        startActivity(iResult);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        mDialog.dismiss();
                    } else {

                        String mContent = mObject.getString("content");
                        // A "content" equal to any of three resource strings is treated as a lost
                        // session, and the dialog's button calls MyApplication.exit.
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),mContent)||TextUtils.equals(getResources().getString(R.string.lock),mContent)||TextUtils.equals(getResources().getString(R.string.userNoExist),mContent)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context, mObject.getString("content"), 50);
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
                // The spinner left running by valicode is cleared here, after the success or error
                // handling for this request.
                endDialogLoading();

            }

        });
    }

    // shows the spinner on the dialog's confirm button
    public void dialogLoading() {
        mDialogSure.setText("");
        mDialogSure.setEnabled(false);
        mDialogLoading.setVisibility(View.VISIBLE);
        mDialogLoading.startAnimation(mRoating);
    }

    // hides the spinner and restores the dialog's confirm button
    public void endDialogLoading() {
        mDialogLoading.clearAnimation();
        mDialogLoading.setVisibility(View.GONE);
        mDialogSure.setText("验证");
        mDialogSure.setEnabled(true);
    }


    /**
     * The account and balance shown on screen; onActivityResult replaces it with the editor's
     * copy.
     */
    WithDraw draw;

    @Override
    protected void onDestroy() {
        MyApplication.removeTempAty(this);
        if (mThread != null) {
            // Without the interrupt the ticker thread would keep posting to mHandler after the
            // activity is gone.
            mThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode isn't checked: any returned intent is read, and its WithDraw replaces draw
        // and refreshes the three labels when draw is already set.
        if (requestCode == REQ_ACCOUNT && data != null) {
            WithDraw draws = (WithDraw) data.getSerializableExtra("data");
            if (draw != null) {
                draw = draws;
                mName.setText(draw.aliname);
                mAccount.setText(draw.aliaccount);
                mWallet.setText(draw.wbalance + "元");
            }
        }
    }
}
