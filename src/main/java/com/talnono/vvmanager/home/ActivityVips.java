/*
 * Shows a list of VIP members fetched from a shop API and lets the user search it by name, pull to
 * refresh it, or reload it when a "refreshvip" broadcast arrives. Every load goes through getData,
 * which posts the token (plus the keyword when searching) and sends the parsed list either to the
 * main AdapterManager or to the inner MySearchAdapter. The shared flags isFisrt and isFinish,
 * together with a delayed handler message, decide whether the loading spinner, the network-error
 * view or the main content is shown. Tapping a member either opens its detail screen or returns it
 * to the caller, depending on the "type" extra.
 */
package com.talnono.vvmanager.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.AdapterManager;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTextUtils;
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

@ContentView(R.layout.activity_vips)
public class ActivityVips extends ActivityBase{

    @ViewInject(R.id.vip_search_emp)
    private View mSearchEmp;
    @ViewInject(R.id.vips_emp)
    private View mEmp;
    @ViewInject(R.id.vip_search_et)
    private EditText mSearchEt;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.firstLoading)
    View mLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mSearchRecyclerView)
    private RecyclerView mSearchRecyclerView;
    @ViewInject(R.id.mSearchView)
    private View mSearchView;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;

    private Context context;
    private AdapterManager mAdapter;
    /**
     * Holds the most recent response list, whether it came from a search or a full load.
     */
    List<VipsEntity> vipsEntityList;
    /**
     * Read from the launching intent, defaulting to 0; 0 means open the member's detail screen,
     * and any other value means hand the member back as the activity result.
     */
    int type;
    private MySearchAdapter mSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils fills every @ViewInject field here, so the view fields stay null until this runs
        // and initViews must come after it.
        x.view().inject(this);
        context = this;
        isDark(true,R.color.colorTrans,R.color.colorDark);
        initViews();
    }

    private void initViews() {
        mTitle.setText(getResources().getString(R.string.choseVips));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        type = getIntent().getIntExtra("type",0);
        // The item clicks of the main list go to itemsOnClick below, which applies the same type
        // rule as the search rows.
        mAdapter =new AdapterManager(itemsOnClick,context,false);
        mSearchAdapter = new MySearchAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        mEmp.setVisibility(View.GONE);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(false);
            }
        });
        // The receiver is registered here and unregistered in onDestroy; while it is registered,
        // any "refreshvip" broadcast reloads the full list.
        IntentFilter filter = new IntentFilter("refreshvip");
        registerReceiver(mReceiver, filter);
        getData(false);
        // The search runs only from the keyboard's search action: an empty field shows a toast,
        // otherwise the keyboard is hidden and getData(true) is called. Returning false leaves the
        // default handling of the action in place.
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ){
                    if(TextUtils.isEmpty(mSearchEt.getText().toString())){
                        MyTost.showCenterToast(context,"请输入搜索关键字",1);
                    }else {
                        InputMethodManager imm = (InputMethodManager) mSearchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
                        getData(true);
                    }
                }
                return false;
            }
        });
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("refreshvip", intent.getAction())) {
                getData(false);
            }
        }
    };

    /**
     * Posts one request; isSearch true adds the current search text as "vname" and routes the
     * result to the search panel, false refreshes the main list. Swipe refresh, the broadcast, the
     * retry button and the first load all call it with false.
     */
    private void getData(final boolean isSearch) {
        // Until a load has succeeded (isFisrt), the content and error views are hidden and message
        // 1 is queued for 500 ms later. The handler shows the spinner only if isFinish is still
        // false by then, so a reply that arrives within half a second never shows the spinner.
        if (isFisrt) {
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mMains.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_vip&a=VipList");
        if(isSearch){
            params.addBodyParameter("vname",mSearchEt.getText().toString());
        }
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On success the first-load flag is cleared and the content made visible, so
                    // later calls skip the spinner and report network errors by toast instead of
                    // the full-screen error view.
                    if (object.getBoolean("success")) {
                        if (isFisrt) {
                            isFisrt = false;
                            mMains.setVisibility(View.VISIBLE);
                        }

                        // The whole response is parsed again with Gson into TempClss, which keeps
                        // only its "content" array; a missing array gives null, which the empty
                        // checks below treat like an empty list.
                        vipsEntityList = new Gson().fromJson(result, TempClss.class).getContent();

                        if(isSearch){
                            mSearchAdapter.setSearchList(vipsEntityList,mSearchEt.getText().toString());
                            if(vipsEntityList==null||vipsEntityList.size()==0){
                                mSearchEmp.setVisibility(View.VISIBLE);
                            }else {
                                mSearchEmp.setVisibility(View.GONE);
                            }
                        }else {
                            // The 1 and the empty string are passed unchanged to
                            // AdapterManager.setList.
                            mAdapter.setList(vipsEntityList, 1, "");
                            if(vipsEntityList==null||vipsEntityList.size()==0){
                                mEmp.setVisibility(View.VISIBLE);
                            }else {
                                mEmp.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // When success is false, "content" carries the message; if it equals one
                        // of three string resources, the session is treated as invalid and
                        // confirming the dialog calls MyApplication.exit.
                        String content= object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                ||TextUtils.equals(getResources().getString(R.string.lock),content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
                // Before the first success the full-screen error view with its retry button is
                // shown; after that, the current list stays and only a toast appears.
                if (isFisrt) {
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error alike: it stops the swipe indicator and sets
                // isFinish so a pending handler message won't start the spinner, then hides the
                // spinner if it is already showing.
                mSwipeLayout.setRefreshing(false);
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Gson target for the response body; only the "content" field is mapped.
     */
    public class TempClss{
        List<VipsEntity> content;

        public List<VipsEntity> getContent() {
            return content;
        }

        public void setContent(List<VipsEntity> content) {
            this.content = content;
        }
    }

    /**
     * Click handler for the main list, which gets the tapped member and its row views but uses
     * only the member.
     */
    AdapterManager.onItemClicks itemsOnClick = new AdapterManager.onItemClicks() {

        @Override
        public void onItems(VipsEntity vip, ImageView img, TextView mName, TextView mVips) {
            if(type==0){
                Intent ivips = new Intent(context, ActivityVipsCollection.class);
                ivips.putExtra("data",vip);
                startActivity(ivips);
            }else {
                Intent i = new Intent();
                i.putExtra("data",vip);
                // Result code 23 carries the chosen member under the "data" extra.
                setResult(23,i);
                finish();
            }
        }
    };

    /**
     * xUtils binds these four click ids to this method.
     */
    @Event({R.id.headView_back,R.id.vip_search,R.id.vip_search_cancle,R.id.item_netWrong_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.vip_search:
                // Opening search clears the old keyword, swaps the main content for the search
                // panel, then focuses the field with the cursor at the end of the text and shows
                // the soft keyboard.
                flagHidden=false;
                mSearchEt.setText("");
                mMains.setVisibility(View.GONE);
                mSearchView.setVisibility(View.VISIBLE);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                mSearchEt.setFocusable(true);
                mSearchEt.setFocusableInTouchMode(true);
                mSearchEt.requestFocus();
                mSearchEt.setSelection(mSearchEt.getText().toString().length());
                InputMethodManager imm = (InputMethodManager)mSearchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchEt, 0);
                break;
            case R.id.vip_search_cancle:
                // Closing search restores the main content; the search results list is left as it
                // was.
                flagHidden=true;
                mSearchView.setVisibility(View.GONE);
                mMains.setVisibility(View.VISIBLE);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.item_netWrong_sure:
                getData(false);
                break;
            default:
                break;
        }
    }


    /**
     * True while the search panel is hidden; onBackPressed reads it so that Back first closes the
     * search panel and only leaves the activity when the panel is already hidden.
     */
    boolean flagHidden = true;
    /**
     * Handles the delayed message from getData; the message code is not checked, so any message
     * starts the spinner while a load is still running.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRoating);
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // mReceiver is set by its field initializer, so it is non-null here and is always
        // unregistered before the activity is destroyed.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if(!flagHidden){
            flagHidden=true;
            mSearchView.setVisibility(View.GONE);
            mMains.setVisibility(View.VISIBLE);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Adapter for the search panel; it holds the last search list and keyword, set together by
     * setSearchList, and stays empty until the first search returns.
     */
    public class MySearchAdapter extends RecyclerView.Adapter<MySearchAdapter.MyHolder>{
        private List<VipsEntity> searchList;
        private String keys;


        /**
         * The list is stored as given and every row is redrawn; the keyword is kept for the text
         * of each row.
         */
        public void setSearchList(List<VipsEntity> list,String keyword) {
            this.searchList = list;
            keys=keyword;
            notifyDataSetChanged();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new  MyHolder(
                    LayoutInflater.from(context)
                            .inflate(R.layout.item_searchvip,
                                    parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // Icon strings longer than five characters are loaded by xUtils with the shared image
            // options. Shorter ones are parsed as a number: 2 to 6 pick the matching built-in
            // avatar and any other number gives avatar 1. A non-numeric value like "abc" throws
            // NumberFormatException and also gets avatar 1. Built-in avatars are drawn as circles
            // by BitmapHandler.
            final VipsEntity vipsEntity = searchList.get(position);
            String icon = vipsEntity.getIcon();
            // Long values are image URLs; short ones pick a built-in avatar
            if (icon.length() > 5) {
                x.image().bind(holder.mImg, icon, MyApplication.imageOptions);
            } else {
                try {
                    switch (Integer.parseInt(icon)) {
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
                } catch (Exception e) {
                    holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                }
            }
            // Name and account are both formatted with the search keyword by MyTextUtils.putstr.
            holder.mName.setText(MyTextUtils.putstr(keys,vipsEntity.getVname(),context));
            holder.mPhone.setText(MyTextUtils.putstr(keys,vipsEntity.getAccount(),context));
            // Row taps follow the same type rule as itemsOnClick: open the detail screen, or
            // return the member with result code 23 and finish.
            holder.mViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(type==0){
                        Intent ivips = new Intent(context, ActivityVipsCollection.class);
                        ivips.putExtra("data",vipsEntity);
                        startActivity(ivips);
                    }else {
                        Intent i = new Intent();
                        i.putExtra("data",vipsEntity);
                        setResult(23,i);
                        finish();
                    }
                }
            });
            // The divider is hidden only on the last row; with 5 results, position 4 hides it and
            // positions 0 to 3 show it. The else branch is needed because a recycled holder may
            // still have it hidden.
            if(position==searchList.size()-1){
                holder.mDiver.setVisibility(View.GONE);
            }else {
                holder.mDiver.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Null before the first search, so the list starts with zero rows.
            return searchList == null ? 0 : searchList.size();
        }

        /**
         * Looks up the row's child views once, when the holder is created, so onBindViewHolder
         * only has to fill them.
         */
        public  class MyHolder extends RecyclerView.ViewHolder
        {
            public MyHolder(View itemView)
            {
                super(itemView);
                mName= (TextView) itemView.findViewById(R.id.item_search_name);
                mImg = (ImageView) itemView.findViewById(R.id.item_search_img);
                mPhone= (TextView) itemView.findViewById(R.id.item_search_phone);
                mDiver = itemView.findViewById(R.id.item_search_diver);
                mViews = itemView.findViewById(R.id.item_searchView);
            }
            private TextView mName;
            private ImageView mImg;
            private TextView mPhone;
            private View mDiver;
            private View mViews;

        }
    }
}
