/*
 * Edits the store name. initViews pre-fills the field with the intent's "name" extra, and a
 * TextWatcher enables the button only while the text is non-empty and differs from that original.
 * Pressing the button calls saveData, which posts the token and the field's current text.
 * startLoading and endLoading swap the button label for a spinner around the request, and a
 * successful response closes the screen.
 */
package com.talnono.vvmanager.home.store;

import android.content.Context;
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

@ContentView(R.layout.activity_storechangename)
public class Activity_StoreChangeName extends ActivityBase {


    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.item_buttom_sure)
    private Button mSave;

    @ViewInject(R.id.changeName_et)
    private EditText mEt;


    @ViewInject(R.id.item_loading)
    private View mLoading;


    /**
     * Set to this activity in onCreate before initViews, and used by the toasts, the dialog and
     * exit inside the request callbacks.
     */
    private  Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
         context = this;
          initViews();


    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("门店名称");
        final String name = getIntent().getStringExtra("name");
        // The watcher is attached only after setText, so pre-filling does not trigger it;
        // disabling here makes the button start off.
        mSave.setEnabled(false);
        mEt.setText(name);
        mSave.setText("保存");
        // Puts the caret after the pre-filled text.
        mEt.setSelection(mEt.getText().toString().length());
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // With an original name "A", typing "AB" enables the button, while deleting back
                // to "A" or clearing to "" disables it.
                if (TextUtils.isEmpty(s.toString())) {
                    mSave.setEnabled(false);
                } else if (TextUtils.equals(s.toString(), name)) {
                    mSave.setEnabled(false);
                } else {
                    mSave.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Event({R.id.headView_back, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                 onBackPressed();
                break;
            case R.id.item_buttom_sure:
                saveData();
                break;
        }
    }

    private void saveData() {
        load.startLoading(false);
        startLoading();


        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_infor&a=ShopName");
        params.addBodyParameter("token", MyApplication.user.getToken());
        // The text is read when the request is built, so edits made after pressing save are not
        // sent.
        params.addBodyParameter("ename", mEt.getText().toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")){
                        MyTost.showBigToast(context,"修改成功",50,1);
                        finish();
                    }else {
                        String content = object.getString("content");
                        // The same three server messages are treated as a lost login and end in
                        // MyApplication.exit after the dialog is confirmed; other failures show
                        // the server's content as a toast.
                        if ( TextUtils.equals(getResources().getString(R.string.noExistToken),content)|| TextUtils.equals(getResources().getString(R.string.lock),content) || TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context,object.getString("content"),50);
                        }

                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the screen stays open.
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
                // Runs after success, error or cancel, so the loading overlay and the button are
                // always restored.
                load.stopLoading();
                endLoading();

            }
        });

    }

    public void startLoading(){
        mLoading.setVisibility(View.VISIBLE);
        mSave.setText("");
        mSave.setEnabled(false);
        // MyApplication.mRoate supplies the spinner animation; endLoading clears it before hiding
        // the view.
        mLoading.startAnimation(MyApplication.mRoate);

    }

    public void endLoading(){
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        // Enabled without consulting the watcher, so after a failed request the button is active
        // even though the text is unchanged.
        mSave.setEnabled(true);
        mSave.setText("保存");

    }

}
