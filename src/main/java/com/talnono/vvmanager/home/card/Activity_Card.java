/*
 * Lists the shop's membership cards and routes the user to add, edit or view stopped cards. Each
 * onResume loads the list again through getDatas; pull-to-refresh and the network-error retry
 * button call it too. The isFisrt flag decides whether a full-screen loading view hides the rest
 * of the screen. It also decides whether a failure shows the network-error view or only a toast.
 * Opening the add/edit screen is allowed for user types "1" and "3", and for other users only when
 * their purview holds the card-management permission id. The same check is applied to item taps
 * and to the add button.
 */
package com.talnono.vvmanager.home.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.MyAdapterVipCard;
import com.talnono.vvmanager.entity.VipCard;
import com.talnono.vvmanager.tools.GetUserInfo;
import com.talnono.vvmanager.tools.MyDialogTools;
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

@ContentView(R.layout.activity_vipcard)
public class Activity_Card extends ActivityBase {


    /**
     * Assigned in onCreate before initViews runs, because the layout manager, the adapter and
     * every Intent built here use it.
     */
    private Context context;

    @ViewInject(R.id.firstLoading)
    private View mFirstLoading;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_emp_stopView)
    private View mEmpStop;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    /**
     * Created once in initViews; each successful getDatas replaces its whole list rather than
     * appending.
     */
    MyAdapterVipCard mAdapter;
    //第一次进入显示loading
    boolean isFisrt = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("会员卡");

        // The empty view stays hidden until a successful reply contains no cards; its
        // stopped-cards link is made visible so the user can still reach the stopped list from
        // there.
        mEmp.setVisibility(View.GONE);
        mEmpStop.setVisibility(View.VISIBLE);

        mEmpImg.setImageResource(R.mipmap.empty_2);
        mEmpTv.setText("没有会员卡哦~");


        mSwipeLayout.setColorSchemeResources(R.color.colorEdit);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        mAdapter = new MyAdapterVipCard(context, new MyAdapterVipCard.OnItemClick() {
            @Override
            public void onItemsClicks(VipCard.CardEntity card) {
                // User types "1" and "3" skip the permission lookup; any other type must hold the
                // card-management permission id in its purview.
                if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
                    Intent iAdd=new Intent(context, Activity_CardAdd.class);
                    iAdd.putExtra("card",card);
                    // Passing the tapped card with type 1 opens Activity_CardAdd for that card;
                    // the add button opens the same activity with no extras.
                    iAdd.putExtra("type",1);
                    startActivity(iAdd);
                } else {
                    if (MyApplication.user.getPurview().contains(MyApplication.getPermissionIds("管理会员卡"))) {
                        //管理权限
                        Intent iVipCard = new Intent(context, Activity_CardAdd.class);
                        iVipCard.putExtra("card", card);
                        iVipCard.putExtra("type", 1);
                        startActivity(iVipCard);
                    } else {
                        MyTost.showBigToast(context, "没有权限", 50, 0);
                    }
                }
            }
        }, false);
        mRecyclerView.setAdapter(mAdapter);

        // A pull refresh reuses getDatas; once the first load has succeeded it only ends the swipe
        // spinner in onFinished and shows no full-screen loading.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDatas();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate makes the list reload after returning from
        // Activity_CardAdd or Activity_CardStop. When no user is cached, the load waits for
        // GetUserInfo.
        if (MyApplication.user == null) {
            GetUserInfo.getUserInfo(context, true, new GetUserInfo.User() {
                @Override
                public void success() {
                    getDatas();
                }

                @Override
                public void fail() {
                    MyApplication.exit(context);
                }
            });
        } else {
            getDatas();
        }
    }

    private void getDatas() {
        // isFisrt is cleared only on a successful reply, so after a failed first load the retry
        // button shows the full-screen loading view again.
        if (isFisrt) {
            //第一次进入显示loading
            mFirstLoading.startAnimation(MyApplication.mRoate);
            mFirstLoading.setVisibility(View.VISIBLE);

            mEmp.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
        }

        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_vip&a=ViewCard");
        params.addBodyParameter("token", MyApplication.user.getToken());
        // The request always sends isstop as "0"; the stopped cards are listed by
        // Activity_CardStop instead.
        params.addBodyParameter("isstop", "0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("------", "----" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        if (isFisrt) {
                            isFisrt = false;
                        }
                        VipCard card = new Gson().fromJson(result, VipCard.class);
                        List<VipCard.CardEntity> cardEntityList = card.getContent();
                        // The adapter gets the list even when it is null or empty; the check below
                        // then picks between the list and the empty view.
                        mAdapter.setList(cardEntityList);

                        if (cardEntityList == null || cardEntityList.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            mEmp.setVisibility(View.VISIBLE);
                        } else {
                            mEmp.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //错误信息
                        String content = object.getString("content");
                        // Only these three server messages trigger the re-login dialog, whose
                        // confirm button exits the app; any other message is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            //退出到首页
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
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                // The network-error view appears only while no load has succeeded; later failures
                // show only the toast, so the list already shown stays on screen.
                if (isFisrt) {
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the first-load view and the swipe refresh
                // indicator are always cleared.
                mFirstLoading.clearAnimation();
                mFirstLoading.setVisibility(View.GONE);

                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Event({R.id.headView_back, R.id.item_netWrong_sure, R.id.card_stopView, R.id.item_emp_stopView, R.id.vipCard_Add})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                getDatas();
                break;
            case R.id.card_stopView:
            // Both the list's stopped-cards link and the one inside the empty view open the same
            // stopped-card screen.
            case R.id.item_emp_stopView:
                //已停发的会员卡
                Intent iStop=new Intent(context, Activity_CardStop.class);
                startActivity(iStop);
                break;
            case R.id.vipCard_Add:
                //添加会员卡
                if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
                    Intent iAdd=new Intent(context, Activity_CardAdd.class);
                    startActivity(iAdd);
                } else {
                    if (MyApplication.user.getPurview().contains(MyApplication.getPermissionIds("管理会员卡"))) {
                        //管理权限
                        Intent iVipCard = new Intent(context, Activity_CardAdd.class);
                        startActivity(iVipCard);
                    } else {
                        MyTost.showBigToast(context, "没有权限", 50, 0);
                    }
                }
                break;
        }
    }

}
