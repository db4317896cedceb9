/*
 * Fetches the user's income and expense records in one POST and shows them in a RecyclerView
 * grouped by date. A success reply is parsed with Gson into CostRecrordEntity; each entry becomes
 * a header row followed by one row per record. isFinish and mHandler together show the loading
 * view only if the request is still running after 500 ms. isFisrt chooses between the full-screen
 * network error view and a toast. Tapping a row opens Activity_InOutDetails with that record's
 * eid, and session-error replies show a dialog that leads to MyApplication.exit.
 */
package com.talnono.vvmanager.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.InOutViewHolder;
import com.talnono.vvmanager.adapter.TradeRecordViewHolderTitle;
import com.talnono.vvmanager.entity.CostRecrordEntity;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.githang.groundrecycleradapter.GroupRecyclerAdapter;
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

@ContentView(R.layout.activity_inout)
public class Activity_InOut extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    /**
     * Set to this activity in onCreate; it is used for inflating rows, showing dialogs and
     * building the details Intent.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mTitle.setText("收支明细");
        mEmpTv.setText("还没有收支明细哦~");
        mEmpImg.setImageResource(R.mipmap.empty_3);
        getData();
    }

    /**
     * While true, getData arms the delayed loading view, and a network error shows the full-screen
     * error view instead of a toast.
     */
    boolean isFisrt = true;

    /**
     * Starts true, becomes false when a request starts, and returns to true in onFinished; the
     * handler reads it to decide whether the loading view is still needed.
     */
    boolean isFinish = true;

    // Shows the loading indicator only if the request is still running after the delay
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If the reply came within 500 ms, isFinish is already true and nothing is shown, so a
            // fast load never flashes the spinner.
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRoating);
            }
            return false;
        }
    });

    private void getData() {
        if (isFisrt) {
            isFinish = false;
            mHandler.sendEmptyMessageDelayed(1, 500);
            // Hides any earlier error view before retrying.
            mNetWrong.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams("https://vv-shop.example/api.php?op=shop_infor&a=WbalanceRecord");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.e("-------", "---------收支明细=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The reply is parsed twice: JSONObject only to read the success flag,
                        // then Gson for the full record tree.
                        CostRecrordEntity costRecrordEntity = new Gson().fromJson(result, CostRecrordEntity.class);
                        setDatas(costRecrordEntity);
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
                    // A reply that is not valid JSON only logs here; the list and the empty view
                    // stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isFisrt) {
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the loading view is always cleared and a
                // later delayed message finds isFinish true.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new adapter from the parsed groups, or shows the empty view when there is nothing
     * to list.
     */
    private void setDatas(final CostRecrordEntity costRecrordEntity) {
        final List<CostRecrordEntity.CostRecrordEntity2> costRecrordEntity2s = costRecrordEntity.getContent();
        // A missing or zero-length content list shows the empty view and leaves any adapter unset.
        if (costRecrordEntity2s == null || costRecrordEntity2s.size() == 0) {
            mEmp.setVisibility(View.VISIBLE);
            return;
        }
        // Each element of the list is one group (a date header); its getItems() list provides the
        // child rows, counted by getChildCount below.
        GroupRecyclerAdapter<CostRecrordEntity.CostRecrordEntity2, TradeRecordViewHolderTitle, InOutViewHolder> mAdapter = new GroupRecyclerAdapter<CostRecrordEntity.CostRecrordEntity2, TradeRecordViewHolderTitle, InOutViewHolder>(costRecrordEntity2s) {
            @Override
            protected TradeRecordViewHolderTitle onCreateGroupViewHolder(ViewGroup parent) {
                return new TradeRecordViewHolderTitle(LayoutInflater.from(context).inflate(R.layout.item_title, parent, false));
            }

            @Override
            protected InOutViewHolder onCreateChildViewHolder(ViewGroup parent) {
                return new InOutViewHolder(LayoutInflater.from(context).inflate(R.layout.item_inout, parent, false));
            }

            @Override
            protected void onBindGroupViewHolder(TradeRecordViewHolderTitle holder, int groupPosition) {
                final CostRecrordEntity.CostRecrordEntity2 enti = costRecrordEntity2s.get(groupPosition);
                holder.mTitle.setText(enti.getDate());
            }

            @Override
            protected void onBindChildViewHolder(InOutViewHolder holder, int groupPosition, int childPosition) {
                final CostRecrordEntity.RecrordEntity recrordEntity = costRecrordEntity2s.get(groupPosition).getItems().get(childPosition);
                holder.mMoney.setText(recrordEntity.getMoney());
                holder.mTime.setText(recrordEntity.getTime());
                holder.mType.setText(recrordEntity.getTypename());
                // Only these four type names are shown with a leading plus sign and colorFF; for
                // example, the type 办卡收入 with money "100" shows "+100". Every other type shows the
                // amount as sent, in colorDark.
                if (TextUtils.equals("办卡收入", recrordEntity.getTypename())||TextUtils.equals("续费收入", recrordEntity.getTypename())||TextUtils.equals("提现退回", recrordEntity.getTypename())||TextUtils.equals("经营收入", recrordEntity.getTypename())) {
                    holder.mMoney.setText("+" + recrordEntity.getMoney());
                    holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorFF));
                } else {
                    holder.mMoney.setText(recrordEntity.getMoney());
                    holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorDark));
                }
                // Hides the divider under the last row of a group; for a group of 3 items,
                // childPosition 2 gets no divider.
                if (childPosition == getChildCount(costRecrordEntity2s.get(groupPosition)) - 1) {
                    holder.mDiver.setVisibility(View.INVISIBLE);
                } else {
                    holder.mDiver.setVisibility(View.VISIBLE);
                }

                // The listener is reset on every bind, so a recycled row always opens the record
                // it currently shows.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOnClick(recrordEntity);
                    }
                });
            }

            @Override
            protected int getChildCount(CostRecrordEntity.CostRecrordEntity2 group) {
                // A group with null items counts as having no children instead of throwing.
                return group.getItems() == null ? 0 : group.getItems().size();
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // Hides the empty view in case an earlier state left it visible.
        mEmp.setVisibility(View.GONE);
    }

    public void setOnClick(CostRecrordEntity.RecrordEntity inout) {
        Intent iItems = new Intent(context, Activity_InOutDetails.class);
        // The details screen receives only the record's eid under the key "data", not the whole
        // record.
        iItems.putExtra("data", inout.getEid());
        startActivity(iItems);
    }

    @Event({R.id.headView_back})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
        }
    }
}
