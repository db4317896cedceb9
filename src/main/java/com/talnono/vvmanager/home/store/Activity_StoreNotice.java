/*
 * Edits the store announcement. Text from the "data" intent extra prefills the box, and a watcher
 * enables the save button only while the box holds text. Half a second after setup the soft
 * keyboard is requested for the box. Saving calls start() to show the loader and lock the button,
 * then posts the text with the user token. The request's onFinished always calls end() to restore
 * the button. On success it toasts and goes back; if the session is invalid it forces logout;
 * otherwise it shows the server's message.
 */
package com.talnono.vvmanager.home.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商家公告
 */

@ContentView(R.layout.activity_storenotice)
public class Activity_StoreNotice extends ActivityBase{

    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.et)
    private EditText mEt;

    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;

    @ViewInject(R.id.item_loading)
    private View mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event handler; this must run before
        // initViews(), which dereferences those fields.
        x.view().inject(this);

        initViews();
    }

    private void initViews(){
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("门店公告");
        // The watcher is attached before the prefill below, so setText(data) also runs
        // onTextChanged.
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button follows emptiness on every edit, so deleting the last character
                // disables it and typing one character enables it again.
                if (TextUtils.isEmpty(s.toString())){
                    mSure.setEnabled(false);
                }else {
                    mSure.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSure.setText("保存");
        String data = getIntent().getStringExtra("data");
        // A missing or empty extra leaves the box blank and the button disabled.
        if (TextUtils.isEmpty(data)){
            mSure.setEnabled(false);
        }else {
            mEt.setText(data);
            // Puts the caret after the prefilled text instead of at position 0.
            mEt.setSelection(mEt.getText().toString().length());
            mSure.setEnabled(true);
        }

        // The message code 1 is never read; the handler only requests the keyboard, and the 500 ms
        // delay gives the view time to be laid out first.
        mHandler.sendEmptyMessageDelayed(1,500);
    }

    /**
     * Created during activity construction, so it runs on the main thread; returning false lets
     * Handler's own handleMessage run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            InputMethodManager inputManager =(InputMethodManager)
                    mEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mEt,0);
            return false;
        }
    });


    @Event({R.id.headView_back,R.id.item_buttom_sure})
    private void onClickMethod(View v){
        switch (v.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_buttom_sure:
                save();
                break;
        }
    }

    /**
     * Blanks and disables the button so a second tap cannot post again while a request is running.
     */
    public void start(){
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRoating);
        mSure.setText("");
        mSure.setEnabled(false);
    }

    /**
     * Derives the enabled state from the current text instead of enabling unconditionally, so an
     * emptied box stays disabled after a save attempt.
     */
    public void end(){
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        mSure.setText("保存");

        String data = mEt.getText().toString();
        if (TextUtils.isEmpty(data)){
            mSure.setEnabled(false);
        }else {
            mEt.setText(data);
            mEt.setSelection(mEt.getText().toString().length());
            mSure.setEnabled(true);
        }
    }

    private void save(){
        start();
        load.startLoading(false);
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_infor&a=Bhours");
        params.addBodyParameter("token", MyApplication.user.getToken());
        // Sends the whole box content, which can be empty only if save() is reached some other
        // way, since the button requires text; MyApplication.user must be set.
        params.addBodyParameter("bulletin",mEt.getText().toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    // A reply lacking "success" or "content" throws JSONException, which is only
                    // printed; onFinished still restores the screen.
                    if (data.getBoolean("success")){
                        MyTost.showBigToast(context,"修改成功",50,1);
                        onBackPressed();
                    }else {

                        String content = data.getString("content");

                        // An exact match with any of these three string resources means the
                        // session is no longer valid; confirming the dialog calls
                        // MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken),content) || TextUtils.equals(getResources().getString(R.string.lock),content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context,data.getString("content"),50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success, error or cancel alike, so the loader and button are reset in
            // every case.
            @Override
            public void onFinished() {
                end();
                load.stopLoading();
            }
        });
    }
}
