/*
 * Shows a pending VIP settlement summary: on each resume, swipe refresh or retry it posts the user
 * token to the shop API, parses the JSON reply and fills the money, count, profit and date fields.
 * A successful reply is kept in tempClass, which setting() uses to pick the bottom tip and button
 * state and which the info dialogs read later, so those dialogs open only after a successful load.
 * The first-load spinner and error views depend on the isFirst and isFinish flags plus a delayed
 * handler message. All info dialogs share one lazily built full-screen Dialog whose background is
 * a blurred snapshot of the screen.
 */
package com.talnono.vvmanager.vip;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.FragmentBase;
import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.RenderScriptBlurHelper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_vipwaitcount)
public class FragmentVipWaitCount extends FragmentBase implements View.OnClickListener {
    /**
     * Values passed to showDialog to choose which title and texts fill the shared info dialog.
     */
    public static final int STATE1 = 1;
    public static final int STATE2 = 2;
    public static final int STATE3 = 3;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;
    @ViewInject(R.id.firstLoading)
    private View mLoading;

    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.mains)
    private View mMaims;
    @ViewInject(R.id.mains2)
    private View mMains2;
    @ViewInject(R.id.vipWait_money)
    private TextView mMoney;
    @ViewInject(R.id.vipWait_count)
    private TextView mCount;
    @ViewInject(R.id.vipWait_profit)
    private TextView mProfit;
    @ViewInject(R.id.vipWait_endDate)
    private TextView mEndDate;
    @ViewInject(R.id.vipWait_cDate)
    private TextView mCDate;
    @ViewInject(R.id.item_buttom_sure)
    private Button mButton;

    //底部提示信息布局
    @ViewInject(R.id.vipWait_bottomTip)
    private TextView mBottomTip;
    @ViewInject(R.id.item_bottom_view)
    private View mBottomView;


    @ViewInject(R.id.bg)
    private ImageView mBg;
    @ViewInject(R.id.mInfoView)
    private View mInfoView;
    /**
     * Filled with the display size in initViews and used by setBg to scale the screen snapshot, so
     * it must be set before any dialog is first built.
     */
    DisplayMetrics dm;
    @ViewInject(R.id.info1View)
    private View mInfo1View;

    /**
     * Built on the first showDialog call and reused afterwards, together with the child views in
     * the fields below.
     */
    Dialog dialog;
    private View mInfo1Close;
    private TextView title, t1, t2, t3;
    private ImageView mDialogBg;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView, fills every @ViewInject field and binds the
        // @Event click method, so the views are usable from onActivityCreated onward.
        View view = x.view().inject(this, inflater, container);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mButton.setText("去结算");
        mSwipeLayout.setColorSchemeResources(R.color.colorText4);
        mSwipeLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        // Pulling down reloads the same data as onResume; the spinner is cleared again in
        // onFinished.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means the summary is fetched again each time the fragment returns to the
        // foreground, for example after coming back from the settlement screen.
        getData();
    }

    private void getData() {
        //首次加载时才显示加载图
        if (isFirst) {
            mMains2.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
            // The spinner is shown only if the request is still unfinished 500 ms later, so a fast
            // reply never flashes it.
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_data&a=Uncalcute");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the fragment is detached, when getActivity and
                // getResources are no longer usable, so the result is dropped.
                if (!isAdded()) return;
                Log.e("-----", "------" + result);
                // The first reply of any kind ends the first-load phase, so later failures show a
                // toast instead of the full error view.
                if (isFirst) {
                    isFirst = false;
                    mMains2.setVisibility(View.VISIBLE);
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Only a reply with success true replaces tempClass; a failed reply keeps
                        // the previous data on screen and in the dialogs.
                        tempClass = new Gson().fromJson(object.getString("content"), TempClass.class);
                        setting(tempClass);

                    } else {
                        String content = object.getString("content");
                        // If the error text matches any of these three resource strings the
                        // session is treated as invalid: the user sees a re-login dialog and
                        // confirming it exits through MyApplication.exit; any other error text is
                        // just shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)|| TextUtils.equals(getResources().getString(R.string.lock), content)|| TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
                    // A malformed reply is only logged, leaving the views unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
                // On the first load the error view with its retry button replaces the content; on
                // later loads a toast is enough because the old data stays visible.
                if (isFirst) {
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
                // Runs after success, error or cancel, so the spinner and the pull-to-refresh
                // indicator are always stopped; isFinish also keeps a still pending handler
                // message from showing the spinner.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    TempClass tempClass;

    private void setting(TempClass tempClass) {
        mMoney.setText(tempClass.allmoney);
        // Appending an empty string turns the int count into text; passing the int directly would
        // be read as a resource id.
        mCount.setText(tempClass.vipnum + "");
        // vipmoney must be a numeric string, because parseDouble throws on anything else,
        // including null.
        mProfit.setText(MyApplication.df.format(Double.parseDouble(tempClass.vipmoney)));
        mEndDate.setText(tempClass.enddate);
        mCDate.setText(tempClass.cdate);
        // Status 1 shows the tip with both day numbers and hides the button, status 2 shows a
        // fixed ended message with no button, status 3 shows the button labelled to start
        // settling, and any other value shows the button labelled to continue, with a tip built
        // from cdate.
        if (TextUtils.equals("1", tempClass.status)) {
            // enddate and cdate must be plain integers here; for example "5" and "10" fill the two
            // placeholders of info4Tips1, while a non-numeric value throws NumberFormatException,
            // which the JSONException handler does not catch.
            int endDay = Integer.parseInt(tempClass.enddate);
            int cDay = Integer.parseInt(tempClass.cdate);
            mBottomTip.setText(String.format(getResources().getString(R.string.info4Tips1), endDay, cDay));
            mBottomView.setVisibility(View.GONE);
        } else if (TextUtils.equals("2", tempClass.status)) {
            mBottomTip.setText("结算已经结束，最终数据将于明日公布");
            mBottomView.setVisibility(View.GONE);
        } else if (TextUtils.equals("3", tempClass.status)) {
            mBottomView.setVisibility(View.VISIBLE);
            mBottomTip.setText("结算会员收益可以提升门店数据，以吸引更多客户成为会员");
            mButton.setText("去结算");
        } else{
            mBottomView.setVisibility(View.VISIBLE);
            mButton.setText("继续结算");
            mBottomTip.setText(String.format(getResources().getString(R.string.info4Tips2), Integer.parseInt(tempClass.cdate)));
        }
    }

    /**
     * Bound by the xUtils injection to these five view ids; the three info ids open the dialog
     * only when data has loaded and otherwise show a failure toast.
     */
    @Event({R.id.vipWait_Info, R.id.vipWait_info2, R.id.vipWait_Info3, R.id.item_netWrong_sure,R.id.item_buttom_sure})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.vipWait_Info:
                if (tempClass != null) {
                    showDialog(STATE1);
                } else {
                    MyTost.showBigToast(getActivity(), "数据获取失败", 50,0);
                }
                break;
            case R.id.vipWait_info2:
                if (tempClass != null) {
                    showDialog(STATE2);
                } else {
                    MyTost.showBigToast(getActivity(), "数据获取失败", 50,0);
                }

                break;
            case R.id.vipWait_Info3:
                if (tempClass != null) {
                    showDialog(STATE3);
                } else {
                    MyTost.showBigToast(getActivity(), "数据获取失败", 50,0);
                }

                break;
            case R.id.item_netWrong_sure:
                getData();
                break;
            case R.id.item_buttom_sure:
                // Opens the settlement screen; onResume reloads this summary when the user comes
                // back.
                Intent iCount = new Intent(getActivity(), Activity_VipCount.class);
                startActivity(iCount);
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showDialog(int state) {
        if (dialog == null) {
            // Views are looked up once and kept in fields so later calls only change their texts.
            dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_info1, null);
            mInfo1Close = inflate.findViewById(R.id.info1Close);
            title = (TextView) inflate.findViewById(R.id.title);
            t1 = (TextView) inflate.findViewById(R.id.t1);
            t2 = (TextView) inflate.findViewById(R.id.t2);
            t3 = (TextView) inflate.findViewById(R.id.t3);
            mInfo1Close.setOnClickListener(this);
            mDialogBg = (ImageView) inflate.findViewById(R.id.bg);
            dialog.setContentView(inflate);
            // Called only while building the dialog, so the blurred background is the screen as it
            // looked at the first open.
            setBg();
        }
        switch (state) {
            case STATE1:
                title.setText("待扣金额");
                t1.setText(getResources().getString(R.string.info1Tips1));
                t2.setText(getResources().getString(R.string.info1Tips2));
                t3.setText(getResources().getString(R.string.info1Tips3));
                break;
            case STATE2:
                title.setText("结算开始日");
                // The same integer rule as in setting applies to enddate here and to cdate in the
                // next case.
                int endDay = Integer.parseInt(tempClass.enddate);
                t1.setText(String.format(getResources().getString(R.string.info2Tips1),endDay) );
                t2.setText(getResources().getString(R.string.info2Tips2));
                // Clearing t3 stops text left over from an earlier STATE1 open from showing in
                // this reused dialog.
                t3.setText("");
                break;
            case STATE3:
                title.setText("结算截止日");
                int cDay = Integer.parseInt(tempClass.cdate);
                t1.setText(String.format(getResources().getString(R.string.info3Tips1), cDay));
                t2.setText(getResources().getString(R.string.info3Tips2));
                t3.setText("");
                break;

            default:
                break;
        }
        dialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setBg() {
        // Captures the activity's content view, scales it to the full display size taken from dm,
        // blurs it with radius 24 and shows it behind the dialog texts.
        final View view = getActivity().findViewById(android.R.id.content);
        Bitmap bitmaps = getBitmapFromView(view);
        bitmaps = Bitmap.createScaledBitmap(bitmaps, dm.widthPixels, dm.heightPixels, false);
        RenderScriptBlurHelper.doBlur(bitmaps,24,true, getActivity());
        mDialogBg.setImageBitmap(bitmaps);
    }

    private static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out; a width or height of zero makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // The fragment listens to clicks only for the dialog's close button; other clicks go
        // through onClickMethod.
        if (v == mInfo1Close) {
            dialog.dismiss();
        }
    }

    /**
     * Gson fills these fields by name from the reply's content object, including the private cdate
     * field.
     */
    public class TempClass {

        public int vipnum;
        public String allmoney;
        public String vipmoney;
        public String enddate;
        public String status;

        private String cdate;

    }

    /**
     * Receives the delayed message posted on the first load and starts the spinner animation only
     * while the request is still running.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(MyApplication.mRoate);

            }
            return false;
        }
    });
}
