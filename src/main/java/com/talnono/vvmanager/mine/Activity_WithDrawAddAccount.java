/*
 * Creates or edits the withdrawal account, a holder name plus account, for the WithDraw passed
 * under "data". Whether the extra holds both fields decides the mode: it picks the add or edit
 * request in saves and what happens after success. Both text watchers rely on checks(), so confirm
 * is enabled only while both fields are non-empty. After an edit, the updated WithDraw goes back
 * to the caller through setResult; after an add, a new Activity_WithDraw is started with it.
 * Either way, this screen then finishes.
 */
package com.talnono.vvmanager.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.WithDraw;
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

@ContentView(R.layout.activity_withdrawaddaccount)
public class Activity_WithDrawAddAccount extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.withdDrawAccount_name)
    private EditText mName;
    @ViewInject(R.id.withdDrawAccount_account)
    private EditText mAcccount;


    /**
     * May be null when the screen is opened without an extra; saves creates one after a successful
     * add.
     */
    WithDraw data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews(){
        isDark(true,R.color.colorTrans,R.color.colorDark);
        mSure.setText("确定");
        mTitle.setText("设置提现账户");
        data = (WithDraw) getIntent().getSerializableExtra("data");
        // A missing WithDraw or one lacking either field means add mode: the fields stay blank and
        // confirm starts disabled.
        if(data==null||TextUtils.isEmpty(data.aliaccount)||TextUtils.isEmpty(data.aliname)){
            mSure.setEnabled(false);
        }else {
            mName.setText(data.aliname);
            mAcccount.setText(data.aliaccount);
            // Puts the caret at the end of the prefilled account and focuses it, so editing starts
            // there.
            mAcccount.setSelection(mAcccount.getText().toString().length());
            mAcccount.setFocusable(true);
            mAcccount.setFocusableInTouchMode(true);
            mAcccount.requestFocus();
            mSure.setEnabled(true);
        }
        mAcccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // This watcher sees only its own field, so a non-empty value still goes through
                // checks(), which looks at both fields.
                if(TextUtils.isEmpty(s)||s.length()==0){
                    mSure.setEnabled(false);
                }else{
                   checks();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if(TextUtils.isEmpty(s)||s.length()==0){
                    mSure.setEnabled(false);
                }else{
                    checks();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Enables confirm only when both the account and the name hold text, e.g. a name with an empty
     * account keeps it disabled.
     */
    private void checks(){
        if(!TextUtils.isEmpty(mAcccount.getText().toString())&&!TextUtils.isEmpty(mName.getText().toString())){
            mSure.setEnabled(true);
        }else {
            mSure.setEnabled(false);
        }
    }
    @Event({R.id.headView_back,R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_buttom_sure:
                saves();
                break;
        }
    }

    /**
     * Swaps the confirm label for a spinner and disables the button; endLoading restores the label
     * and re-enables it.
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
        mSure.setText("确定");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    private void saves() {
        loading();
        // The mode is fixed before the request because the success callback overwrites data's
        // fields, which would otherwise turn an add into an edit.
        final boolean isEdit = !(data == null || TextUtils.isEmpty(data.aliname) || TextUtils.isEmpty(data.aliaccount));
        RequestParams param;
        // Uses the same test as isEdit, so the endpoint always matches the mode used after
        // success.
        if(data==null||TextUtils.isEmpty(data.aliname)||TextUtils.isEmpty(data.aliaccount)){
            param=new RequestParams("https://api.example/api.php?op=shop_center&a=AddAccount");
        }else {
            param=new RequestParams("https://api.example/api.php?op=shop_center&a=EditAccount");
        }
        param.addBodyParameter("token", MyApplication.user.getToken());
        param.addBodyParameter("aliname", mName.getText().toString());
        param.addBodyParameter("aliaccount", mAcccount.getText().toString());
        x.http().post(param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject mObject;
                try {
                    mObject = new JSONObject(result);
                    if (mObject.getBoolean("success")) {
                        // data is null only in add mode when the screen was opened without an
                        // extra.
                        if (data == null) {
                            data = new WithDraw();
                        }
                        data.aliaccount=mAcccount.getText().toString();
                        data.aliname=mName.getText().toString();
                        if(isEdit){
                            Intent intent = new Intent();
                            intent.putExtra("data",data);
                            // Returns result code 22 with the updated WithDraw; Activity_WithDraw
                            // reads it by request code alone.
                            setResult(22, intent);
                            MyTost.showBigToast(context,"修改成功",50,1);
                            overridePendingTransition(R.anim.anim_slide_activity_open_enter,R.anim.zoomout);
                        }else {
                            MyTost.showBigToast(context,"设置成功",50,1);
                            // In add mode no caller result is set; a fresh withdraw screen is
                            // opened with the new account instead.
                            Intent intent = new Intent(context, Activity_WithDraw.class);
                            intent.putExtra("data", data);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        String mContent = mObject.getString("content");
                        // These three server messages mean the session is gone, so the user is
                        // sent to MyApplication.exit rather than shown a toast.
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
                // Restores the confirm button after every outcome, including success, where the
                // screen is already finishing.
                endLoading();

            }

        });
    }
}
