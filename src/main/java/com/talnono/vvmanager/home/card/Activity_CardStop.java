/*
 * Lists the shop's stopped membership cards by posting the token with `isstop=1` and binding the
 * parsed `VipCard` list to a read-only adapter. `getData` runs on every `onResume`, on
 * pull-to-refresh and from the retry button. The full-screen spinner and the network error view
 * apply only until the first successful response, which clears `isFisrt`.
 */
package com.talnono.vvmanager.home.card;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.MyAdapterVipCard;
import com.talnono.vvmanager.entity.VipCard;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cardstop)
public class Activity_CardStop extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.firstLoading)
    private View firstLoading;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    private MyAdapterVipCard mAdaper;
    private Context context;
    /**
     * Becomes false only in `onSuccess`. After a failed first load the retry button shows the
     * spinner and the error view again.
     */
    boolean isFisrt=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Must be set before `initViews`, because the adapter and the layout manager are built
        // with this `context`.
        context =this;
        initViews();
    }

    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorDark);
        mTitle.setText("已停办会员卡");
        mEmpTv.setText("还没有停办会员卡哦~");
        mEmpImg.setImageResource(R.mipmap.empty_2);
        mEmp.setVisibility(View.GONE);
        // The item click handler does nothing, and the `true` flag is passed to the adapter, so
        // tapping a stopped card has no effect here.
        mAdaper=new MyAdapterVipCard(context, new MyAdapterVipCard.OnItemClick() {
            @Override
            public void onItemsClicks(VipCard.CardEntity entity) {
            }
        },true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        mRecyclerView.setAdapter(mAdaper);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in `onResume` rather than `onCreate` refreshes the list each time the screen
        // comes back to the front.
        getData();
    }

    private void getData() {
        // On later loads only the swipe indicator shows progress, so the list stays visible.
        if (isFisrt){
            firstLoading.setVisibility(View.VISIBLE);
            firstLoading.startAnimation(MyApplication.mRoate);
            mNetWrong.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_vip&a=ViewCard");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("isstop", "1");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("---------", "-------停办="+s);
                // Cleared before parsing, so even a reply that fails to parse or reports no
                // success ends first-load mode.
                if (isFisrt)
                    isFisrt=false;  //代表第一次加载完成
                try {
                    JSONObject object=new JSONObject(s);
                    if (object.getBoolean("success")){
                        Gson gson=new Gson();
                        VipCard card=gson.fromJson(s, VipCard.class);
                        List<VipCard.CardEntity> list=card.getContent();
                        mAdaper.setList(list);
                        // A null or empty list shows the empty view. When the server reports no
                        // success, the list and the empty view are left unchanged.
                        if (list==null||list.size()==0){
                            mEmp.setVisibility(View.VISIBLE);
                        }else {
                            mEmp.setVisibility(View.GONE);
                        }
                    }else {
                        MyTost.showCenterToast(context,object.getString("content"),50);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
                // The error view is shown only on the first load. Later failures keep the old list
                // and show only the toast.
                if (isFisrt)
                    mNetWrong.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the spinner and the refresh indicator
                // are always stopped.
                firstLoading.clearAnimation();
                firstLoading.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }





    @Event({
            R.id.headView_back,
            R.id.item_netWrong_sure
    })
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                // Retries from the error view. Because `isFisrt` is still true, the spinner is
                // shown again and the error view is hidden.
                getData();
                break;

        }
    }

}
