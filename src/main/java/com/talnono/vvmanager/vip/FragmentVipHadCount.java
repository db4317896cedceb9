/*
 * Loads one merchant's VIP statistics from the server and shows them. It shows either a monthly
 * member chart or an empty view, plus the card subsidy percentage, the total member count and the
 * averages. When no user is cached, user info is fetched first and the request is sent from its
 * success callback; otherwise the request goes out directly, and onResume sends it again whenever
 * a user exists. The JSON "content" is mapped by Gson into TempClass and handed to setting, which
 * picks the views to show and puts placeholders in empty fields. Dragging on the chart selects a
 * month from 1 to 12 by horizontal position. Clicks open the default settings, subsidy or monthly
 * screens, and the subsidy screen requires a permission for some user types.
 */
package com.talnono.vvmanager.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipGraph;
import com.talnono.vvmanager.home.card.ActivitySubsidyPct;
import com.talnono.vvmanager.tools.GetUserInfo;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.MyVipInViews;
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

/**
 * 某一商户的会员数据统计
 * 每月会员变化折线图+平均会员数+平均金额
 */

@ContentView(R.layout.fragment_viphadcount)
public class FragmentVipHadCount extends Fragment {

    @ViewInject(R.id.vipHadCount_emp)
    private View mEmpView;
    @ViewInject(R.id.mVipView)
    private MyVipInViews mVipView;
    @ViewInject(R.id.vipHadCount_avgBounds)
    private TextView mAvgBounds;
    @ViewInject(R.id.vipHadCount_avgNum)
    private TextView mAvgNum;
    @ViewInject(R.id.vipHadCount_Month)
    private View mMonthProfit;
    @ViewInject(R.id.vipHadCount_all_count)
    private TextView mAllCount;
    @ViewInject(R.id.vipHadCount_DiscountTV)
    private TextView mDiscount;

    /**
     * Filled in initViews before any request is sent; setting passes its density to the chart, so
     * setting must not run before initViews.
     */
    DisplayMetrics dm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 按触摸位置选中对应的月份(1-12)
        mVipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int width = v.getWidth();
                // The view width is split into 12 equal slots. With width 1200, space is 100, so a
                // touch at x=250 gives 250/100 = 2 (truncated), plus 1, which is month 3. The
                // result is clamped to the range 1..12.
                int space = width / 12;
                int index = 1;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float dowX = event.getX();

                        index = (int) (dowX / space) + 1;
                        if (index <= 1) {
                            index = 1;
                        }
                        if (index >= 12) {
                            index = 12;
                        }
                        mVipView.setCurrentIndex(index);
                        break;
                    // Moves are mapped the same way as the first touch, so dragging updates the
                    // selected month continuously. ACTION_UP is not handled, so the last selected
                    // month stays.
                    case MotionEvent.ACTION_MOVE:
                        index = (int) (event.getX() / space) + 1;
                        if (index <= 1) {
                            index = 1;
                        }
                        if (index >= 12) {
                            index = 12;
                        }
                        mVipView.setCurrentIndex(index);
                        break;
                }
                // Returning true consumes the gesture, which is what lets the view keep receiving
                // the MOVE events after the DOWN.
                return true;
            }
        });


        // Without a cached user there is no token for the request. The fetch runs only after
        // GetUserInfo succeeds, and a failure leaves the screen empty.
        if (MyApplication.user == null) {
            GetUserInfo.getUserInfo(getActivity(), true, new GetUserInfo.User() {
                @Override
                public void success() {
                    getData();
                }

                @Override
                public void fail() {

                }
            });
        } else {
            getData();
        }

    }

    private void getData() {
        String url = "https://api.example/api.php?op=shop_data&a=CalculatedData";
        final RequestParams params = new RequestParams(url);
        // The server identifies the merchant only by the logged-in user's token.
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response may arrive after the fragment is detached; getResources and
                // getActivity would then fail, so the result is dropped.
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        Gson gson = new Gson();
                        // On success, "content" is a JSON object whose keys match TempClass's
                        // field names.
                        TempClass stats = gson.fromJson(object.getString("content"), TempClass.class);
                        setting(stats);


                    } else {
                        String error = object.getString("content");
                        // On failure, "content" holds the error text. If it equals one of the
                        // three account-invalid messages, the user is told the account is logged
                        // in elsewhere and confirming the dialog exits through MyApplication.exit.
                        // Any other message is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), error) || TextUtils.equals(getResources().getString(R.string.lock), error) || TextUtils.equals(getResources().getString(R.string.userNoExist), error)) {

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
                    // Malformed JSON is only logged, so the views keep whatever they showed
                    // before.
                    e.printStackTrace();
                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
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
    public void onResume() {
        super.onResume();
        // This refreshes the statistics whenever the screen comes back, for example after
        // returning from the subsidy or settings screens.
        if (MyApplication.user != null) {
            getData();
        }
    }

    private void setting(TempClass stats) {

        // hasvip of 0 means no members yet. The chart and the monthly entry are hidden in favour
        // of the empty view, and the chart list is only set when data is shown.
        if (stats.hasvip == 0) {
            mEmpView.setVisibility(View.VISIBLE);

            mVipView.setVisibility(View.GONE);
            mMonthProfit.setVisibility(View.GONE);

        } else {
            mEmpView.setVisibility(View.GONE);
            mVipView.setVisibility(View.VISIBLE);
            mVipView.setList(stats.minfo, dm.density);
            mMonthProfit.setVisibility(View.VISIBLE);

        }

        // Only the exact string "0.00" counts as not set. Any other value, such as "0" or "5.5",
        // is parsed and formatted with df3 and a "%" sign.
        if (TextUtils.equals("0.00", stats.subsidypct)) {
            mDiscount.setText("未设置");
            mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText1));
        } else {
            mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorDark));
            mDiscount.setText(MyApplication.df3.format(Double.parseDouble(stats.subsidypct)) + "%");
        }

        // An empty value or the literal text "null" from the server is shown as "0"; the averages
        // below follow the same rule, with "0.00" for the bonus.
        if (TextUtils.equals("null", stats.totalcount) || TextUtils.isEmpty(stats.totalcount)) {
            mAllCount.setText("0");
        } else {
            mAllCount.setText(stats.totalcount);
        }
        if (TextUtils.isEmpty(stats.avgnum) || TextUtils.equals("null", stats.avgnum)) {
            mAvgNum.setText("0");
        } else {
            mAvgNum.setText(stats.avgnum);
        }
        if (TextUtils.isEmpty(stats.avgbonus) || TextUtils.equals("null", stats.avgbonus)) {
            mAvgBounds.setText("0.00");
        } else {
            mAvgBounds.setText(stats.avgbonus);
        }

    }

    @Event(value = {R.id.vipHadCount_Setting, R.id.vipHadCount_Discount, R.id.vipHadCount_Month})
    private void onClicMethod(View v) {
        switch (v.getId()) {
            case R.id.vipHadCount_Setting:
                Intent iSetting = new Intent(getActivity(), ActivityVipStoreDefaultSetting.class);
                startActivity(iSetting);
                break;
            case R.id.vipHadCount_Discount:

                // User types "1" and "3" open the subsidy screen without a check. Other types need
                // the permission id for "设置借卡优惠" in their purview list, or they only see a toast.
                if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
                    //这两类用户没有权限限制
                    Intent iDiscount = new Intent(getActivity(), ActivitySubsidyPct.class);
                    // The percentage passed on is taken from the cached user, not from the
                    // statistics just loaded.
                    iDiscount.putExtra("percent", MyApplication.user.getSubsidypct());
                    startActivity(iDiscount);

                } else {
                    //其他用户需要权限
                    if (MyApplication.user.getPurview().contains(MyApplication.getPermissionIds("设置借卡优惠"))) {
                        Intent iDiscount = new Intent(getActivity(), ActivitySubsidyPct.class);
                        iDiscount.putExtra("percent", MyApplication.user.getSubsidypct());
                        startActivity(iDiscount);
                    } else {
                        MyTost.showBigToast(getActivity(), "没有权限", 50, 0);

                    }
                }
                break;
            case R.id.vipHadCount_Month:
                Intent iMonth = new Intent(getActivity(), Activity_VipMonth.class);
                startActivity(iMonth);
                break;
        }
    }


    /**
     * 接口返回的会员统计数据
     */
    public class TempClass {
        /**
         * 0 means the merchant has no VIP members; the other fields are kept as server strings and
         * shown without conversion, apart from subsidypct.
         */
        public int hasvip;
        public String subsidypct;
        public String totalcount;
        public String avgbonus;
        public String avgnum;
        /**
         * Monthly points given to the chart together with the screen density.
         */
        public List<VipGraph> minfo;

    }
}
