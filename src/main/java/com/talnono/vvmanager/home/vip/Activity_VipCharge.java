/*
 * Shows one member's records of a single kind, picked by the integer "type" extra: 0 for
 * recharges, 1 for consumption, 2 for card lending. onCreate injects the views, reads the member
 * and type from the intent, sets up the list and calls getData, which posts the login token and
 * the member's card id to the endpoint for that type. A successful reply is parsed into
 * VipDetailsItems and handed to setting, which fills the two summary figures and the adapter.
 * Tapping a row posts the row's tid to a detail endpoint and opens a detail screen with the parsed
 * record. The type field is read at every step to choose labels, colours and routes.
 */
package com.talnono.vvmanager.home.vip;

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
import com.talnono.vvmanager.entity.CostRecrordEntity;
import com.talnono.vvmanager.entity.Other;
import com.talnono.vvmanager.entity.VipDetailsItems;
import com.talnono.vvmanager.entity.VipDetailsItems.VipItems;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.home.Activity_RecordFinish_RenewDetails;
import com.talnono.vvmanager.home.Activity_TradeRecordRecievedDetails;
import com.talnono.vvmanager.home.Activity_TradeRecord_HanlderDetails;
import com.talnono.vvmanager.mine.Activity_InOutDetails;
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

@ContentView(R.layout.activity_vipcharge)
public class Activity_VipCharge extends ActivityBase {
    private Context context;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mTip1)
    private TextView mTip1;
    @ViewInject(R.id.mTip2)
    private TextView mTip2;
    @ViewInject(R.id.mTv1)
    private TextView mTv1;
    @ViewInject(R.id.mTv2)
    private TextView mTv2;

    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;

    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;

    private MyAdapter myAdapter;


    VipsEntity vipsEntity;
    /**
     * Gson target for a detail reply whose content holds an info object and an optional other
     * object; other stays null when the reply has no such key, which is why callers check it
     * before adding it to an intent.
     */
    public class TempClass {
        public CostRecrordEntity.RecrordEntity info;
        public Activity_InOutDetails.Other other;
    }


    /**
     * Read once in initViews with a default of 0; only 0, 1 and 2 have an endpoint in getData and
     * labels in setting.
     */
    int type;//0 充值 1消费 2借卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initViews, because initViews writes to the @ViewInject fields
        // at once.
        x.view().inject(this);
        context = this;
        initViews();
    }
    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // The intent must carry a serializable VipsEntity under "data"; everything below,
        // including the card id sent in getData, is read from it.
        vipsEntity = (VipsEntity) getIntent().getSerializableExtra("data");
        type = getIntent().getIntExtra("type", 0);
        // An Isvirtual of "1" adds a suffix to the title, but setting later replaces the whole
        // title with the server's name.
        if(TextUtils.equals("1", vipsEntity.getIsvirtual())){
            mTitle.setText(vipsEntity.getUsername()+"(0号会员)");
        }else{
            mTitle.setText(vipsEntity.getUsername());
        }
        mEmpImg.setImageResource(R.mipmap.empty_3);
        mEmpTv.setText("该会员暂无充值记录");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        myAdapter = new MyAdapter();
        mRecyclerView.setAdapter(myAdapter);

        // getData runs only after the adapter is attached, so that setting can hand it the list.
        getData();
    }

    /**
     * Delayed spinner: getData posts a message 300 ms ahead on the first load, and if the request
     * has already finished (isFinish true) by then the loading view is never shown, so quick
     * replies do not flash it. Returning false lets the Handler go on to its own handleMessage.
     */
    Handler mHanlder = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!isFinish){
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRoating);
            }
            return false;
        }
    });
    //获取数据
    private void getData() {
        // On the first load the content and error views are hidden and the delayed spinner is
        // armed; the content only reappears on a successful reply.
        if (isFisrt) {
            isFinish = false;
            mMains.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
            mHanlder.sendEmptyMessageDelayed(1, 300);
            mNetWrong.setVisibility(View.GONE);
        }
        RequestParams params = null;
        switch (type) {
            case 0:
                // Each type has its own endpoint; the reply shape is the same for all three, as it
                // is parsed into VipDetailsItems in every case.
                params = new RequestParams("https://backend.example/api.php?op=shop_vip&a=VipRecharge");
                break;
            case 1:
                params = new RequestParams("https://backend.example/api.php?op=shop_vip&a=VipConsumpte");
                break;
            case 2:
                params = new RequestParams("https://backend.example/api.php?op=shop_vip&a=VipDebt");
                break;
        }
        // MyApplication.user must already hold a logged-in user, since its token is read here
        // without a check.
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("cardid", vipsEntity.getCardid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------", "-------获取数据=" + result);
                // The first-load flag is cleared by any reply that reaches onSuccess, so a later
                // network error no longer shows the error view.
                if (isFisrt) {
                    isFisrt = false;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        mMains.setVisibility(View.VISIBLE);

                        VipDetailsItems vipDetailsItems = MyApplication.gson.fromJson(object.getString("content"), VipDetailsItems.class);
                        setting(vipDetailsItems);

                    } else {
                        // A failure whose content equals one of the three session-error strings
                        // shows a single-button dialog that exits to login; any other message is
                        // shown as a toast.
                        String content = object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken), content)||
                                TextUtils.equals(getResources().getString(R.string.lock), content)||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, so on the first load the content view stays
                    // hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the first load shows the error view; on later loads whatever content is
                // already shown stays.
                if (isFisrt) {
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error; setting isFinish here stops a still-pending
                // delayed message from showing the spinner after the reply.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the summary header by type: type 0 shows accruedbalance, 1 shows accruedconsumption, 2
     * shows vipbonus. A value that is empty or the literal text "null" becomes "0.00", so an
     * accruedconsumption of "null" under type 1 shows "0.00". The count from getNums is shown as
     * is.
     */
    private void setting(VipDetailsItems vipDetailsItems) {
        switch (type){
            case 0:
                mTip1.setText("累计充值(元)");
                mTip2.setText("充值笔数");
                mEmpTv.setText("该会员暂无充值记录~");
                mTv1.setText(!TextUtils.equals("null",vipDetailsItems.getAccruedbalance()) &&!TextUtils.isEmpty(vipDetailsItems.getAccruedbalance())? vipDetailsItems.getAccruedbalance():"0.00");
                mTv2.setText(vipDetailsItems.getNums());
                break;
            case 1:
                mTip1.setText("累计消费(元)");
                mTip2.setText("累计消费次数");
                mEmpTv.setText("该会员暂无消费记录~");
                mTv1.setText(!TextUtils.equals("null",vipDetailsItems.getAccruedconsumption()) &&!TextUtils.isEmpty(vipDetailsItems.getAccruedconsumption())? vipDetailsItems.getAccruedconsumption():"0.00");
                mTv2.setText(vipDetailsItems.getNums());
                break;
            case 2:
                mTip1.setText("累计借卡收益(元)");
                mTip2.setText("累计借卡次数");
                mEmpTv.setText("该会员暂无收益记录~");
                mTv1.setText(!TextUtils.equals("null",vipDetailsItems.getVipbonus()) &&!TextUtils.isEmpty(vipDetailsItems.getVipbonus())? vipDetailsItems.getVipbonus():"0.00");
                mTv2.setText(vipDetailsItems.getNums());
                break;
        }

        // A null or empty list shows the empty view and leaves the adapter's list untouched;
        // otherwise the adapter takes the list and redraws.
        if(vipDetailsItems.getItems()==null || vipDetailsItems.getItems().size()==0){
            mEmp.setVisibility(View.VISIBLE);
            mEmpImg.setImageResource(R.mipmap.empty_3);
        }else{
            myAdapter.setList(vipDetailsItems.getItems());
        }
        // Catches any total that the switch left empty or as the text "null", such as when type
        // matched none of the cases.
        if(TextUtils.isEmpty(mTv1.getText().toString()) || TextUtils.equals("null", mTv1.getText().toString())){
            mTv1.setText("0.00");
        }
        // The server's name replaces the title set in initViews, dropping the suffix added for
        // Isvirtual "1".
        mTitle.setText(vipDetailsItems.getVname());
    }

    /**
     * Holds a reference to the list passed to setList, replaced whole on each call; items stays
     * null until the first non-empty reply, and getItemCount returns 0 until then.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {
        List<VipItems> items;

        public void setList(List<VipItems> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_vipchargeitem, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            final VipItems items = this.items.get(position);
            // For card lending, Isbonus "4" gets the earned label with a dark amount, "1" or "2"
            // the pending label, and any other value the unsettled label, both in colorFF801A; the
            // amount shown is the owner bonus. Other types show the server's type text and payment
            // amount.
            if(type==2){
                if(TextUtils.equals("4", items.getIsbonus())){
                    holder.mType.setText("收益");
                    holder.mType.setTextColor(ContextCompat.getColor(context, R.color.colorText2));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                }else if(TextUtils.equals("2", items.getIsbonus()) || TextUtils.equals("1", items.getIsbonus())){
                    holder.mType.setText("待收益");
                    holder.mType.setTextColor(ContextCompat.getColor(context, R.color.colorFF801A));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorFF801A));
                }else{
                    holder.mType.setText("未结算");
                    holder.mType.setTextColor(ContextCompat.getColor(context, R.color.colorFF801A));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorFF801A));
                }
                holder.mMoney.setText(items.getOwnerbonus());
            }else{
                holder.mType.setText(items.getType());
                holder.mMoney.setText(items.getApayment());
            }
            holder.mContent.setText(items.getInfo());
            holder.mTime.setText(items.getTimes());

            // Recharge rows open the card handling or renewal detail through getHandlerAndReNew,
            // while consumption and lending rows both go through getCostDetails with the row's
            // tid.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type==0){
                        getHandlerAndReNew(items);
                    }else if(type==1){
                        getCostDetails(items.getTid());
                    }else {
                        getCostDetails(items.getTid());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items==null?0:items.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            private TextView mType;
            private TextView mMoney;
            private TextView mTime;
            private TextView mContent;
            private View mView;

            public MyHolder(View itemView) {
                super(itemView);
                mType = (TextView) itemView.findViewById(R.id.vipChargeItem_type);
                mMoney = (TextView) itemView.findViewById(R.id.vipChargeItem_money);
                mTime = (TextView) itemView.findViewById(R.id.vipChargeItem_time);
                mContent = (TextView) itemView.findViewById(R.id.vipChargeItem_content);
                mView = itemView.findViewById(R.id.view);
            }
        }
    }

    /**
     * xUtils binds this to the header back button; the switch only handles that id.
     */
    @Event(R.id.headView_back)
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
        }
    }

    //获取记录详情，仅充值类型跳转
    private void getDetails(final VipItems vipItems){
        load.startLoading(true);
        RequestParams params = new RequestParams("https://backend.example/api.php?op=shop_record&a=ConsumpteDetail");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", vipItems.getTid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------","-------记录详情="+result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        TempClass tempClass = new Gson().fromJson(object.getString("content"), TempClass.class);
                        if(type==0){
                            Intent intent;
                            if(TextUtils.equals("续费", vipItems.getType())){
                                intent = new Intent(context, Activity_RecordFinish_RenewDetails.class);
                            }else{
                                intent = new Intent(context, Activity_TradeRecord_HanlderDetails.class);
                            }
                            tempClass.info.setIscheck("1");
                            intent.putExtra("data", tempClass.info);
                            if(tempClass.other!=null){
                                intent.putExtra("other", tempClass.other);
                            }
                            startActivity(intent);
                        }
                    } else {
                        String content = object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken), content)||TextUtils.equals(getResources().getString(R.string.lock), content)||TextUtils.equals(getResources().getString(R.string.userNoExist), content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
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

    //获取续费和办理记录详情
    private void getHandlerAndReNew(final VipItems vipItems){
        // Shows the shared loading overlay until onFinished. On success the row's type text picks
        // the screen: "续费" opens the renewal detail and any other value opens the handling detail.
        load.startLoading(true);
        RequestParams params = new RequestParams("https://backend.example/api.php?op=shop_record&a=CardDetail");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", vipItems.getTid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        TempClass tempClass = new Gson().fromJson(object.getString("content"), TempClass.class);
                        Intent intent;
                        if(TextUtils.equals("续费", vipItems.getType())){
                            intent = new Intent(context, Activity_RecordFinish_RenewDetails.class);
                        }else{
                            intent = new Intent(context, Activity_TradeRecord_HanlderDetails.class);
                        }
                        // The reply's content must include info, because it is marked as checked
                        // and passed as the "data" extra without a null check.
                        tempClass.info.setIscheck("1");
                        intent.putExtra("data", tempClass.info);
                        if(tempClass.other!=null){
                            intent.putExtra("other", tempClass.other);
                        }
                        startActivity(intent);
                    } else {
                        // Same session-error handling as getData: the three known strings force a
                        // logout dialog, and any other text is shown as a toast.
                        String content = object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken), content)||TextUtils.equals(getResources().getString(R.string.lock), content)||TextUtils.equals(getResources().getString(R.string.userNoExist), content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast, and no detail screen opens.
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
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
    //获取消费记录详情
    private void getCostDetails(final String tid) {
        // Used for consumption and lending rows. Unlike getHandlerAndReNew, it starts no loading
        // overlay. The content string is parsed again as its own JSON object so that info and
        // other can be read separately.
        RequestParams params = new RequestParams("https://backend.example/api.php?op=shop_record&a=ConsumpteDetail");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", tid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("--------","---------记录详情="+result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject object1 = new JSONObject(object.getString("content"));
                        CostRecrordEntity.RecrordEntity recrordEntity = new Gson().fromJson(object1.getString("info"), CostRecrordEntity.RecrordEntity.class);
                        // The request tid is stored on the parsed record before the record is
                        // passed on as "data".
                        recrordEntity.setTid(tid);
                        // optString does not throw when other is missing, so a reply without it
                        // still opens the detail screen, only without the "other" extra.
                        String otherJson = object1.optString("other");
                        Other other= null;
                        if(!TextUtils.isEmpty(otherJson)){
                            other = new Gson().fromJson(otherJson, Other.class);
                        }
                        Intent iDetals2 = new Intent(context, Activity_TradeRecordRecievedDetails.class);
                        iDetals2.putExtra("data", recrordEntity);
                        if(other!=null)
                            iDetals2.putExtra("other", other);
                        startActivity(iDetals2);
                    } else {
                        String content = object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken), content)||TextUtils.equals(getResources().getString(R.string.lock), content)||TextUtils.equals(getResources().getString(R.string.userNoExist), content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Left empty because this request starts no loading overlay that would need stopping.
            @Override
            public void onFinished() {

            }
        });
    }
}
