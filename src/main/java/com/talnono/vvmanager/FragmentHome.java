/*
 * Shows the home screen's figures for today and routes taps on its tiles to other screens. Each
 * time the fragment resumes it posts the user's token to a card-record endpoint and writes today's
 * count and takings into two text views. One click handler maps the tiles' ids to activities. The
 * change-code tile is the exception: it first posts the token to a second endpoint and opens the
 * store-code screen only with the parsed reply. Both requests handle a false success flag the same
 * way: three session messages show a re-login dialog, and any other message is shown as a toast.
 */
package com.talnono.vvmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnono.vvmanager.entity.StoreEntity;
import com.talnono.vvmanager.home.ActivityCard;
import com.talnono.vvmanager.home.ActivityStoreCode;
import com.talnono.vvmanager.home.ActivityVips;
import com.talnono.vvmanager.home.Activity_TradeRecord;
import com.talnono.vvmanager.home.Activity_Wait;
import com.talnono.vvmanager.home.card.Activity_Card;
import com.talnono.vvmanager.home.store.Activity_Store;
import com.talnono.vvmanager.home.vip.Activity_VipManager;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home)
public class FragmentHome extends Fragment {

    /**
     * Set from the "todaycount" value of the card-record reply.
     */
    @ViewInject(R.id.home_newCount)
    private TextView mCount;
    /**
     * Set from the "todaypay" value of the card-record reply.
     */
    @ViewInject(R.id.home_toDayMoney)
    private TextView mTodayMoney;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This call must run before either field or the click handler is used, because it is what
        // assigns them.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs on every resume rather than once at creation, so the figures refresh when
        // the user comes back from any screen opened here.
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams("https://api.shop.example/api.php?op=shop_record&a=CardRecord");
        // The session token comes from the shared MyApplication.user.
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The "content" field is itself a JSON string and is parsed a second time.
                        // For example,
                        // {"success":true,"content":"{\"todaycount\":\"3\",\"todaypay\":\"120\"}"}
                        // shows 3 and 120.
                        JSONObject detail = new JSONObject(object.getString("content"));
                        mCount.setText(detail.getString("todaycount"));
                        mTodayMoney.setText(detail.getString("todaypay"));
                    } else {
                        String content = object.getString("content");
                        // If the message equals the noExistToken, lock or userNoExist resource
                        // string, the session is treated as invalid. Confirming the dialog calls
                        // MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
                    // A malformed reply or a missing key is only printed, and both views keep
                    // their previous text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The reply can arrive after the fragment has left its activity. Without this
                // check, getResources would throw IllegalStateException.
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

    /**
     * Only the ids listed here reach this method; a new tile needs its id added both here and to
     * the switch.
     */
    @Event({R.id.home_top_1, R.id.home_top_2, R.id.home_top_3, R.id.home_recordView, R.id.home_newCardView, R.id.home_tradeRecord, R.id.home_store, R.id.home_vipManager, R.id.home_card, R.id.home_coupon, R.id.home_redPackage})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.home_top_1://会员查询
                Intent ivip = new Intent(getActivity(), ActivityVips.class);
                startActivity(ivip);
                break;
            case R.id.home_top_2://消费
                Intent iCard = new Intent(getActivity(), ActivityCard.class);
                startActivity(iCard);
                break;
            case R.id.home_top_3://核销
                // Nothing opens yet; ActivityStoreCode starts only from the success branch of this
                // request.
                getStoreData();
                break;
            case R.id.home_recordView://交易纪录详情
            // Both record views fall through to the same trade-record screen.
            case R.id.home_tradeRecord://交易纪录详情
                Intent iRecord = new Intent(getActivity(), Activity_TradeRecord.class);
                startActivity(iRecord);
                break;
            // This tile opens the same Activity_VipManager screen as home_vipManager below.
            case R.id.home_newCardView:
                Intent iManager = new Intent(getActivity(), Activity_VipManager.class);
                startActivity(iManager);
                break;
            case R.id.home_store:
                Intent iStore = new Intent(getActivity(), Activity_Store.class);
                startActivity(iStore);
                break;
            case R.id.home_vipManager:
                Intent iVManger = new Intent(getActivity(), Activity_VipManager.class);
                startActivity(iVManger);
                break;
            case R.id.home_card:
                Intent iVipCard = new Intent(getActivity(), Activity_Card.class);
                startActivity(iVipCard);
                break;
            case R.id.home_coupon:
                Intent iCouPon = new Intent(getActivity(), Activity_Wait.class);
                // The coupon and red-package tiles share Activity_Wait and differ only in the
                // "type" extra, 0 here and 1 below.
                iCouPon.putExtra("type", 0);
                startActivity(iCouPon);
                break;
            case R.id.home_redPackage:
                Intent iRed = new Intent(getActivity(), Activity_Wait.class);
                iRed.putExtra("type", 1);
                startActivity(iRed);
                break;
            default:
                break;
        }
    }

    //核销
    private void getStoreData() {
        RequestParams params = new RequestParams("https://api.shop.example/api.php?op=shop_infor&a=ChangeCode");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The raw reply is written to the log at error level before parsing.
                Log.e("-------", "--------" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Gson maps the "content" string onto StoreEntity. Passing it with
                        // putExtra requires StoreEntity to be Serializable or Parcelable.
                        StoreEntity store = new Gson().fromJson(object.getString("content"), StoreEntity.class);
                        Intent i = new Intent(getActivity(), ActivityStoreCode.class);
                        i.putExtra("data", store);
                        startActivity(i);
                    } else {
                        String content = object.getString("content");
                        // Session failures are handled exactly as in getData.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
                // The same attachment check as in getData, since getResources needs an attached
                // fragment.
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
}
