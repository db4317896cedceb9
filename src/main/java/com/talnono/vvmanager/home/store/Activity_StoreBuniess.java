/*
 * Lets the user pick one business category from a list and either hand the choice back to the
 * calling screen or post it to the server. initViews reads the current category and a mode from
 * the launching intent, fills the adapter and preselects the matching entry. The itemSelected
 * listener keeps the shared business field in step with the list and enables the save view.
 * Pressing save with type 1 returns the choice through setResult; any other type calls save(),
 * where start() and end() swap the save view for a spinner around the request.
 */
package com.talnono.vvmanager.home.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.AdapterStoreBuniess;
import com.talnono.vvmanager.entity.Buniess;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_storebuniess)
public class Activity_StoreBuniess extends ActivityBase {

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;

    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.item_text_tv)
    private TextView mSave;

    @ViewInject(R.id.item_text_loading)
    private View mLoading;

    AdapterStoreBuniess mAdapter;
    /**
     * Currently chosen category name; it starts as the intent's "business" extra, is overwritten
     * by each non-empty selection, and is the value that gets returned or posted.
     */
    String business ;
    /**
     * Mode from the intent's "type" extra, defaulting to 0; only the value 1 makes save return the
     * result instead of posting it.
     */
    int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event handler, so it must run before
        // initViews touches any view.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("经营品类");
        business = getIntent().getStringExtra("business");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        List<Buniess> buniessList = Buniess.getTestDatas();
        type = getIntent().getIntExtra("type",0);
        mAdapter = new AdapterStoreBuniess(context, buniessList, itemSelected);
        mRecyclerView.setAdapter(mAdapter);
        // Linear search for the entry whose name equals the incoming business. If no entry
        // matches, for example an unknown or missing name, current stays -1 and the save view
        // starts disabled.
        int current = -1;
        for (int i = 0; i < buniessList.size(); i++) {
            if (TextUtils.equals(business,buniessList.get(i).getName())){
                current = i;
                break;
            }
        }
        mAdapter.setCurrent(current);
        if (current!=-1){
            mSave.setEnabled(true);
        }else {
            mSave.setEnabled(false);
        }
    }

    @Event({R.id.headView_back, R.id.item_text_tv})
    private void onClickMethos(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_text_tv:
                // type 1: return the selection to the caller instead of saving it
                if (type==1){
                    Intent iSave = new Intent();
                    iSave.putExtra("business",business);
                    // Result code 1 with the chosen name under "business"; finish then plays the
                    // zoom transition.
                    setResult(1,iSave);
                    finish();
                    overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                }else {
                    save();
                }

                break;

        }
    }

    private void save() {
        // start() disables the save view before posting, so it cannot be pressed again until
        // onFinished calls end().
        start();
        load.startLoading(false);
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_infor&a=ShopCore");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("corebusiness",business);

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
                        // Three server messages, compared with string resources, lead to a
                        // one-button dialog asking the user to log in again, whose confirm calls
                        // MyApplication.exit; any other message is shown as a toast.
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
                    // A malformed response is only logged: no toast is shown and the activity
                    // stays open.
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
                // onFinished follows success, error and cancel alike, so the spinner and save view
                // are restored here whatever the outcome.
                load.stopLoading();
                end();


            }
        });
    }

    /**
     * Called by the adapter with the picked name; an empty text disables save but leaves business
     * at its previous value.
     */
    AdapterStoreBuniess.OnItemSelect itemSelected = new AdapterStoreBuniess.OnItemSelect() {
        @Override
        public void onItemSelected(String text) {
            if (!TextUtils.isEmpty(text)) {
                business = text;
                mSave.setEnabled(true);
            } else {
                mSave.setEnabled(false);
            }
        }
    };

    public void start() {
        mSave.setEnabled(false);
        mSave.setText("");
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRoating);
    }

    /**
     * Re-enables save and restores its label whether or not the request succeeded.
     */
    public void end() {
        mSave.setEnabled(true);
        mSave.setText("保存");
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);

    }
}
