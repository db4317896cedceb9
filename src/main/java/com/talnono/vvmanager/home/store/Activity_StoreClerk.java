/*
 * Shows the store's clerk list. On every resume it posts the user's token to a CheckUser endpoint,
 * parses the reply's "content" array into VipsEntity items with Gson, and hands them to the inner
 * adapter, showing the empty-state view when the list is missing or empty. The first request shows
 * a loading animation only if it is still pending 500 ms later, using the handler and the isFinish
 * flag; onFinished hides it and ends the swipe refresh. Tapping a row fetches that clerk by id
 * from a ManageUser endpoint and opens Activity_StoreClerkAdd with the entity as the "data" extra,
 * while the add button opens the same screen with no extra. In both requests, a reply whose
 * content names an invalid token, a locked account or a missing user shows a dialog whose confirm
 * calls MyApplication.exit.
 */
package com.talnono.vvmanager.home.store;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @describe: 店员
 **/
@ContentView(R.layout.activity_storeclerk)
public class Activity_StoreClerk extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;

    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;
    @ViewInject(R.id.item_netwrong)
    private View mNetWorong;

    /**
     * Stays true until the first response reaches onSuccess, so the delayed loader and the hiding
     * of the network-error view happen only for that first load. A failed first request leaves it
     * true, so the next attempt behaves as a first load again.
     */
    boolean isFirst = true;
    /**
     * False only while a first-load request is in flight. The handler reads it to decide whether
     * the loader is still wanted, and it starts true so nothing shows before any request.
     */
    boolean isFinish = true;
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If onFinished ran before the delayed message arrived, isFinish is already true and
            // the loader never appears.
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRoating);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills every @ViewInject field and binds the @Event click method, so it must run before
        // initViews touches any of those views.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("店员");
        // A pull reruns the same request. Once isFirst is false, only the swipe spinner shows
        // during it.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        mAdapter = new MyAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        // The empty-state text and image are set once here. getData only toggles the visibility of
        // mEmp.
        mEmpTv.setText("还没有店员哦~");
        mEmpImg.setImageResource(R.mipmap.empty_4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate also refreshes the list after returning from
        // Activity_StoreClerkAdd, and it covers the first start because onResume follows onCreate.
        getData();
    }

    private void getData() {
        if (isFirst) {
            isFinish = false;
            mNetWorong.setVisibility(View.GONE);
            // Example: the request is posted at 0 ms. If onFinished runs at 300 ms, the message at
            // 500 ms finds isFinish true and does nothing. If the reply takes 2 s, the loader is
            // visible from 500 ms until onFinished.
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_infor&a=CheckUser");
        // Requires MyApplication.user to be set before this screen resumes.
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Cleared for any delivered reply, including success false or a body that fails to
                // parse.
                isFirst =false;
                try {
                    JSONObject object = new JSONObject(result);
                    // getBoolean throws JSONException when the key is missing or not a boolean.
                    // The catch below only logs it, so the list keeps its previous rows.
                    if (object.getBoolean("success")) {
                        /**
                         * 正确获取到数据
                         */
                        // 创建gson对象
                        Gson gson = new Gson();
                        // 解析json数据，将一个JSON字符串转换成一个实体类对象
                        TempClass clerkList = gson.fromJson(result, TempClass.class);
                        // A null parse, an absent content field or an empty array all show the
                        // empty view. An empty list is passed instead of null so any rows from an
                        // earlier load are cleared.
                        if (clerkList == null || clerkList.content == null || clerkList.content.size() == 0) {
                            mEmp.setVisibility(View.VISIBLE);
                            List<VipsEntity> list = new ArrayList<VipsEntity>();
                            mAdapter.setList(list);
                        } else {
                            mEmp.setVisibility(View.GONE);
                            mAdapter.setList(clerkList.content);
                        }
                    }else{
                        //失败，显示错误信息
                        String content = object.getString("content");
                        // These three server messages are compared with string resources and
                        // treated as an invalid session. Any other failure message is shown as a
                        // toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
            public void onError(Throwable ex, boolean isOnCallback) {
                //获取数据失败，保留上一次数据
            }
            @Override
            public void onCancelled(CancelledException cex) {}
            @Override
            public void onFinished() {
                // Setting this first means a handler message that arrives late will not show the
                // loader.
                isFinish = true;
                //无论是否第一次请求，结束后都停掉加载动画和下拉控件
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                // onFinished runs after success, error or cancellation, so the spinner and loader
                // never stay on.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 解析过程的临时类
     */
    public class TempClass {
        /**
         * Gson maps only this field from the whole reply. Any other keys in the JSON are ignored.
         */
        public List<VipsEntity> content;
    }

    /**
     * xUtils binds this private method to both view ids during inject, and the id decides the
     * action.
     */
    @Event({R.id.headView_back, R.id.storeClerk_Add})
    private void onClickMehtod(View view) {
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.storeClerk_Add:
                // No "data" extra is attached, which separates adding a clerk from editing one
                // opened via getClerk.
                Intent i = new Intent(context, Activity_StoreClerkAdd.class);
                startActivity(i);
                break;
        }
    }

    private void getClerk(String id) {
        // The base activity's loader started here is stopped in onFinished whatever the outcome.
        load.startLoading(true);
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_infor&a=ManageUser");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Here "content" holds a single JSON object instead of an array. putExtra
                        // with an entity needs VipsEntity to be Serializable or Parcelable.
                        VipsEntity clerk = new Gson().fromJson(object.getString("content"), VipsEntity.class);
                        Intent i = new Intent(context, Activity_StoreClerkAdd.class);
                        i.putExtra("data", clerk);
                        startActivity(i);
                    }else{
                        //失败，显示错误信息
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike the list load, a network failure here is reported to the user.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }
            @Override
            public void onCancelled(CancelledException cex) {}
            @Override
            public void onFinished() {
                load.stopLoading();
            }
        });
    }


    /**
     * @describ: adapter
     **/
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.Myholder> {
        /**
         * Null until the first setList call, which is why getItemCount guards against null.
         */
        private List<VipsEntity> list;
        /**
         * Stores the caller's list by reference and redraws every row. Later changes to that list
         * show only after another notify.
         */
        public void setList(List<VipsEntity> list) {
            this.list = list;
            notifyDataSetChanged();
        }
        @Override
        public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Myholder(LayoutInflater.from(context)
                    .inflate(R.layout.item_clerk, parent, false));
        }
        @Override
        public void onBindViewHolder(final Myholder holder, int position) {
            // Held final so the click listener captures this row's entity rather than a position
            // that recycling may change.
            final VipsEntity vipsEntity = list.get(position);
            if (TextUtils.isEmpty(vipsEntity.getIcon()) || vipsEntity.getIcon() == null) {
                holder.mClerkImg.setImageBitmap(BitmapHandler.createCircleBitmap(
                                BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
            } else {
                // 短值为内置头像编号，否则为图片地址
                if (vipsEntity.getIcon().length() <= 5) {
                    switch (Integer.parseInt(vipsEntity.getIcon())) {
                        case 1:
                            holder.mClerkImg.setImageBitmap(BitmapHandler.createCircleBitmap(
                                    BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                            break;
                        case 2:
                            holder.mClerkImg.setImageBitmap(BitmapHandler.createCircleBitmap(
                                    BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                            break;
                        case 3:
                            holder.mClerkImg.setImageBitmap(BitmapHandler.createCircleBitmap(
                                    BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                            break;
                        case 4:
                            holder.mClerkImg.setImageBitmap(BitmapHandler.createCircleBitmap(
                                    BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                            break;
                        case 5:
                            holder.mClerkImg.setImageBitmap(BitmapHandler.createCircleBitmap(
                                    BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                            break;
                        case 6:
                            holder.mClerkImg.setImageBitmap(BitmapHandler.createCircleBitmap(
                                    BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                            break;
                        default:
                            holder.mClerkImg.setImageBitmap(BitmapHandler.createCircleBitmap(
                                    BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                            break;
                    }
                } else {
                    x.image().bind(holder.mClerkImg, vipsEntity.getIcon(), MyApplication.imageOptions);
                }
            }
            holder.mClerkName.setText(vipsEntity.getUname());
            holder.mClerkPhone.setText(vipsEntity.getAccount());
            holder.mClerkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request uses the captured entity's id. A successful reply opens the edit
                    // screen from inside getClerk.
                    getClerk(vipsEntity.getId());
                }
            });
        }
        @Override
        public int getItemCount() {
            // Before the first response arrives, the list shows no rows.
            return list == null ? 0 : list.size();
        }
        public class Myholder extends RecyclerView.ViewHolder {
            private ImageView mClerkImg;
            private TextView mClerkName;
            private TextView mClerkPhone;
            private View mClerkView;

            /**
             * Each child view is looked up once per holder and reused on every bind.
             */
            public Myholder(View itemView) {
                super(itemView);
                mClerkImg = (ImageView) itemView.findViewById(R.id.item_clerk_img);
                mClerkName = (TextView) itemView.findViewById(R.id.item_clerk_name);
                mClerkPhone = (TextView) itemView.findViewById(R.id.item_clerk_phone);
                mClerkView = itemView.findViewById(R.id.item_clerk);
            }
        }
    }
}
