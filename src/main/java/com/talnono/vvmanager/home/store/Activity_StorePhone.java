/*
 * Edits one or two store phone numbers. The "data" extra holds them comma-joined: the first fills
 * phone1, and a non-empty second reveals phone2 and sets isShow. Tapping the toggle view flips
 * isShow, showing or hiding phone2 and switching the icon level. Watchers cut each field to 11
 * characters, and checkButton enables save only when phone1 has 11 characters and, while isShow,
 * phone2 has too. Saving joins the numbers with a comma, posts them with the token, and handles
 * the reply the same way the announcement screen does.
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
import android.widget.ImageView;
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
 * 门店电话
 */
@ContentView(R.layout.activity_storephone)
public class Activity_StorePhone extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.storeAddPhone_phone1)
    private EditText mPhone1;

    @ViewInject(R.id.storeAddPhone_phone2)
    private EditText mPhone2;

    @ViewInject(R.id.storeAddPhoneImg)
    private ImageView mSelectImg;

    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;

    @ViewInject(R.id.item_loading)
    private View mLoading;

    /**第二个电话显示*/
    boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede initViews(), which uses the injected views and binds nothing itself.
        x.view().inject(this);
        initViews();
    }



    /**
     * The message code is ignored; after the 500 ms delay this requests the keyboard for phone1
     * only.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            InputMethodManager inputManager =(InputMethodManager)
                    mPhone1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mPhone1,0);
            return false;
        }
    });



    private void initViews(){
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("门店电话");
        mSure.setText("保存");
        String tel = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(tel)){
            // String.split drops trailing empties, so "A," yields one element and phone2 stays
            // hidden, while ",B" leaves phone1 blank but shows phone2 with B.
            String[] data = tel.split(",");
            if (!TextUtils.isEmpty(data[0])){
                mPhone1.setText(data[0]);
                mPhone1.setSelection(mPhone1.getText().toString().length());
            }
            if (data.length > 1){
                if (!TextUtils.isEmpty(data[1])){
                    isShow = true;
                    mPhone2.setText(data[1]);
                    mSelectImg.setImageLevel(1);
                    mPhone2.setVisibility(View.VISIBLE);
                    mPhone2.setSelection(mPhone2.getText().toString().length());
                }
            }
        }else {
            // The watchers are attached after the prefill, so prefilled text does not run them;
            // the button is disabled here only when no data arrived.
            mSure.setEnabled(false);
        }


        mPhone1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Under 11 characters disables save; over 11 keeps the first 11, so pasting 13
                // digits truncates to 11. The setText re-enters this watcher with exactly 11
                // characters, and that pass runs checkButton.
                if (TextUtils.isEmpty(charSequence.toString()) || charSequence.toString().length() < 11){
                    mSure.setEnabled(false);
                }else {
                    if (charSequence.toString().length() > 11){
                        String show = charSequence.toString().substring(0,11);
                        mPhone1.setText(show);
                        mPhone1.setSelection(mPhone1.getText().toString().length());
                    }
                    // Uses checkButton instead of enabling directly, so a visible but incomplete
                    // phone2 keeps the button off.
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mPhone2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // While phone2 is hidden its edits do not change the button. Toggling it on sets
                // isShow before clearing the field, so the clear runs this watcher and disables
                // save until a second 11-character number is typed.
                if (!isShow){
                    return;
                }
                if (TextUtils.isEmpty(charSequence.toString()) || charSequence.toString().length() < 11){
                    mSure.setEnabled(false);
                }else {
                    if (charSequence.toString().length() > 11){
                        String show = charSequence.toString().substring(0,11);
                        mPhone2.setText(show);
                        mPhone2.setSelection(mPhone2.getText().toString().length());
                    }
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mHandler.sendEmptyMessageDelayed(1,500);
    }

    /**
     * Enables save only when phone1 has at least 11 characters and, while phone2 is shown, phone2
     * does as well; the watchers' truncation makes "at least 11" mean exactly 11.
     */
    private void checkButton(){
        if (TextUtils.isEmpty(mPhone1.getText().toString()) || mPhone1.getText().toString().length() < 11){
            mSure.setEnabled(false);
        }else {
            if (isShow){
                if (TextUtils.isEmpty(mPhone2.getText().toString()) || mPhone2.getText().toString().length() < 11){
                    mSure.setEnabled(false);
                }else {
                    mSure.setEnabled(true);
                }
            }else {
                mSure.setEnabled(true);
            }
        }
    }

    @Event({R.id.headView_back,R.id.storeAddPhoneView,R.id.item_buttom_sure})
    private void onClickMethod(View v){
        switch (v.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.storeAddPhoneView:
                // Hiding phone2 keeps its text, but that text is no longer sent; checkButton
                // re-runs so phone1 alone can re-enable save.
                if (isShow){
                    isShow = false;
                    mPhone2.setVisibility(View.GONE);
                    mSelectImg.setImageLevel(0);
                    checkButton();
                }else {
                    isShow = true;
                    mPhone2.setVisibility(View.VISIBLE);
                    mSelectImg.setImageLevel(1);
                    mPhone2.setText("");
                }
                break;
            case R.id.item_buttom_sure:
                // With phone2 shown and filled this sends "A,B", the same format the initial extra
                // is parsed from; otherwise it sends phone1 alone.
                String data = mPhone1.getText().toString();
                if (isShow){
                    if (!(TextUtils.isEmpty(mPhone2.getText().toString()))){
                        data = data + "," + mPhone2.getText().toString();
                    }
                }


                savePhone(data);
                break;
        }
    }

    /**
     * Disables and blanks the button while a request runs, so another save cannot start.
     */
    public void start(){
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRoating);
        mSure.setText("");
        mSure.setEnabled(false);
    }

    /**
     * Re-enables the button unconditionally and does not recheck field lengths.
     */
    public void end(){
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        mSure.setText("保存");
        mSure.setEnabled(true);
    }

    private void savePhone(String contactat){
        start();
        load.startLoading(false);
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_infor&a=UpdatePhone");
        // The joined number string goes in "contactat"; MyApplication.user must be set for the
        // token.
        params.addBodyParameter("contactat", contactat);
        params.addBodyParameter("token", MyApplication.user.getToken());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject data = new JSONObject(s);
                    // Success toasts and goes back; a reply lacking the expected keys throws
                    // JSONException, which is only printed.
                    if (data.getBoolean("success")){
                        MyTost.showBigToast(context,"修改成功",50,1);
                        onBackPressed();
                    }else {

                        String content = data.getString("content");

                        // These three resource strings signal an invalid session; confirming the
                        // dialog calls MyApplication.exit.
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
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            // Runs after success, error or cancel, stopping the shared loader before end()
            // restores the button.
            @Override
            public void onFinished() {
                load.stopLoading();
                end();
            }
        });
    }

}
