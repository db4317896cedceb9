/*
 * Shows a pull-to-refresh list of card notices fetched from the server for the logged-in user's
 * token. getData posts the request and is used for the first load, for pull-to-refresh and for the
 * retry button; its callback fills the list, shows an empty view or reports errors. The flags
 * isFirst and isFinisht, shared with the delayed handler, decide whether the loading animation and
 * the full-screen network error view appear or only a toast. The inner adapter binds each notice
 * and opens the VIP detail page when a row is tapped.
 */
package com.talnono.vvmanager.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.talnono.vvmanager.entity.MessageEntity;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.home.vip.Activity_VipDetails;
import com.talnono.vvmanager.tools.BitmapHandler;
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

@ContentView(R.layout.activity_messagesystem)
public class Activity_MeaageCard extends ActivityBase {
    /**
     * Holds the activity itself, assigned in onCreate and used by the adapter, dialogs and toasts.
     */
    private Context context;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    //空视图
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;

    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;//网络错误
    @ViewInject(R.id.firstLoading)
    private View mLoading;//加载中
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;
    private AdapterMessageCard mAdapter;
    /**
     * Stays true until any response arrives, so repeated failures keep taking the first-load path.
     */
    boolean isFirst = true;//是否第一次获取数据500ms后显示加载中图象
    /**
     * Cleared when a first-load request starts and set again in onFinished; the handler reads it
     * to know if the request is still pending.
     */
    boolean isFinisht = true;//是否请求结束
    /**
     * Runs 500 ms after a first-load request; it shows the loading animation only if the request
     * has not finished yet, so fast responses never flash it. Returning false lets the Handler's
     * own handleMessage run too.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinisht) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRoating);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initViews, because the annotated view fields stay null until
        // then.
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("办卡通知");
        mEmpImg.setImageResource(R.mipmap.empty_5);
        mEmpTv.setText("还没有办卡通知哦~");
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // mAdapter is still null here; the real adapter is created and attached in setting once
        // data arrives.
        mRecyclerView.setAdapter(mAdapter);
        getData();
    }

    private void getData() {
        if (isFirst) {
            // Only the first load schedules the delayed loading indicator and hides the network
            // error view; pull-to-refresh relies on the swipe spinner instead.
            mHandler.sendEmptyMessageDelayed(1, 500);
            mNetWrong.setVisibility(View.GONE);
            isFinisht = false;
        }
        RequestParams params = new RequestParams("https://shop.example/api.php?op=shop_notice&a=CardNotice");
        // Requires MyApplication.user to be set, so the screen assumes a logged-in session.
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("------", "-------消息=" + result);
                // Cleared on any successful HTTP response, even when the server reports success as
                // false.
                isFirst = false;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        MessageEntity entity = new Gson().fromJson(result, MessageEntity.class);
                        List<MessageEntity.Message> list = entity.getContent();
                        setting(list);
                    } else {
                        String content = object.getString("content");
                        // Any of three server messages, compared to string resources, means the
                        // session is no longer valid; the user gets a single-button dialog whose
                        // confirm calls MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else MyTost.showCenterToast(context, object.getString("content"), 50);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; onFinished still hides the loading view and
                    // stops the spinner.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Before any response has arrived, a failure shows the full-screen error view with
                // its retry button; after that, for example on pull-to-refresh, only a toast
                // appears.
                if (isFirst) mNetWrong.setVisibility(View.VISIBLE);
                else MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike. For example, a response at
                // 300 ms sets this flag before the 500 ms handler message, so the loading view
                // never shows.
                isFinisht = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A null or empty list only shows the empty view; the adapter keeps whatever rows it already
     * had. The first non-empty list creates and attaches the adapter, and later lists replace its
     * data through setList.
     */
    private void setting(List<MessageEntity.Message> list) {
        if (list == null || list.size() == 0) {
            mEmp.setVisibility(View.VISIBLE);
        } else {
            mEmp.setVisibility(View.GONE);
            if (mAdapter == null) {
                mAdapter = new AdapterMessageCard(list);
                mRecyclerView.setAdapter(mAdapter);
            } else mAdapter.setList(list);
        }

    }

    /**
     * xUtils binds this method as the click handler for both the back button and the retry button
     * of the network error view.
     */
    @Event({R.id.headView_back, R.id.item_netWrong_sure})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                getData();
                break;
        }
    }

    /**
     * Declared as an inner class so it can use the activity's context, resources and
     * startActivity.
     */
    public class AdapterMessageCard extends RecyclerView.Adapter<AdapterMessageCard.MyHolder> {
        private List<MessageEntity.Message> list;

        public AdapterMessageCard(List<MessageEntity.Message> list) {
            this.list = list;
        }

        @Override
        public AdapterMessageCard.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it twice.
            MyHolder holder = new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_messagecard, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(AdapterMessageCard.MyHolder holder, int position) {
            final MessageEntity.Message message = list.get(position);
            holder.mCotent.setText(message.getContent());
            holder.mTime.setText(message.getStime());
            // The time color is set on every bind, so recycled holders always get the same color.
            holder.mTime.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
            holder.mTitle.setText(message.getTitle());
            String icon = message.getIcon();
            // A null or empty icon falls through to the default avatar from profile_1_72, cropped
            // to a circle.
            if (icon != null && !TextUtils.isEmpty(icon)) {
                // Strings longer than five characters are treated as image addresses and loaded by
                // xUtils; shorter ones must parse as integers, for example "3" gives profile_3_72
                // and "7" falls to the default. A short non-numeric value makes Integer.parseInt
                // throw NumberFormatException.
                if (icon.length() > 5) {
                    x.image().bind(holder.mImg, icon, MyApplication.imageOptions);
                } else {
                    switch (Integer.parseInt(icon)) {
                        case 1:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                            break;
                        case 2:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_72)));
                            break;
                        case 3:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_72)));
                            break;
                        case 4:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_72)));
                            break;
                        case 5:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_72)));
                            break;
                        case 6:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_72)));
                            break;
                        default:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                            break;
                    }
                }
            } else {
                holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
            }
            // Only the last row shows its bottom spacer view; with 4 notices that is position 3.
            // The else branch resets recycled holders that were last rows before.
            if (position == list.size() - 1) {
                holder.mEmp.setVisibility(View.VISIBLE);
            } else {
                holder.mEmp.setVisibility(View.GONE);
            }
            // The listener captures this row's message, so a tap opens the detail page for the
            // right user. The VipsEntity carries only the user id under the extra key "data".
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipsEntity entity = new VipsEntity();
                    entity.setVuserid(message.getUserid());
                    Intent i=new Intent(context, Activity_VipDetails.class);
                    i.putExtra("data",entity);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of a crash.
            return list == null ? 0 : list.size();
        }

        /**
         * Replaces the list reference and redraws every row; no item-level change animations are
         * produced.
         */
        public void setList(List<MessageEntity.Message> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Looks up each row's child views once when the row is inflated, so binding does not
         * repeat findViewById.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            private View mEmp, mView;
            private ImageView mImg;
            private TextView mTitle, mTime, mCotent;

            public MyHolder(View itemView) {
                super(itemView);
                mTitle = (TextView) itemView.findViewById(R.id.item_card_title);
                mTime = (TextView) itemView.findViewById(R.id.item_card_time);
                mCotent = (TextView) itemView.findViewById(R.id.item_card_content);
                mEmp = itemView.findViewById(R.id.item_card_emp);
                mImg = (ImageView) itemView.findViewById(R.id.item_card_img);
                mView = itemView.findViewById(R.id.view);
            }
        }
    }
}
