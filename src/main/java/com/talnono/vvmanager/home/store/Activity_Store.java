/*
 * Shows a store's profile screen, filling the logo and text rows from a StoreEntity that is loaded
 * each time the screen resumes. To load it, the user's token is posted to the store-info endpoint
 * and the JSON "content" is parsed with Gson. The first load hides the main content, shows a
 * spinner through a delayed Handler message and falls back to a network-error panel with a retry
 * button. Later reloads keep the old content on screen and report errors with a toast. Taps on the
 * rows open editing screens and pass parts of the cached entity as the "data" extra, after
 * checking the user type and, for the notice, a permission id. A separate request fetches a store
 * entity and opens ActivityStoreCode with it.
 */
package com.talnono.vvmanager.home.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.StoreEntity;
import com.talnono.vvmanager.home.ActivityStoreCode;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is attached by the xUtils ContentView annotation, and the ViewInject fields below are
 * set when x.view().inject runs in onCreate.
 */
@ContentView(R.layout.activity_store)
public class Activity_Store extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.store_img)
    private ImageView mImg;

    @ViewInject(R.id.store_name)
    private TextView mName;

    @ViewInject(R.id.store_business)
    private TextView mBusiness;

    @ViewInject(R.id.mains)
    private View mMains;

    @ViewInject(R.id.store_addressTv)
    private TextView mAddress;

    @ViewInject(R.id.store_timeTv)
    private TextView mTime;

    @ViewInject(R.id.store_clerkTv)
    private TextView mClerk;

    @ViewInject(R.id.store_noticeTv)
    private TextView mNotice;

    @ViewInject(R.id.store_telTv)
    private TextView mTel;

    @ViewInject(R.id.store_clerk)
    private View mClerkView;

    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;

    @ViewInject(R.id.firstLoading)
    private View mLoading;

    /**
     * isFirst becomes false only in onSuccess, so every failed attempt, including a retry from the
     * error panel, is still handled as a first load.
     */
    boolean isFirst = true;
    /**
     * isFinish is false only while a first-load request is in flight; the Handler and onFinished
     * read it to decide whether the spinner may appear.
     */
    boolean isFinish = true;

    /**
     * Last entity returned by the store-info request; it stays null until the first success, and
     * the click handlers read it to seed the editing screens.
     */
    StoreEntity store;

    /**
     * getData posts message 1 with a 500 ms delay. A request that finishes sooner has already set
     * isFinish to true, so the spinner never flashes. Returning false lets the Handler's own
     * handleMessage run as well.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the annotated view fields and registers onClickMethod; initViews depends on those
        // fields being set.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("门店");
        // Only user types 1 and 3 see the clerk row, the same types that onClickMethod lets edit
        // address, time, phone and notice.
        if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
            //主账号
            mClerkView.setVisibility(View.VISIBLE);
        } else {
            //子账号
            mClerkView.setVisibility(View.GONE);
        }
    }

    //获取门店信息
    private void getData() {
        // Only the first load resets the screen: it hides the content and error panel and
        // schedules the spinner. Background refreshes from onResume leave the current data visible
        // while they run.
        if (isFirst) {
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 500);
            mMains.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_infor&a=ShopPage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any parsed or unparsed response that reaches onSuccess ends the first-load
                // phase, even one whose success flag is false, so later failures use a toast
                // instead of the error panel.
                isFirst = false;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        mMains.setVisibility(View.VISIBLE);
                        // getString returns the content value as text, which Gson maps onto
                        // StoreEntity before setting() copies it into the views.
                        store = new Gson().fromJson(object.getString("content"), StoreEntity.class);
                        setting();
                    } else {
                        String content = object.getString("content");
                        // Three server messages, matched against string resources, lead to a
                        // single-button dialog whose confirm calls MyApplication.exit; any other
                        // message is shown as a centred toast.
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }

                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing success or content key only prints a trace,
                    // leaving the views as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // During the first-load phase the content is hidden, so the error panel with its
                // retry button takes its place. After that, a toast keeps the old data visible.
                if (isFirst) {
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
                // Runs after success or error, so the spinner is cleared in either case and a
                // still-pending delayed message will no longer show it.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    //设置显示数据
    private void setting() {
        if (store != null) {
            // An empty or null logo uses the bundled default image. Otherwise xUtils loads the
            // logo address into mImg with the app-wide shop logo options.
            if (TextUtils.isEmpty(store.getLogo()) || store.getLogo() == null) {
                mImg.setImageResource(R.mipmap.shop_logo_150);
            } else {
                x.image().bind(mImg, store.getLogo(), MyApplication.shopLogoimageOptions);
            }
            mName.setText(store.getSname());//店名
            mBusiness.setText(store.getCorebusiness());//主营
            mAddress.setText(store.getAddress());//地址
            mTime.setText(store.getBhours());//营业时间
            if (TextUtils.isEmpty(store.getContactat())) {
                mTel.setText("未设置");
            } else {
                mTel.setText(store.getContactat());//电话
            }
            if (TextUtils.isEmpty(store.getBulletin())) {
                mNotice.setText("未设置公告");
            } else {
                mNotice.setText(store.getBulletin());//公告
            }
            // mTime is written twice: the coretime value or placeholder set here replaces the
            // bhours text set above.
            if (TextUtils.isEmpty(store.getCoretime())) {
                mTime.setText("未设置");
            } else {
                mTime.setText(store.getCoretime());//营业时间
            }
            if (TextUtils.isEmpty(store.getNum())) {
                mClerk.setText("未设置");
            } else {
                // num is a string, so a value of "5" is shown as "5" followed by the count unit.
                mClerk.setText(store.getNum() + "个");//店员人数
            }
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up changes made in the editing screens that this
        // activity opens.
        super.onResume();
        getData();
    }

    /**
     * xUtils sends clicks from every listed id to this method; a new case in the switch also needs
     * its id in this list.
     */
    @Event(value = {R.id.headView_back, R.id.store_top, R.id.store_address,
            R.id.store_tel, R.id.store_time, R.id.store_notice, R.id.store_clerk,
            R.id.item_netWrong_sure, R.id.store_code})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.store_top:
                //查看门店详情
                Intent iInfo = new Intent(context, Activity_StoreInfo.class);
                startActivity(iInfo);
                break;
            case R.id.store_code:
                getStoreCode();//查看门店二维码
                break;
            case R.id.store_address:
                // The address screen receives the whole entity as a Serializable extra. Any user
                // type other than 1 or 3 gets a no-permission toast instead.
                if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
                    //主账号
                    Intent iAddress = new Intent(context, Activity_StoreAddress.class);
                    iAddress.putExtra("data", store);
                    startActivity(iAddress);
                } else {
                    //子账号
                    MyTost.showBigToast(context, "没有权限", 50, 0);
                }

                break;
            case R.id.store_time:
                if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
                    //主账号
                    Intent iTime = new Intent(context, Activity_StoreTime.class);
                    iTime.putExtra("data", store.getCoretime());
                    startActivity(iTime);
                } else {
                    //子账号
                    MyTost.showBigToast(context, "没有权限", 50, 0);
                }

                break;
            case R.id.store_tel:
                if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
                    //主账号
                    Intent iPhone = new Intent(context, Activity_StorePhone.class);
                    // The phone extra is added only when a number exists, so the phone screen gets
                    // no extra rather than an empty string.
                    if (!TextUtils.isEmpty(store.getContactat())) {
                        iPhone.putExtra("data", store.getContactat());
                    }
                    startActivity(iPhone);
                } else {
                    //子账号
                    MyTost.showBigToast(context, "没有权限", 50, 0);
                }

                break;
            case R.id.store_clerk:
                Intent iClerk = new Intent(context, Activity_StoreClerk.class);
                startActivity(iClerk);
                break;
            case R.id.store_notice:
                if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
                    //主账号
                    Intent iNotie = new Intent(context, Activity_StoreNotice.class);
                    iNotie.putExtra("data", store.getBulletin());
                    startActivity(iNotie);
                } else {
                    //子账号
                    if (MyApplication.user.getPurview().contains(MyApplication.getPermissionIds("设置门店公告"))) {
                        //子账号有权限
                        Intent iNotie = new Intent(context, Activity_StoreNotice.class);
                        iNotie.putExtra("data", store.getBulletin());
                        startActivity(iNotie);
                    } else {
                        //子账号无权限
                        MyTost.showBigToast(context, "没有权限", 50, 0);
                    }

                }

                break;
            case R.id.item_netWrong_sure:
                // isFirst is still true here, because it turns false only on success, so the retry
                // reuses the first-load layout and spinner.
                getData();
                break;


            default:
                break;
        }
    }

    //获取二维码
    private void getStoreCode() {
        // Posts only the token to a separate endpoint and shows no spinner while it runs. On
        // success it opens ActivityStoreCode with the returned entity and type 1.
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_infor&a=ChangeCode");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // A local variable holds this entity, so the cached store field used by
                        // the other rows is not replaced.
                        StoreEntity store = new Gson().fromJson(object.getString("content"), StoreEntity.class);
                        Intent i = new Intent(context, ActivityStoreCode.class);
                        i.putExtra("data", store);
                        i.putExtra("type", 1);
                        startActivity(i);
                    } else {
                        String content = object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures here always use a toast, since this request never hides the main
                // content.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
