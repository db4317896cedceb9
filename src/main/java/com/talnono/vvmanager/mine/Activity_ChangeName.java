/*
 * Lets the signed-in user change their display name. The field is prefilled from
 * MyApplication.user, and a TextWatcher keeps the clear icon and the save button in step with
 * whether the field is empty. The keyboard opens through mHandler 500 ms after setup. Save posts
 * the token and the new name. On success the name is written back to MyApplication.user and the
 * screen closes. Replies matching the token, lock or unknown-user strings show a dialog that leads
 * to MyApplication.exit. start() and end() bracket the request, so the button cannot be pressed
 * again until onFinished.
 */
package com.talnono.vvmanager.mine;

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

@ContentView(R.layout.activity_changename)
public class Activity_ChangeName extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.changeName_et)
    private EditText mEt;
    @ViewInject(R.id.changeName_delete)
    private View mDelete;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.item_loading)
    private View mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; initViews reads them, so it must run after this call.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("姓名");
        mLoading.setEnabled(false);
        mSure.setText("保存");
        // Save starts disabled, and only the watcher enables it again.
        mSure.setEnabled(false);
        // The prefill happens before the watcher is attached, so loading the current name does not
        // enable save; the user has to edit the field first.
        mEt.setText(MyApplication.user.getUname());
        // Places the cursor after the prefilled name rather than at its start.
        mEt.setSelection(mEt.getText().toString().length());
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only a zero-length field disables save; a name made only of spaces still counts
                // as non-empty and can be submitted.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    mDelete.setVisibility(View.GONE);
                    mSure.setEnabled(false);
                } else {
                    mDelete.setVisibility(View.VISIBLE);
                    mSure.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Because the watcher was attached after the prefill, the clear icon's first state is set
        // here by hand.
        if (TextUtils.isEmpty(mEt.getText().toString())) {
            mDelete.setVisibility(View.GONE);
        } else {
            mDelete.setVisibility(View.VISIBLE);
        }

        // The message code 1 is not checked by the handler; any message opens the keyboard.
        mHandler.sendEmptyMessageDelayed(1, 500);
    }

    // Opens the soft keyboard for the name field after a short delay
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            InputMethodManager imm =
                    (InputMethodManager) mEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEt, 0);
            return false;
        }
    });

    @Event({R.id.headView_back, R.id.changeName_delete, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.changeName_delete:
                // Clearing the text also fires the watcher, which disables save along with hiding
                // the icon.
                mEt.setText("");
                mDelete.setVisibility(View.GONE);
                break;
            case R.id.item_buttom_sure:
                saves();
                break;
        }
    }

    private void saves() {
        load.startLoading(false);
        start();
        // Sends the token and the field text as form fields; the text is sent untrimmed.
        RequestParams params = new RequestParams("https://vv-shop.example/api.php?op=shop_center&a=EntityName");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("uname", mEt.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Reads the field again at reply time and stores it on the shared user
                        // object, so other screens see the new name.
                        MyApplication.user.setUname(mEt.getText().toString());
                        MyTost.showBigToast(context, "修改成功", 50, 1);
                        finish();
                    } else {
                        String content = object.getString("content");
                        // A match with any of these three resource strings is treated as a lost
                        // session rather than an ordinary error message.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON only logs here; onFinished still restores the
                    // button.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                end();
                load.stopLoading();
            }
        });
    }

    public void start() {
        // Clears the label so the spinning view shows in its place, and disables the button to
        // block repeat posts.
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(MyApplication.mRoate);
    }

    public void end() {
        mSure.setText("保存");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }
}
