/*
 * Shows a shop's card-issue and renewal records, grouped by date, and lets staff confirm or open
 * each record. getData posts the logged-in user's token to the record endpoint; setDatas then
 * fills two header totals and builds a grouped adapter whose child rows call handleSure, reNewVip
 * or getHandleDetails. A swipe-down, a broadcast with the REFRESH action and each successful
 * confirmation all call getData again. Every request callback returns early once the fragment is
 * detached, and treats three server messages as a lost session that forces the user back to login.
 */
package com.talnono.vvmanager.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.TradeRecordViewHolderContent;
import com.talnono.vvmanager.adapter.TradeRecordViewHolderTitle;
import com.talnono.vvmanager.entity.CostRecrordEntity;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.RecyclerViewHeader;
import com.githang.groundrecycleradapter.GroupRecyclerAdapter;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_traderecord_handler)
public class Fragment_HandlerRecord extends Fragment {

    /**
     * Broadcast action used both to build the receiver's IntentFilter and to check incoming
     * intents, so another screen can send it to make this list reload.
     */
    public static final String REFRESH = "handleCardRefresh";
    LayoutInflater inflater;

    /**
     * The xUtils fields below are bound by the inject call in onCreateView and stay null until it
     * returns.
     */
    @ViewInject(R.id.mRecyclerViewHeader)
    private RecyclerViewHeader mHeader;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.header_count)
    private TextView mHeaderCount;
    @ViewInject(R.id.header_today)
    private TextView mHearToday;


    @ViewInject(R.id.otherView)
    private View mOtherView;
    @ViewInject(R.id.emp) //没有数据
    private View mEmp;
    @ViewInject(R.id.firstLoading)//loading
    private View mLoading;
    @ViewInject(R.id.item_netwrong) //无网络
    private View mNetWrong;

    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Spinning animation for the first-load indicator, set up in initViews and started by
     * mHandler.
     */
    private Animation mRoating;
    @ViewInject(R.id.header_t1)
    private TextView mT1;
    @ViewInject(R.id.header_t2)
    private TextView mT2;

    /**
     * Registered against the host activity in initViews and removed in onDestroy; any intent
     * carrying the REFRESH action triggers a full reload.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), REFRESH)) {
                getData();
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills every @ViewInject field
        // before returning the root view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup waits for onActivityCreated because initViews needs getActivity() for the layout
        // manager, the animation and receiver registration.
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRoating = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating);
        LinearInterpolator lir = new LinearInterpolator();
        // A linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out on each turn.
        mRoating.setInterpolator(lir);

        mT1.setText("今日办卡实收(元)");
        mT2.setText("办卡笔数");

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getData();
            }
        });
        IntentFilter filter = new IntentFilter(REFRESH);
        // The receiver is registered on the activity, so onDestroy must unregister it from that
        // same activity.
        getActivity().registerReceiver(mReceiver, filter);

        // Starts the first load as soon as the views are ready.
        getData();
    }


    /**
     * isFirst decides whether loading and network errors use the full-screen placeholders or only
     * a toast; isFinish is false while a getData request is in flight.
     */
    boolean isFirst = true;
    boolean isFinish = true;
    /**
     * Shows the loading view only if the request is still pending when the delayed message
     * arrives. A reply within 500 ms clears isFinish first, so fast loads never flash the spinner.
     * Returning false lets the Handler run its own handleMessage as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRoating);
            }
            return false;
        }
    });

    private void getData() {
        // The placeholder container is hidden first, so a reload that is not a first load leaves
        // the current list on screen while it waits.
        mOtherView.setVisibility(View.GONE);
        if (isFirst) {
            isFinish = false;
            mOtherView.setVisibility(View.VISIBLE);
            mNetWrong.setVisibility(View.GONE);
            mEmp.setVisibility(View.GONE);
            // Delays the spinner by 500 ms; see mHandler for why it is not shown at once.
            mHandler.sendEmptyMessageDelayed(1, 500);
        }


        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_record&a=CardRecord");
        // The token comes from the application-wide user object, so a user must be logged in
        // before this fragment loads.
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the fragment has been removed; without this check
                // getResources() and getActivity() would fail.
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(result);
                    // The server wraps every reply as success plus content. On success, content
                    // holds the JSON for the records entity; on failure it holds a message string.
                    if (object.getBoolean("success")) {
                        CostRecrordEntity costRecrordEntity = new Gson().fromJson(object.getString("content"), CostRecrordEntity.class);
                        setDatas(costRecrordEntity);

                    } else {
                        String content = object.getString("content");
                        // These three messages (missing token, locked account, unknown user) all
                        // mean the session is no longer valid, so the dialog's confirm button
                        // exits to login. Any other failure message is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                        }

                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged. onFinished still runs, so the spinners are
                    // cleared.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On the first load a failure replaces the whole list area with the network-error
                // view; later failures keep the existing list and only show a toast.
                if (isFirst) {
                    mEmp.setVisibility(View.GONE);
                    mOtherView.setVisibility(View.VISIBLE);
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so this is where the in-flight
                // flag, the first-load spinner and the swipe indicator are reset.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Fills the header totals from the reply, then either shows the empty view or builds a new
     * grouped adapter from the date groups.
     */
    private void setDatas(CostRecrordEntity costRecrordEntity) {
        final List<CostRecrordEntity.CostRecrordEntity2> costRecrordEntity2s = costRecrordEntity.getInfo();
        mHearToday.setText(costRecrordEntity.getTodaypay());
        mHeaderCount.setText(costRecrordEntity.getTodaycount());

        // The header is detached before the adapter changes and reattached only after the new
        // adapter is set. In the empty branch it stays detached.
        mHeader.detach();
        // Both a null list and an empty list count as no data.
        if (costRecrordEntity2s == null || costRecrordEntity2s.size() == 0) {
            mOtherView.setVisibility(View.VISIBLE);
            mEmp.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);

        // Each group is one date, and its children are that date's items. The callbacks below read
        // positions from the costRecrordEntity2s list captured here, so a later reload builds a
        // new adapter instead of changing this list.
        GroupRecyclerAdapter<CostRecrordEntity.CostRecrordEntity2, TradeRecordViewHolderTitle, TradeRecordViewHolderContent> mAdapter = new GroupRecyclerAdapter<CostRecrordEntity.CostRecrordEntity2, TradeRecordViewHolderTitle, TradeRecordViewHolderContent>(costRecrordEntity2s) {
                @Override
                protected void onBindChildViewHolder(final TradeRecordViewHolderContent holder, int groupPosition, int childPosition) {
                    // groupPosition picks the date group and childPosition the record inside it.
                    final CostRecrordEntity.RecrordEntity recrordEntity = costRecrordEntity2s.get(groupPosition).getItems().get(childPosition);
                    holder.update(recrordEntity, holder.mImg, getActivity());
                    //最后一个去掉
                    if (childPosition == getChildCount(costRecrordEntity2s.get(groupPosition)) - 1) {
                        holder.mDiver.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mDiver.setVisibility(View.VISIBLE);
                    }

                    // Type "2" gets the renewal label; every other type gets the card-issue label.
                    if (TextUtils.equals(recrordEntity.getType(), "2")) {
                        holder.mButton.setText("确认续费");
                    } else {
                        holder.mButton.setText("确认办卡");
                    }
                    holder.mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only type "1" goes to handleSure; any other type, including "2",
                            // goes to reNewVip.
                            if (TextUtils.equals("1", recrordEntity.getType())) {
                                handleSure(recrordEntity.getTid());
                            } else {
                                reNewVip(recrordEntity.getTid());
                            }
                        }
                    });
                    // Tapping the row itself, rather than its button, opens the record's details.
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setOnClick(recrordEntity);
                        }
                    });
                }

                @Override
                protected void onBindGroupViewHolder(TradeRecordViewHolderTitle holder, int groupPosition) {
                    holder.mTitle.setText(costRecrordEntity2s.get(groupPosition).getDate());
                }

                @Override
                protected int getChildCount(CostRecrordEntity.CostRecrordEntity2 group) {
                    // A group with null items counts as 0 children, so it shows only its date
                    // title.
                    return group.getItems() == null ? 0 : group.getItems().size();
                }

                @Override
                protected TradeRecordViewHolderTitle onCreateGroupViewHolder(ViewGroup parent) {
                    return new TradeRecordViewHolderTitle(LayoutInflater.from(getActivity()).inflate(R.layout.item_title, parent, false));
                }

                @Override
                protected TradeRecordViewHolderContent onCreateChildViewHolder(ViewGroup parent) {
                    return new TradeRecordViewHolderContent(LayoutInflater.from(getActivity()).inflate(R.layout.item_traderecord_content, parent, false));
                }
            };
            mOtherView.setVisibility(View.GONE);
            mRecyclerView.setAdapter(mAdapter);
            mHeader.attachTo(mRecyclerView);

        }
    }

    /**
     * Confirms a card issue. On success it opens the result screen with type 0 and reloads the
     * list, so the confirmed record's state is refreshed.
     */
    private void handleSure(String tid) {
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_record&a=CardSure");
        params.addBodyParameter("tid", tid);
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) return;
                Log.e("-------", "----------办卡确认=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        VipsEntity vipsEntity = new Gson().fromJson(object.getString("content"), VipsEntity.class);
                        // The result screen reads ename, so it is filled from the returned sname
                        // before the entity is passed on.
                        vipsEntity.setEname(vipsEntity.getSname());
                        Intent intent = new Intent(getActivity(), ActivityHandleCardResult.class);
                        intent.putExtra("data", vipsEntity);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                        // The enter and exit animations apply to this activity switch only.
                        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);

                        // Reloads after the result screen is launched, so the list is already
                        // current when the user returns.
                        getData();
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Confirmation failures always show a toast, whatever isFirst holds, because the
                // list is already on screen.
                MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //续费确认
    private void reNewVip(String tid) {
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_record&a=FeeSure");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", tid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        VipsEntity vipsEntity = new Gson().fromJson(object.getString("content"), VipsEntity.class);
                        Intent i = new Intent(getActivity(), ActivityHandleCardResult.class);
                        i.putExtra("data", vipsEntity);
                        i.putExtra("type", 1);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        getData();
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void setOnClick(CostRecrordEntity.RecrordEntity recrordEntity) {
        recrordEntity.getTid();
        // Row taps go straight to the detail request.
        getHandleDetails(recrordEntity);
    }

    /**
     * 获取办卡/续费 详情
     */
    private void getHandleDetails(final CostRecrordEntity.RecrordEntity recrordEntity) {
        // Details are looked up by the tapped record's tid. The row object is kept so its fields
        // can be copied onto the detail reply.
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_record&a=CardDetail");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", recrordEntity.getTid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) return;
                Log.e("--------", "-----------办卡详情=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Here content is itself a JSON string, so it is parsed a second time and
                        // its info field is turned into a record entity.
                        JSONObject object1 = new JSONObject(object.getString("content"));
                        CostRecrordEntity.RecrordEntity costRecrordEntity = new Gson().fromJson(object1.getString("info"), CostRecrordEntity.RecrordEntity.class);
                        // The detail reply is read without relying on it for ischeck or tid, so
                        // both are copied from the tapped row before the entity is passed to the
                        // next screen.
                        costRecrordEntity.setIscheck(recrordEntity.getIscheck());
                        Intent i;
                        // Type "1" records open the card-issue detail screen; all other types open
                        // the renewal detail screen.
                        if (TextUtils.equals("1", recrordEntity.getType())) {
                            costRecrordEntity.setTid(recrordEntity.getTid());
                            i = new Intent(getActivity(), Activity_TradeRecord_HanlderDetails.class);
                            i.putExtra("data", costRecrordEntity);
                            // The card-issue detail screen gets type 1 when the row's ischeck is
                            // "1" and type 0 otherwise.
                            if (TextUtils.equals("1", recrordEntity.getIscheck())) {
                                i.putExtra("type", 1);
                            } else {
                                i.putExtra("type", 0);
                            }
                            startActivity(i);
                        } else {
                            i = new Intent(getActivity(), Activity_RecordFinish_RenewDetails.class);
                            costRecrordEntity.setTid(recrordEntity.getTid());
                            i.putExtra("data", costRecrordEntity);
                            startActivity(i);
                        }

                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onDestroy() {
        // mReceiver is set when the object is created and never cleared, so this always
        // unregisters the receiver that initViews registered. It must run before super.onDestroy
        // while getActivity() is still available.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
