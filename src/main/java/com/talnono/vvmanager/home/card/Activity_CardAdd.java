/*
 * Creates a new membership card or edits an existing one, and in edit mode can also stop the card.
 * The `type` extra picks the mode: 0 starts with empty fields, anything else fills the form from
 * the serialized "card" extra. Input from text watchers and style clicks goes through
 * `checkButton`, which enables the submit button only when the form is complete. Submitting calls
 * `addCard`, which posts to the add or edit endpoint. The subsidy percentage is always read from
 * the shared `MyApplication.user` object, both when shown and when sent.
 */
package com.talnono.vvmanager.home.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipCard;
import com.talnono.vvmanager.tools.GetUserInfo;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.MyPopupwindow;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cardadd)
public class Activity_CardAdd extends ActivityBase implements View.OnClickListener{

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.main)
    private View mMain;
    @ViewInject(R.id.headView_edit)
    private TextView mStop;
    @ViewInject(R.id.style_1)
    private View mStyle1;
    @ViewInject(R.id.style_2)
    private View mStyle2;
    @ViewInject(R.id.style_3)
    private View mStyle3;
    @ViewInject(R.id.style_4)
    private View mStyle4;
    @ViewInject(R.id.style_5)
    private View mStyle5;
    @ViewInject(R.id.style_6)
    private View mStyle6;
    @ViewInject(R.id.style_7)
    private View mStyle7;
    @ViewInject(R.id.item_text_tv)
    private TextView mAdd;
    @ViewInject(R.id.item_text_loading)
    private View mLoading;
    @ViewInject(R.id.cardAdd_subsidypct)
    private TextView mBorrow;
    @ViewInject(R.id.editText)
    private EditText mDescribe;
    @ViewInject(R.id.cardAdd_name)
    private EditText mName;
    @ViewInject(R.id.cardAdd_discount1View)
    private View mDiscount1View;
    @ViewInject(R.id.cardAdd_discount)
    private EditText mDiscount;
    @ViewInject(R.id.cardAdd_discount2)
    private TextView mDiscount2;
    @ViewInject(R.id.cardAdd_money)
    private EditText mMoney;
    @ViewInject(R.id.cardAdd_firstCharge)
    private EditText mFistCharge;
    /**
     * Selected card style, 1 to 7; -1 means none is chosen yet, and `checkButton` keeps the submit
     * button disabled while it stays -1.
     */
    private int style=-1;
    /**
     * Subsidy percentage as formatted for display and passed to the subsidy screen; it is
     * refreshed from the user object when that screen returns.
     */
    String percent="";
    /**
     * Discount sent when editing; it is copied from the card being edited, so changes to
     * `mDiscount` text are not sent in edit mode.
     */
    String discount="100";
    /**
     * Bottom popup for stopping a card; it is built lazily on the first `showPop` call and then
     * reused.
     */
    MyPopupwindow mPop;
    private View mPopStop;
    /**
     * Server id of the card being edited; it is set only in edit mode and is sent by both the edit
     * request and `stopCard`.
     */
    private String id;
    int type=0;//0：添加  1：修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();

    }

    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorDark);
        Intent intent=getIntent();
        // A missing extra defaults to 0, so the screen opens in add mode unless the caller passes
        // another value.
        type=intent.getIntExtra("type",0);
        // Throws if the user's subsidy value is null or not numeric, because `parseDouble` is
        // called before any checks.
        percent=MyApplication.df3.format(Double.parseDouble(MyApplication.user.getSubsidypct()));
        if (type==0){
            mTitle.setText("添加会员卡");
            mAdd.setText("确认添加");
            mDiscount2.setVisibility(View.GONE);
        }else {
            mTitle.setText("编辑会员卡");
            mAdd.setText("保存");
            mStop.setText("停办");

            // In edit mode the editable discount row is hidden and the discount is shown read-only
            // in `mDiscount2` as a formatted value with a suffix. `mDiscount` is still filled so
            // that `checkButton` sees a non-empty, positive discount.
            mDiscount1View.setVisibility(View.GONE);
            mDiscount2.setVisibility(View.VISIBLE);
            mStop.setVisibility(View.VISIBLE);
            VipCard.CardEntity vip= (VipCard.CardEntity) intent.getSerializableExtra("card");
            mMoney.setText(vip.getFstcharge());
            mName.setText(vip.getVname());
            mDiscount2.setText(MyApplication.df3.format(Double.parseDouble(vip.getVdiscount()))+"折");
            mDiscount.setText(MyApplication.df3.format(Double.parseDouble(vip.getVdiscount())));
            discount=vip.getVdiscount();

            // A style outside 1 to 7 marks no view as selected but is still kept in `style`, so it
            // counts as chosen.
            style=Integer.parseInt(vip.getVstyle());
            switch (style){
                case 1:
                    mStyle1.setSelected(true);
                    break;
                case 2:
                    mStyle2.setSelected(true);
                    break;
                case 3:
                    mStyle3.setSelected(true);
                    break;
                case 4:
                    mStyle4.setSelected(true);
                    break;
                case 5:
                    mStyle5.setSelected(true);
                    break;
                case 6:
                    mStyle6.setSelected(true);
                    break;
                case 7:
                    mStyle7.setSelected(true);
                    break;
            }
            mFistCharge.setText(vip.getRechargemin());
            if (!TextUtils.isEmpty(vip.getVdescription())){
                mDescribe.setText(vip.getVdescription());
            }
            id=vip.getId();
            // Puts the cursor at the end of the pre-filled amount so that typing appends to it.
            mMoney.setSelection(mMoney.getText().toString().length());

        }

        // The watchers are attached after the edit-mode fields are filled. Adding them earlier
        // would make every `setText` above run `checkButton` on a half-filled form.
        mMoney.addTextChangedListener(textChangeListener);
        mName.addTextChangedListener(textChangeListener);
        mFistCharge.addTextChangedListener(textChangeListener);
        mDiscount.addTextChangedListener(textChangeListener);

        // An empty or non-positive percentage shows as unset in the muted colour. For example, "0"
        // parses to 0.0, takes the `d<=0` branch and is shown as unset.
        if (TextUtils.isEmpty(percent)){
            mBorrow.setText("未设置");
            mBorrow.setTextColor(ContextCompat.getColor(context,R.color.colorText1));
        }else {
            Double d= Double.parseDouble(percent);
            if (d<=0){
                mBorrow.setText("未设置");
                mBorrow.setTextColor(ContextCompat.getColor(context,R.color.colorText1));
            }else {
                mBorrow.setTextColor(ContextCompat.getColor(context,R.color.colorDark));
                mBorrow.setText(MyApplication.df3.format(Double.parseDouble(MyApplication.user.getSubsidypct()))+"%");
            }
        }
        // Sets the first button state. In edit mode a fully stored card enables the button at
        // once; in add mode the button starts disabled because the fields are empty.
        checkButton();
    }

    @Event({
            R.id.headView_back,
            R.id.item_text_tv,
            R.id.style_1,
            R.id.style_2,
            R.id.style_3,
            R.id.style_4,
            R.id.style_5,
            R.id.style_6,
            R.id.style_7,
            R.id.headView_edit,
            R.id.cardAdd_subsidypct
    })
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.style_1:
                // Clears every style view first, so that at most one style shows as selected
                // before the clicked one is marked.
                reload();
                mStyle1.setSelected(true);
                style=1;
                checkButton();
                break;
            case R.id.style_2:
                reload();
                mStyle2.setSelected(true);
                style=2;
                checkButton();
                break;
            case R.id.style_3:
                reload();
                mStyle3.setSelected(true);
                style=3;
                checkButton();
                break;
            case R.id.style_4:
                reload();
                mStyle4.setSelected(true);
                style=4;
                checkButton();
                break;
            case R.id.style_5:
                reload();
                mStyle5.setSelected(true);
                style=5;
                checkButton();
                break;
            case R.id.style_6:
                reload();
                mStyle6.setSelected(true);
                style=6;
                checkButton();
                break;
            case R.id.style_7:
                reload();
                mStyle7.setSelected(true);
                style=7;
                checkButton();
                break;
            case R.id.cardAdd_subsidypct:
                // User types "1" and "3" may open the subsidy screen directly. Other users need
                // the matching permission id in their purview string. Request code 22 must match
                // the case in `onActivityResult`.
                if (TextUtils.equals("1", MyApplication.user.getUtype())||TextUtils.equals("3",MyApplication.user.getUtype())){
                    Intent i=new Intent(context,ActivitySubsidyPct.class);
                    i.putExtra("percent",percent);
                    startActivityForResult(i,22);
                }else {
                    if (MyApplication.user.getPurview().contains(MyApplication.getPermissionIds("设置借卡优惠"))){
                        Intent i=new Intent(context,ActivitySubsidyPct.class);
                        i.putExtra("percent",percent);
                        startActivityForResult(i,22);
                    }else {
                        MyTost.showBigToast(context,"没有权限",50,0);
                    }
                }
                break;
            case R.id.headView_edit:
                showPop();

                break;
            case R.id.item_text_tv:
                //判断是否登录
                if (MyApplication.user==null){
                    // When no user is loaded, the profile is fetched first. `addCard` runs only on
                    // success, because it reads the token from `MyApplication.user`; on failure
                    // the app exits.
                    GetUserInfo.getUserInfo(context,true, new GetUserInfo.User() {
                        @Override
                        public void success() {
                            addCard();
                        }

                        @Override
                        public void fail() {
                            MyApplication.exit(context);
                        }
                    });
                }else {
                    addCard();
                }
                break;
        }
    }
    private void showPop(){
        // The views and listeners are created once. The stop button is sent through the activity's
        // `onClick`, which compares the clicked view with `mPopStop`.
        if (mPop==null){
            View mViews= LayoutInflater.from(context).inflate(R.layout.pop_stop,null);
            mPop=new MyPopupwindow(context,mViews);
            mPopStop=mViews.findViewById(R.id.pop_stop);
            mPopStop.setOnClickListener(this);
            mViews.findViewById(R.id.popm_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
            // Restoring the alpha in the dismiss listener covers every way of closing: cancel, the
            // stop action or an outside touch.
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(Activity_CardAdd.this,1.0f);
                }
            });
        }
        // Dims the window behind the popup each time it is shown; the dismiss listener sets it
        // back to 1.0.
        WindowBackgroundAlphaUtils.backgroundAlpha(Activity_CardAdd.this,0.5f);
        mPop.showAtLocation(mMain, Gravity.BOTTOM,0,0);
    }
    private void reload(){
        mStyle1.setSelected(false);
        mStyle2.setSelected(false);
        mStyle3.setSelected(false);
        mStyle4.setSelected(false);
        mStyle5.setSelected(false);
        mStyle6.setSelected(false);
        mStyle7.setSelected(false);
    }
    //添加中
    public void start(){
        // Hides the label and disables the button while a request is running, so repeated taps
        // cannot send the request twice.
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRoating);
        mAdd.setText("");
        mAdd.setEnabled(false);
    }
    //完成加入 恢复
    public void end(){
        // Undoes `start`. It re-enables the button without calling `checkButton`, and restores the
        // label that matches the mode.
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        mAdd.setEnabled(true);
        if (type==0){
            mAdd.setText("确认添加");
        }else {
            mAdd.setText("保存");
        }
    }
    private void addCard(){
        // `start` and the loader are paired with `load.stopLoading()` and `end()` in `onFinished`,
        // which runs after success, error or cancel.
        load.startLoading(false);
        start();
        RequestParams params;
        // The add endpoint takes no id. The edit endpoint needs the `id` captured in `initViews`.
        if (type==0) {
            params = new RequestParams("https://shop-api.example/api.php?op=shop_vip&a=AddCard");
        }else {
            params = new RequestParams("https://shop-api.example/api.php?op=shop_vip&a=EditCard");
            params.addBodyParameter("id", id);
        }
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("vname", mName.getText().toString());
        params.addBodyParameter("vstyle", style+"");
        // In add mode the discount comes from the user's input. In edit mode it comes from the
        // stored card value.
        if (type==0){
            params.addBodyParameter("vdiscount", mDiscount.getText().toString());
        }else {
            params.addBodyParameter("vdiscount", discount);
        }
        // The first-charge field may be left empty; "0.00" is sent in its place.
        if (TextUtils.isEmpty(mFistCharge.getText().toString()))
            params.addBodyParameter("rechargemin", "0.00");
        else
            params.addBodyParameter("rechargemin", mFistCharge.getText().toString());
        params.addBodyParameter("fstcharge", mMoney.getText().toString());
        // Sends the user's subsidy value in Java's double form, so "5" is sent as "5.0".
        params.addBodyParameter("subsidypct", Double.parseDouble(MyApplication.user.getSubsidypct())+"");
        params.addBodyParameter("vdescription", mDescribe.getText().toString());
        Log.e("---------", "-------办卡="+params.getUri());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject object=new JSONObject(string);
                    // On success a toast is shown and the screen closes with the zoom animation.
                    // Otherwise the server's "content" message is shown and the form stays open. A
                    // reply that is not JSON is only printed.
                    if (object.getBoolean("success")){
                        if (type==0)
                            MyTost.showBigToast(context,"添加成功",50,1);
                        else
                            MyTost.showBigToast(context,"修改成功",50,1);
                        finish();
                        overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                    }else {
                        MyTost.showBigToast(context,object.getString("content"),50,0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                load.stopLoading();
                end();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 22 is handled, and it is handled whatever the result code. The new
        // percentage is read from the shared user object, not from the returned Intent, so the
        // subsidy screen must already have updated that object.
        switch (requestCode){
            case 22:
                percent=MyApplication.user.getSubsidypct();
                mBorrow.setText(MyApplication.df3.format(Double.parseDouble(percent))+"%");
                checkButton();
                break;
        }
    }
    TextWatcher textChangeListener=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing any watched field disables the button at once, even the optional
            // first-charge field. It stays disabled until another edit or a style click runs
            // `checkButton`.
            if (TextUtils.isEmpty(s.toString())){
                mAdd.setEnabled(false);
            }else
                checkButton();

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Enables the submit button only when all of these hold: amount and name are non-empty, the
     * discount is non-empty, a style is chosen, amount and discount parse and are above zero after
     * formatting, and the user's subsidy value is not zero.
     */
    private void checkButton(){
        if (!TextUtils.isEmpty(mMoney.getText().toString())&&!TextUtils.isEmpty(mName.getText().toString())){
            if (!TextUtils.isEmpty(mDiscount.getText().toString())) {
                if (style != -1) {
                    double money,dicount;
                    try {
                        // Each value is rounded through the app's formatters before it is
                        // compared. Text that cannot be parsed, such as a lone ".", throws here
                        // and disables the button.
                        money= Double.parseDouble(MyApplication.df.format(Double.parseDouble(mMoney.getText().toString())));
                        dicount= Double.parseDouble(MyApplication.df3.format(Double.parseDouble(mDiscount.getText().toString())));
                    } catch (NumberFormatException e) {
                        mAdd.setEnabled(false);
                        return;
                    }
                    double syb= Double.parseDouble(MyApplication.user.getSubsidypct());
                    // Example: amount "50", discount "0" and a subsidy of "3" give a discount of
                    // 0, so the button is disabled. A subsidy of "0" disables it whatever the
                    // other fields hold.
                    if (money<=0||dicount<=0||syb==0){
                        mAdd.setEnabled(false);
                    }else {
                        mAdd.setEnabled(true);
                    }
                } else
                    mAdd.setEnabled(false);
            }
            else
                mAdd.setEnabled(false);
        }else
            mAdd.setEnabled(false);
    }


    @Override
    public void onClick(View v) {
        // Only the stop button in the popup uses this listener. The popup is closed before the
        // request so it does not stay over the loader.
        if (v==mPopStop){
            mPop.dismiss();
            stopCard();
        }
    }
    /**
     * Meant for edit mode, where `id` is set, and called only from the popup that edit mode
     * exposes. On success it leaves through `onBackPressed`.
     */
    private void stopCard(){
        load.startLoading(true);
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_vip&a=StopCard");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject object=new JSONObject(string);
                    if (object.getBoolean("success")){
                        MyTost.showBigToast(context,"操作成功",50,1);
                        onBackPressed();
                    }else {
                        String content=object.getString("content");
                        // Three server messages, compared with string resources, mean the session
                        // is no longer valid. For these a dialog is shown that exits the app when
                        // confirmed; any other message is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken),content)||
                                TextUtils.equals(getResources().getString(R.string.lock),content)||
                                TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else
                        MyTost.showCenterToast(context,object.getString("content"),50);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                load.stopLoading();

            }
        });
    }
}
