/*
 * A member management screen. It loads member statistics and a member list from the server in the
 * chosen sort order, and it searches members by keyword in a panel that slides over the content.
 * onCreate injects the views, and initViews wires the lists, the keyboard search action and a
 * "manager" broadcast receiver before making the first getData call. Each getData response fills
 * two parallel sets of statistics. It then shows either the empty layout or the main layout with
 * the list. flagShow, isFirst and isFinist are shared between the click handlers, the back key,
 * the network callbacks and mHandler, and they decide which layout or toast appears.
 */
package com.talnono.vvmanager.home.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.AdapterManager;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTextUtils;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.MyPopupwindow;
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
 * 会员管理
 */
@ContentView(R.layout.activity_vipmanager)
public class Activity_VipManager extends ActivityBase implements View.OnClickListener {
    @ViewInject(R.id.headView_back)
    private View mBack;
    @ViewInject(R.id.headView_add)
    private View mAdd;
    @ViewInject(R.id.headView_leftClose)
    private View mClose;
    @ViewInject(R.id.vipManagerTypeTv)
    private TextView mTypeTv;
    /**
     * This view is used only as the anchor for the sort popup, which is shown at its bottom edge.
     */
    @ViewInject(R.id.main)
    private View mMain;//主要布局
    /**
     * This layout holds the member list and its statistics. It is visible only after a response
     * with at least one member, and it is hidden during the first load and whenever the list is
     * empty.
     */
    @ViewInject(R.id.mains)
    private View mMains;//主要布局
    /**
     * The search panel is shown by the search button. It is hidden again by the close button or by
     * the back key while flagShow is true.
     */
    @ViewInject(R.id.hiddenView)
    private View mHiddenView;//搜索布局
    @ViewInject(R.id.hiddenSearchEt)
    private EditText mSearchEt;//搜索输入框
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.vipManagerEType)
    private View mETypeView;
    @ViewInject(R.id.mRecyclerViewSerarch)
    private RecyclerView mSearchRecyclerView;//搜索结果的列表
    /**
     * This view is hidden while search is open. The close button shows it again only when
     * mAnimHidden ends, while the back key shows it at once.
     */
    @ViewInject(R.id.content)
    private View mContent;//主要布局
    /**
     * The empty layout carries its own copy of the statistics in the mE* fields. Every successful
     * response fills that copy, whether or not the list is empty.
     */
    @ViewInject(R.id.vipManagerEmp)
    private View mEmp;//空布局
    @ViewInject(R.id.vipManager_searchEmpView)
    private View mSearchEmp;//搜索空布局
    @ViewInject(R.id.vipManagerETypeTv)
    private TextView mETypeTv;
    @ViewInject(R.id.vipManager_vipNum)
    private TextView mNum;//总会员
    @ViewInject(R.id.vipManager_vipTotal)
    private TextView mTotal;//总余额

    /**
     * These are the empty layout's counterparts of mNum and mTotal. They are filled from the same
     * response fields with the same "0" and "0.00" defaults.
     */
    @ViewInject(R.id.vipManager_eNum)
    private TextView mENum;//总会员
    @ViewInject(R.id.vipManager_eTotal)
    private TextView mETotal;//总余额
    @ViewInject(R.id.vipManager_toDay)
    private TextView mToday;//今日金额
    @ViewInject(R.id.vipManager_newCard)
    private TextView mNewCard;//今日新增会员


    @ViewInject(R.id.vipManager_eToday)
    private TextView mEToday;//今日金额
    @ViewInject(R.id.vipManager_eNewCard)
    private TextView mENewCard;//今日新增会员
    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    /**
     * This view appears only when the very first load fails. Its retry button calls getData again.
     */
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;//网络没数据
    /**
     * This placeholder appears only if the first request is still running 200 ms after it started,
     * and onFinished hides it.
     */
    @ViewInject(R.id.firstLoading)
    private View mLoading;//第一次加载进来的布局

    /**
     * This flag is true while the search panel is open. onBackPressed checks it to close the panel
     * instead of leaving the screen.
     */
    boolean flagShow = false;
    /**
     * These are the sort keys sent to the server. Indexes 0 to 3 match popup rows type1 to type4
     * and the four labels that onClick sets.
     */
    String[] orderList = new String[]{"ttime", "wbalance", "accruedconsumption", "vipbonus"};
    /**
     * This is the current sort key, sent as the "order" parameter. It starts at orderList[0],
     * which matches the label that initViews sets first.
     */
    private String order = orderList[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initViews, because every view that initViews touches is an
        // injected field.
        x.view().inject(this);
        initViews();
    }

    /**
     * The adapters are created before getData runs, because its success path calls
     * mAdapter.setList. The receiver registered here is unregistered in onDestroy.
     */
    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mAdd.setVisibility(View.VISIBLE);
        mTitle.setText("会员管理");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Taps on rows of the main list go to itemsOnClick, which opens the details screen with a
        // shared-image transition.
        mAdapter = new AdapterManager(itemsOnClick, context, false);
        mSearchAdapter = new MySearchAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        // This animation is used only when the close button hides the search panel. Its end
        // callback makes mContent visible, so the content reappears only after the panel has slid
        // out.
        mAnimHidden = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        mAnimHidden.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled. Empty input gives a toast and
                // sends no request, and any other text hides the keyboard before searching.
                // Returning false leaves the event unconsumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(mSearchEt.getText().toString())) {
                        MyTost.showCenterToast(context, "请输入搜索关键字", 50);
                    } else {
                        InputMethodManager imm = (InputMethodManager) mSearchEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0); //强制隐藏键盘
                        searchVips();
                    }
                }
                return false;
            }
        });
        mTypeTv.setText("最近充值排序");
        // Any broadcast with action "manager" makes this screen reload its data through mReceiver.
        IntentFilter filter = new IntentFilter("manager");
        registerReceiver(mReceiver, filter);
        // This is the first load. isFirst is still true, so the placeholder delay and the
        // network-error layout both apply.
        getData();
    }

    /**
     * Posts the current search text as "vname" together with the user token. A successful reply is
     * mapped by Gson into SearchTemp, and its content list goes to mSearchAdapter. A null or empty
     * list shows mSearchEmp and clears the old results. onError does nothing, so a failed search
     * only stops the spinner.
     */
    private void searchVips() {
        // The spinner started here is stopped in onFinished, which xUtils calls after success,
        // error or cancellation alike.
        load.startLoading(true);
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_vip&a=VipList");
        params.addBodyParameter("vname", mSearchEt.getText().toString());
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // If "success" or "content" is missing, JSONException is thrown and the catch
                    // below only prints it, so the results stay unchanged.
                    if (object.getBoolean("success")) {
                        SearchTemp search = new Gson().fromJson(result, SearchTemp.class);
                        List<VipsEntity> items = search.content;
                        // The keyword is read again from the field at response time and passed
                        // with the list, so the adapter highlights whatever text the field holds
                        // when the reply arrives.
                        if (items == null || items.size() == 0) {
                            mSearchEmp.setVisibility(View.VISIBLE);
                            items = new ArrayList<>();
                            mSearchAdapter.setSearchList(items, mSearchEt.getText().toString());
                        } else {
                            mSearchEmp.setVisibility(View.GONE);
                            mSearchAdapter.setSearchList(items, mSearchEt.getText().toString());
                        }
                    } else {
                        // If the message equals any of these three resource strings, a
                        // single-button dialog appears whose confirm calls MyApplication.exit. Any
                        // other message is shown as a toast exactly as it was received.
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)
                                ) {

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

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                load.stopLoading();
            }
        });
    }

    /**
     * This holds the list from the most recent successful getData and is replaced on every
     * success.
     */
    List<VipsEntity> vipsEntityList;

    /**
     * On the first load, this method hides the main, empty and network-error layouts and posts
     * message 1 to mHandler with a 200 ms delay. mHandler shows the placeholder only if no request
     * has finished by then, so a fast reply never flashes it. It then posts the token and the
     * current sort key.
     */
    private void getData() {
        if (isFirst) {
            mMains.setVisibility(View.GONE);
            mEmp.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 200);
        }
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_vip&a=VipManage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("order", order);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // isFirst is cleared on any reply that reaches onSuccess, even one with success
                // false. After that, failures show a toast instead of the network-error layout.
                if (isFirst) {
                    isFirst = false;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The "content" value is parsed twice: once as a JSONObject for the four
                        // statistics, and once by Gson into VipTemp, which maps only its "items"
                        // array.
                        JSONObject contentObject = new JSONObject(object.getString("content"));
                        // getString throws if a key is absent, which aborts the whole update
                        // through the catch. A JSON null arrives as the text "null", so each value
                        // is checked for both empty text and "null".
                        String today_money = contentObject.getString("today_money");
                        String today_person = contentObject.getString("today_person");
                        String wbalances = contentObject.getString("wbalances");
                        String vippersons = contentObject.getString("vippersons");
                        VipTemp vip = new Gson().fromJson(object.getString("content"), VipTemp.class);
                        vipsEntityList = vip.getItems();

                        //空布局上的统计数据
                        if (TextUtils.isEmpty(today_money) || TextUtils.equals("null", today_money)) {
                            mEToday.setText("0.00");
                        } else {
                            mEToday.setText(today_money);
                        }
                        if (TextUtils.isEmpty(today_person) || TextUtils.equals("null", today_person)) {
                            mENewCard.setText("0");
                        } else {
                            mENewCard.setText(today_person);
                        }
                        if (TextUtils.isEmpty(wbalances) || TextUtils.equals("null", wbalances)) {
                            mETotal.setText("0.00");
                        } else {
                            mETotal.setText(wbalances);
                        }
                        if (TextUtils.isEmpty(vippersons) || TextUtils.equals("null", vippersons)) {
                            mENum.setText("0");
                        } else {
                            mENum.setText(vippersons);
                        }
                        //显示会员情况

                        if (vipsEntityList == null //如果null的话，都显示空布局
                                || vipsEntityList.size() == 0) {//会员总数为0时隐藏排序入口
                            // The sort entry on the empty layout is hidden only when vippersons is
                            // exactly "0". For example, a value of "null" or "5" with an empty
                            // list leaves it visible.
                            if (TextUtils.equals("0", vippersons)) {
                                mETypeView.setVisibility(View.GONE);
                            } else {
                                mETypeView.setVisibility(View.VISIBLE);
                            }
                            //空布局
                            mEmp.setVisibility(View.VISIBLE);
                            //主要布局
                            mMains.setVisibility(View.GONE);
                            if (mEToday.getText().toString().equals("null")) {
                                mEToday.setText("0.00");
                            }
                        } else {

                            //主要布局上的统计数据
                            if (TextUtils.isEmpty(today_money) || TextUtils.equals("null", today_money)) {
                                mToday.setText("0.00");
                            } else {
                                mToday.setText(today_money);
                            }
                            if (TextUtils.isEmpty(today_person) || TextUtils.equals("null", today_person)) {
                                mNewCard.setText("0");
                            } else {
                                mNewCard.setText(today_person);
                            }
                            if (TextUtils.isEmpty(wbalances) || TextUtils.equals("null", wbalances)) {
                                mTotal.setText("0.00");
                            } else {
                                mTotal.setText(wbalances);
                            }
                            if (TextUtils.isEmpty(vippersons) || TextUtils.equals("null", vippersons)) {
                                mNum.setText("0");
                            } else {
                                mNum.setText(vippersons);
                            }
                            //空布局
                            mEmp.setVisibility(View.GONE);
                            //主要布局
                            mMains.setVisibility(View.VISIBLE);
                            // The main layout's statistics are written only in this branch, so an
                            // empty response leaves mToday, mNewCard, mTotal and mNum with their
                            // earlier text.
                            mAdapter.setList(vipsEntityList, 0, "");
                        }
                        // This check runs after either branch, so mToday never shows empty text or
                        // "null" even when only the empty layout was filled.
                        if (mToday.getText().toString().equals("null") || TextUtils.isEmpty(mToday.getText().toString())) {
                            mToday.setText("0.00");
                        }
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)
                                ) {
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
                // A failure before any successful reply swaps in the network-error layout with its
                // retry button. Later failures keep the current content and only show a toast.
                if (isFirst) {
                    mMains.setVisibility(View.GONE);
                    mEmp.setVisibility(View.GONE);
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
                // Setting isFinist stops a pending mHandler message from showing the placeholder.
                // Clearing the animation and hiding the view covers the case where it was already
                // shown.
                isFinist = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                load.stopLoading();
            }
        });
    }

    /**
     * xUtils binds clicks on these ids to this method during x.view().inject. Popup rows are
     * handled separately in onClick.
     */
    @Event(value = {R.id.headView_back, R.id.search, R.id.vipManagerType, R.id.vipManagerEType, R.id.headView_leftClose, R.id.headView_add, R.id.item_netWrong_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.search:
                // Opening search sets flagShow, clears the old keyword and results, hides the main
                // content and the add button, and swaps the back arrow for the close button.
                flagShow = true;
                mSearchEt.setText("");
                mContent.setVisibility(View.GONE);
                mBack.setVisibility(View.GONE);
                mClose.setVisibility(View.VISIBLE);
                mAdd.setVisibility(View.GONE);
                // The panel slides in from the bottom while mContent is already hidden.
                mHiddenView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
                mHiddenView.setVisibility(View.VISIBLE);
                mTitle.setText("会员搜索");
                mSearchAdapter.setSearchList(new ArrayList<VipsEntity>(), "");
                mSearchEmp.setVisibility(View.GONE);
                // The field must have focus before showSoftInput, or the keyboard has no target to
                // open on.
                mSearchEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) mSearchEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchEt, 0);
                break;
            case R.id.vipManagerType:
                showPop();
                break;
            case R.id.vipManagerEType:
                showPop();
                break;
            case R.id.headView_leftClose:
                flagShow = false;
                mTitle.setText("会员管理");
                mAdd.setVisibility(View.VISIBLE);
                mClose.setVisibility(View.GONE);
                mBack.setVisibility(View.VISIBLE);
                // The panel is hidden before mAnimHidden starts, and mContent comes back only in
                // that animation's end callback.
                mHiddenView.setVisibility(View.GONE);
                mHiddenView.startAnimation(mAnimHidden);
                // The results are cleared so that the next time the panel opens it starts empty.
                mSearchAdapter.setSearchList(new ArrayList<VipsEntity>(), "");
                break;
            case R.id.headView_add:
                Intent iAdd = new Intent(context, Activity_VipInput.class);
                startActivity(iAdd);
                break;
            case R.id.item_netWrong_sure:
                // A retry uses the same first-load handling, because isFirst stays true until a
                // reply reaches onSuccess.
                getData();
                break;
        }
    }

    /**
     * Builds the sort popup on the first call only and reuses it afterwards. Each call marks the
     * row that matches the current order, dims the window to 0.5 alpha and shows the popup at the
     * bottom of mMain. The dismiss listener restores full alpha and the status bar colors.
     */
    private void showPop() {
        if (mPop == null) {
            View mViews = LayoutInflater.from(context).inflate(R.layout.pop_type, null);
            mPop = new MyPopupwindow(context, mViews);
            mPop1 = mViews.findViewById(R.id.type1);
            mPop2 = mViews.findViewById(R.id.type2);
            mPop3 = mViews.findViewById(R.id.type3);
            mPop4 = mViews.findViewById(R.id.type4);
            mImg1 = mViews.findViewById(R.id.type1Img);
            mImg2 = mViews.findViewById(R.id.type2Img);
            mImg3 = mViews.findViewById(R.id.type3Img);
            mImg4 = mViews.findViewById(R.id.type4Img);

            mPop1.setOnClickListener(this);
            mPop2.setOnClickListener(this);
            mPop3.setOnClickListener(this);
            mPop4.setOnClickListener(this);

            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(Activity_VipManager.this, 1);
                    isDark(true, R.color.colorTrans, R.color.colorDark);
                }
            });
        }
        //处理图标显示问题
        mImg1.setVisibility(View.INVISIBLE);
        mImg2.setVisibility(View.INVISIBLE);
        mImg3.setVisibility(View.INVISIBLE);
        mImg4.setVisibility(View.INVISIBLE);
        if (TextUtils.equals(orderList[0], order)) {
            mImg1.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(orderList[1], order)) {
            mImg2.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(orderList[2], order)) {
            mImg3.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(orderList[3], order)) {
            mImg4.setVisibility(View.VISIBLE);
        }


        // Both the dimming and the status bar change are undone only by the dismiss listener
        // registered above.
        setBarColor(R.color.colorTrans);
        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);

        mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
    }

    private View mPop1;
    private View mPop2;
    private View mPop3;
    private View mPop4;
    private View mImg1;
    private View mImg2;
    private View mImg3;
    private View mImg4;
    private MyPopupwindow mPop;

    /**
     * Receives clicks only from the four popup rows. Each row dismisses the popup, sets the same
     * label on the main and empty layouts, stores its sort key and reloads. Picking the row that
     * is already selected still triggers a reload.
     */
    @Override
    public void onClick(View v) {
        if (v == mPop1) {
            mPop.dismiss();
            mTypeTv.setText("最近充值排序");
            mETypeTv.setText("最近充值排序");
            order = orderList[0];
        } else if (v == mPop2) {
            mPop.dismiss();
            mTypeTv.setText("卡上余额排序");
            mETypeTv.setText("卡上余额排序");
            order = orderList[1];
        } else if (v == mPop3) {
            mPop.dismiss();
            mTypeTv.setText("最近消费排序");
            mETypeTv.setText("最近消费排序");
            order = orderList[2];
        } else if (v == mPop4) {
            mPop.dismiss();
            mTypeTv.setText("借卡收益排序");
            mETypeTv.setText("借卡收益排序");
            order = orderList[3];
        }
        getData();
    }

    /**
     * Handles the delayed message from getData without checking its code. The placeholder is shown
     * and spun only while isFinist is false.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // isFinist becomes true in the first onFinished and is never set back to false, so
            // this check only matters for the first load.
            if (!isFinist) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRoating);
            }
            return false;
        }
    });

    /**
     * The receiver is unregistered before super.onDestroy, matching its registration in initViews.
     */
    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Reloads with the current sort key whenever a "manager" broadcast arrives while the activity
     * is alive.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("manager")) {
                getData();
            }
        }
    };
    /**
     * This flag is true until the first reply reaches onSuccess. It selects the first-load
     * handling, with the placeholder and the network-error layout, over toasts.
     */
    boolean isFirst = true;
    /**
     * This flag is set by the first onFinished. It tells mHandler that the placeholder is no
     * longer needed.
     */
    boolean isFinist = false;

    AdapterManager mAdapter;
    MySearchAdapter mSearchAdapter;
    Animation mAnimHidden;

    /**
     * Shows the search results. setSearchList replaces both the list and the keyword and redraws
     * every row, and the keyword is highlighted in each name and account through
     * MyTextUtils.putstr.
     */
    public class MySearchAdapter extends RecyclerView.Adapter<Activity_VipManager.MySearchAdapter.MyHolder> {
        private List<VipsEntity> searchList;
        private String keys;
        public void setSearchList(List<VipsEntity> list, String keys) {
            this.searchList = list;
            this.keys = keys;
            notifyDataSetChanged();
        }

        @Override
        public Activity_VipManager.MySearchAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_searchvip, parent, false));
        }

        @Override
        public void onBindViewHolder(final Activity_VipManager.MySearchAdapter.MyHolder holder, int position) {
            final VipsEntity vipsEntity = searchList.get(position);
            // An icon longer than five characters is loaded from the network by xUtils. Otherwise
            // it is parsed as a number: "3" gives profile_3_72, while "9" or text that does not
            // parse, such as "ab", falls back to profile_1_72.
            String icon = vipsEntity.getIcon();
            //图标是链接时加载网络图片
            if (icon.length() > 5) {
                x.image().bind(holder.mImg, icon, MyApplication.imageOptions);
            } else {
                //使用自带的图片
                try {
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
                } catch (Exception e) {
                    holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                }
            }
            // An empty name or account leaves that text view as it is, without setting it.
            if (!TextUtils.isEmpty(vipsEntity.getVname()))
            holder.mName.setText(MyTextUtils.putstr(keys,vipsEntity.getVname(),context));
            if (!TextUtils.isEmpty(vipsEntity.getAccount()))
            holder.mPhone.setText(MyTextUtils.putstr(keys,vipsEntity.getAccount(),context));
            holder.mViews.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {
                    // vuserid is set from id before the entity is attached as the "data" extra for
                    // the details screen.
                    vipsEntity.setVuserid(vipsEntity.getId());
                    Intent iDetails = new Intent(context, Activity_VipDetails.class);
                    iDetails.putExtra("data", vipsEntity);
                    // The avatar is paired with the transition name "shareImg" so that the details
                    // screen can animate it as a shared element.
                    Pair<View, String> parImg = new Pair<>((View) holder.mImg, "shareImg");
                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(Activity_VipManager.this, parImg);
                    startActivity(iDetails, compat.toBundle());
                }
            });
            // The divider is hidden under the last row and shown on every other row. Both cases
            // are set explicitly because holders are recycled.
            if (position == searchList.size()-1){
                holder.mDiver.setVisibility(View.GONE);
            }else{
                holder.mDiver.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // searchList stays null until the first setSearchList, and until then the list shows
            // zero rows.
            return searchList == null ? 0 : searchList.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {

            private TextView mName;
            private ImageView mImg;
            private TextView mPhone;
            private View mDiver;
            private View mViews;

            public MyHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(R.id.item_search_name);
                mImg = (ImageView) itemView.findViewById(R.id.item_search_img);
                mPhone = (TextView) itemView.findViewById(R.id.item_search_phone);
                mDiver = itemView.findViewById(R.id.item_search_diver);
                mViews = itemView.findViewById(R.id.item_searchView);
            }
        }
    }


    /**
     * Handles taps on rows of the main list. It opens the details screen with the same "shareImg"
     * transition as the search rows, but it passes the entity without copying id into vuserid.
     */
    AdapterManager.onItemClicks itemsOnClick = new AdapterManager.onItemClicks() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onItems(VipsEntity vip, ImageView img, TextView mName, TextView mVip) {
            Intent iDetails = new Intent(context, Activity_VipDetails.class);
            iDetails.putExtra("data", vip);
            Pair<View, String> parImg = new Pair<>((View) img, "shareImg");
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(Activity_VipManager.this, parImg);
            startActivity(iDetails, compat.toBundle());
        }
    };

    @Override
    public void onBackPressed() {

        // While search is open, the back key closes it instead of leaving. mContent is shown at
        // once and the panel plays the zoomout animation, unlike the close button, which waits for
        // mAnimHidden.
        if (flagShow) {
            flagShow = false;
            mContent.setVisibility(View.VISIBLE);
            mHiddenView.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
            mBack.setVisibility(View.VISIBLE);
            mHiddenView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoomout));
            mSearchAdapter.setSearchList(new ArrayList<VipsEntity>(), "");
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Gson maps only the top-level "content" array of a search reply into this class.
     */
    public class SearchTemp{
        List<VipsEntity> content;
    }
    /**
     * Gson maps only the "items" array of the getData content object into this class. The
     * statistics are read separately with JSONObject.
     */
    public class VipTemp{

        List<VipsEntity> items;

        public List<VipsEntity> getItems() {
            return items;
        }

        public void setItems(List<VipsEntity> items) {
            this.items = items;
        }
    }

}
