/*
 * Lets a shop operator enter a new VIP member or edit or delete an existing one, choosing a card
 * type from a list fetched from the server. On creation it reads the intent's "type" (0 = add,
 * anything else = edit with a VipsEntity in "data"), loads the card types with getData, and
 * addCard fills the list and, when editing, the form. Text watchers, the list click and the date
 * picker all funnel into checkButton, which enables the confirm button only when name, an
 * 11-character phone, a positive balance and a card are present. Confirming first fetches the shop
 * logo with getStoreIcon, then posts the form with joinVips and opens the result screen. Deleting
 * goes through a bottom popup, then deletVip, which broadcasts the change and clears the temporary
 * activity stack.
 */
package com.talnono.vvmanager.home.vip;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipCard;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.home.ActivityHandleCardResult;
import com.talnono.vvmanager.tools.MyDatePickerDialog;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.MyPopupwindow;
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
 * The layout and the annotated views below are bound by xUtils when onCreate calls
 * x.view().inject, so none of these fields may be used before that call.
 */
@ContentView(R.layout.activity_vipinput)
public class Activity_VipInput extends ActivityBase implements View.OnClickListener{
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.vipInput_name)
    private EditText mName;
    @ViewInject(R.id.vipInput_phone)
    private EditText mPhone;
    @ViewInject(R.id.vipInput_birthdayTv)
    private TextView mBirthDayTv;
    @ViewInject(R.id.vipInput_balance)
    private EditText mBalance;
    @ViewInject(R.id.vipInput_sure)
    private TextView mSure;
    @ViewInject(R.id.vipInput_container)
    private ListView mListView;
    @ViewInject(R.id.headView_edit)
    private TextView mDelete;
    @ViewInject(R.id.main)
    private View mMain;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.loading)
    private View mLoadView;
    @ViewInject(R.id.firstLoading)
    private View mLoading;


    /**
     * Created in addCard once card types arrive; it stays null until then, which is why the list
     * click checks it.
     */
    private MyListAdapter myListAdapter;
    /**
     * Birthday as "yyyy-MM-dd", set by the date picker or from the edited member; an empty string
     * means none was chosen, and it is sent as-is in joinVips.
     */
    private String mStringBirthDay="";
    /**
     * Built lazily on the first showPop call and reused for every later one.
     */
    MyPopupwindow mPop;
    /**
     * The card type currently chosen; checkButton keeps the confirm button disabled while it is
     * null, and joinVips reads its id.
     */
    VipCard.CardEntity  cardEntity =null;
    /**
     * 0 means adding a member; any other value means editing the member in data.
     */
    int type ;
    /**
     * True until the first successful card load; decides whether a failure shows the network-error
     * view or the empty view, and whether the loading animation is started.
     */
    boolean isFirst = true;
    /**
     * False while getData's request is running; the handler below reads it so the spinner appears
     * only for requests slower than the delay.
     */
    boolean isFinish = true;
    /**
     * The popup's delete button, kept so onClick can recognise it by identity.
     */
    private TextView mPopDelete;

    /**
     * The member being edited, read from the intent only when type is not 0; addCard, joinVips and
     * deletVip use it only in that mode.
     */
    VipsEntity data ;
    /**
     * Shop logo URL filled in by getStoreIcon and attached to the result entity in joinVips.
     */
    String logo ;

    // Shows the loading view only if the request is still running when the delayed message arrives
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
           // Example: if the card request completes within the 300 ms delay, onFinished has
           // already set isFinish to true and the spinner never shows.
           if(!isFinish){
                mLoading.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which touches the injected views.
        x.view().inject(this);
        MyApplication.addTempAty(this);
        initViews();
    }

    /**
     * Configures the title, button text and delete visibility for the chosen mode, wires the
     * listeners, then starts the card-type request.
     */
    private void initViews()
    {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        MyApplication.addTempAty(this);
        Intent intent = getIntent();
        // A missing extra defaults to 0, so the screen falls back to add mode.
        type = intent.getIntExtra("type",0);
        if(type == 0){
            mTitle.setText("录入会员");
            // In add mode the button starts disabled; in edit mode it starts enabled and is then
            // re-evaluated when addCard fills the fields.
            mSure.setEnabled(false);
            mSure.setText( "确认录入");
            mDelete.setVisibility(View.GONE);
        }else {
            mTitle.setText("编辑会员");
            mDelete.setText( "删除");
            mDelete.setVisibility(View.VISIBLE);
            data = (VipsEntity) intent.getSerializableExtra("data");
            mSure.setEnabled(true);
            mSure.setText( "保存");

        }


        // Selecting a row marks it in the adapter, which redraws the tick, and makes it the chosen
        // card before the button state is recomputed.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(myListAdapter!=null) {
                    myListAdapter.setCurrentIndex(position);
                    cardEntity =  myListAdapter.getItem(position);
                }
                checkButton();

            }
        });
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name disables the button at once; otherwise checkButton checks every
                // field.
                if(TextUtils.isEmpty(s.toString())){
                    mSure.setEnabled(false);
                }else{
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Phone numbers shorter than 11 characters disable the button without running
                // checkButton.
                if(TextUtils.isEmpty(s.toString())||s.toString().length()<11){
                    mSure.setEnabled(false);
                }else{
                    // Input longer than 11 characters is cut to its first 11, e.g. pasting
                    // "1381234567899" leaves "13812345678"; setText fires this watcher again with
                    // exactly 11 characters, which then reaches checkButton.
                    if( s.toString().length()>11){
                        String phone = s.toString().substring(0,11);
                        mPhone.setText(phone);
                        // Moves the cursor to the end because setText would otherwise put it at
                        // the start.
                        mPhone.setSelection(mPhone.getText().toString().length());
                    }
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s.toString())){
                    mSure.setEnabled(false);
                }else{
                    // A leading "." is replaced by "0." with the cursor at the end; the nested
                    // setText re-enters this watcher with "0.", which no longer starts with ".",
                    // so the replacement happens only once.
                    if (s.toString().startsWith(".")) {
                        mBalance.setText("0.");
                        mBalance.setSelection(mBalance.getText().toString().length());
                    }
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Card types are requested last, after all listeners exist, so filling the form in addCard
        // goes through the watchers.
        getData();
    }
    /**
     * Central gate for the confirm button: every field must be filled, the phone must have at
     * least 11 characters (length above 10) and a card must be selected.
     */
    private void checkButton(){
        if(TextUtils.isEmpty(mName.getText().toString())||TextUtils.isEmpty(mPhone.getText().toString())
                ||mPhone.getText().toString().length()<=10
                ||TextUtils.isEmpty(mBalance.getText().toString())||cardEntity==null){
            mSure.setEnabled(false);
        }else{
        // The balance text is parsed, reformatted through the shared MyApplication.df formatter
        // and parsed again, and must come out above zero; for example "0." and "0" disable the
        // button while "0.5" enables it, provided the formatter keeps that digit.
        if( Double.parseDouble(MyApplication.df.format(Double.parseDouble(mBalance.getText().toString())))<=0){
                mSure.setEnabled(false);
            }else {
                mSure.setEnabled(true);
            }        }
    }
    /**
     * Requests the card types for the shop and routes the reply to addCard or to the empty, error
     * or login-expired handling; it is also the retry action of the network-error view.
     */
    private void getData(){
        isFinish =false;
        if(isFirst) {
            mLoading.startAnimation(MyApplication.mRoate);
            // Spinner and hidden views apply only to the first load; later calls (retries after a
            // successful load) refresh silently.
            mHandler.sendEmptyMessageDelayed(1,300);
            mMains.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams("https://api.store-admin.example/api.php?op=shop_vip&a=ViewCard");
        params.addBodyParameter("token",MyApplication.user.getToken());
        params.addBodyParameter("isstop","0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object =new JSONObject(result);
                    if(object.getBoolean("success")){
                        // Clearing isFirst here means only failures before any success show the
                        // network-error view.
                        if(isFirst){
                            isFirst = false;
                        }
                        String content = object.getString("content");
                        // An empty string, "[]" or "null" content counts as no card types and
                        // shows the empty view instead of parsing.
                        if(TextUtils.equals("[]",content)||TextUtils.isEmpty(content)||TextUtils.equals("null",object.getString("content"))){
                            mEmp.setVisibility(View.VISIBLE);
                            mMains.setVisibility(View.GONE);
                        }else {
                            // The whole reply, not just content, is parsed into VipCard, whose
                            // getContent supplies the list.
                            VipCard vipCard =new Gson().fromJson(result,VipCard.class);

                            if(vipCard == null){
                                mEmp.setVisibility(View.VISIBLE);
                                mMains.setVisibility(View.GONE);
                            }else{
                                    addCard(vipCard.getContent());
                            }
                        }
                    }else {
                        String content = object.getString("content");
                        // These three server messages mean the session is no longer valid: the
                        // user gets a single-button dialog whose confirmation exits through
                        // MyApplication.exit; any other failure text is shown as a toast.
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                ||TextUtils.equals(getResources().getString(R.string.lock),content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context,object.getString("content"),50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("------","------出错拉！="+ex.toString());
                // Before the first success a failure shows the network-error view with its retry
                // button; afterwards it falls back to the empty view.
                if(isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                }else {
                    mEmp.setVisibility(View.VISIBLE);
                    mMains.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success or error, so the spinner is always stopped and isFinish reset,
            // keeping the delayed handler from showing it late.
            @Override
            public void onFinished() {
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                isFinish = true;
            }
        });
    }
    /**
     * A null or empty list shows the empty view; otherwise the list is attached and, in edit mode,
     * the edited member's card and fields are restored.
     */
    private void addCard(List<VipCard.CardEntity> cardEntityList){
        if(cardEntityList ==null||cardEntityList.size()==0){
            mEmp.setVisibility(View.VISIBLE);
        }else {
            mMains.setVisibility(View.VISIBLE);
            if(type !=0){
                myListAdapter = new MyListAdapter(cardEntityList);
                mListView.setAdapter(myListAdapter);
                setHeight();
                // The first card whose vstyle equals the member's vstyle becomes the selection; if
                // none matches, cardEntity stays null and checkButton keeps the button disabled.
                for (int i =0;i<myListAdapter.getCount();i++){
                    VipCard.CardEntity item  =   myListAdapter.getItem(i);
                    if(item.getVstyle().equals(data.getVstyle())){
                        cardEntity = item;
                        myListAdapter.setCurrentIndex(i);
                        break;
                    }
                }
                // These setText calls trigger the text watchers, so the confirm button is
                // re-evaluated against the card just selected.
                mName.setText(data.getUsername());
                mPhone.setText(data.getAccount());
                mBirthDayTv.setText(data.getBirthday());
                mStringBirthDay = data.getBirthday();
                mBalance.setText(data.getWbalance());

            }else {
                // In add mode nothing is preselected, so the user must tap a card before the
                // button can enable.
                myListAdapter = new MyListAdapter(cardEntityList);
                mListView.setAdapter(myListAdapter);
                setHeight();
            }

        }

    }
    // Sizes the ListView to the total measured height of all its items
    public void setHeight() {
        int temp_totalHeight = 0;
        // Needs myListAdapter to be set; addCard calls this only right after attaching it.
        int adaptCount = myListAdapter.getCount();
        for (int i = 0; i < adaptCount; i++) {
            View temp_view = myListAdapter.getView(i, null, mListView);
            // measure(0, 0) passes unspecified size specs, so each row reports its natural height;
            // e.g. three rows of 80 px give the list a fixed height of 240 px and it shows every
            // card without scrolling.
            temp_view.measure(0,0);
            temp_totalHeight += temp_view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = temp_totalHeight;
        mListView.setLayoutParams(params);
    }
    /**
     * xUtils routes clicks on the listed view ids to this method; ids with no matching case fall
     * through the switch and do nothing.
     */
    @Event({R.id.headView_back, R.id.vipInput_birthday, 2131624405, 2131624408, 2131624411, R.id.item_netWrong_sure, R.id.vipInput_sure, R.id.headView_edit})
      private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.vipInput_birthday:
                showDataDialog();
                break;
            case R.id.vipInput_sure:
                // Confirming does not post the member directly: it fetches the shop logo first and
                // joinVips runs when that request finishes.
                getStoreIcon();
                break;
            case R.id.headView_edit:
                showPop();
                break;
            case R.id.item_netWrong_sure:
                getData();
                break;
        }
    }
    /**
     * Asks for confirmation before deleting; the popup's delete button goes to onClick and its
     * cancel button just dismisses it.
     */
    private void showPop(){
        // The popup and its listeners are built once; later calls only dim the window and show it
        // again.
        if (mPop == null) {
            View mView = LayoutInflater.from(context).inflate(R.layout.pop_stop, null);
            TextView t1 = (TextView) mView.findViewById(R.id.tip1);
            mView.findViewById(R.id.tip2).setVisibility(View.GONE);
            t1.setText("确定删除该会员？");
            mPopDelete = (TextView) mView.findViewById(R.id.pop_stop);
            mPopDelete.setText("删除会员");
            mPopDelete.setOnClickListener(this);
            mPop = new MyPopupwindow(context, mView);
            mView.findViewById(R.id.popm_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(
                            Activity_VipInput.this, 1f);
                }
            });

        }
        // Dims the activity to half opacity while the popup is up; the dismiss listener restores
        // full opacity however the popup closes.
        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
        mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Posts the form to the add endpoint in add mode or the edit endpoint with the member's card
     * id in edit mode, then opens the result screen on success.
     */
    private void joinVips(){
        load.startLoading(true);
        RequestParams params ;
        // The same type value from initViews picks the endpoint here and the result type below.
        if(type ==0){
            params = new RequestParams("https://api.store-admin.example/api.php?op=shop_vip&a=AddVip");
        }else {
            params = new RequestParams("https://api.store-admin.example/api.php?op=shop_vip&a=EditVip");
            params.addBodyParameter("cardid",data.getCardid());
        }
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("vname", mName.getText().toString());
        params.addBodyParameter("vphone", mPhone.getText().toString());
        params.addBodyParameter("birthday", mStringBirthDay);
        params.addBodyParameter("fstcharge",  mBalance.getText().toString());
        // Relies on cardEntity being set; checkButton keeps the button disabled while it is null.
        params.addBodyParameter("vsid", cardEntity.getId());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("---------","-------录入会员="+result);
                try {
                    JSONObject object =new JSONObject(result);
                    if(object.getBoolean("success")){
                        // This local data is the saved member returned by the server, parsed from
                        // content; it shadows the field and receives the logo from getStoreIcon
                        // before being passed on.
                        VipsEntity data =  new Gson().fromJson(object.getString("content"),VipsEntity.class);
                        data.setLogo(logo);
                        Intent iResult =new Intent(context,ActivityHandleCardResult.class);

                        // The result screen is told 2 for a new member and 3 for an edited one.
                        if(type ==0) {
                            iResult.putExtra("type", 2);
                        }else {
                            iResult.putExtra("type", 3);
                        }
                        iResult.putExtra("data",data);
                        startActivity(iResult);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);

                    }else {
                        // Same handling as in getData: the three session messages force a
                        // re-login, other messages appear as a toast.
                        String content = object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                ||TextUtils.equals(getResources().getString(R.string.lock),content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context,object.getString("content"),50);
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


    /**
     * Shows the card types with their names, discounts and per-style colours, and marks the single
     * selected row.
     */
    public class MyListAdapter  extends BaseAdapter {

        /**
         * -1 means no row is selected, so no row shows the selected image level.
         */
        private int selectIndex =-1;
        List<VipCard.CardEntity>  list;

        public MyListAdapter(List<VipCard.CardEntity>  list) {
            this.list = list;
        }
        /**
         * Redraws all rows so the old selection loses its tick and the new one gains it.
         */
        public void setCurrentIndex(int index){
            selectIndex = index;
            notifyDataSetChanged();
        }

        public class ViewHolder{

        private TextView mDiscount;
        private TextView mName;
        private TextView mT1;
        private View mViews;
        private View mVip;
        private ImageView mSelected;
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows rather than failing.
            return list ==null?0:list.size();
        }

        @Override
        public VipCard.CardEntity getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view and its holder when one is passed in, then restyles it by the card's
         * vstyle.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // New rows get a ViewHolder stored as the view's tag so recycled rows skip the
            // findViewById calls.
            if(convertView == null){
                holder =new ViewHolder();

                convertView  = LayoutInflater.from(context).inflate(R.layout.item_vipinput,null);
                holder.mDiscount= (TextView) convertView. findViewById(R.id.item_vipInput_discount);
                holder.mName= (TextView) convertView.findViewById(R.id.item_vipInput_name);
                holder.mSelected= (ImageView) convertView.findViewById(R.id.item_vipInput_selected);
                holder.mViews= convertView.findViewById(R.id.item_vipInputView);
                holder.mVip= convertView.findViewById(R.id.item_vipInput_vip);
                holder.mT1= (TextView)convertView.findViewById(R.id.item_vipInput_1);

                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            VipCard.CardEntity card = getItem(position);

           // vstyle must be a numeric string; values 1 to 7 pick a background and text colours,
           // and any other value leaves whatever styling a recycled row already had.
           int style = Integer.parseInt(card.getVstyle());
            switch (style)
            {
                case 1:
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip1);
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mT1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                    holder.mName.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
                case 2:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mT1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip2);
                    holder.mName.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                    break;
                case 3:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mT1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip3);
                    holder.mName.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                    break;
                case 4:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mT1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip4);
                    holder.mName.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                    break;
                case 5:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mT1.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mName.setBackgroundResource(R.drawable.shape_vip_55);
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip5);
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorText1));
                    break;
                case 6:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mT1.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mName.setBackgroundResource(R.drawable.shape_vip_6);
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorCF));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    break;
                case 7:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    holder.mT1.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                    holder.mName.setBackgroundResource(R.drawable.shape_vip_7);
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                    break;
            }
            holder.mName.setText(card.getVname());
            holder.mDiscount.setText(card.getVdiscount());
            // Image level 1 draws the selected state and 0 the unselected one, so only the row at
            // selectIndex shows as chosen.
            if(selectIndex ==position){
                holder.mSelected.setImageLevel(1);
            }else {
                holder.mSelected.setImageLevel(0);
            }
            return convertView;
        }
    }
    /**
     * Loads the shop page to read its logo; whatever the outcome, onFinished then calls joinVips,
     * so logo may still be null if this request failed.
     */
    private void getStoreIcon(){
       RequestParams params = new RequestParams("https://api.store-admin.example/api.php?op=shop_infor&a=ShopPage");
        params.addBodyParameter("token",MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object =new JSONObject(result);
                    if(object.getBoolean("success")){
                        mMains.setVisibility(View.VISIBLE);
                        JSONObject shopPage = new JSONObject(object.getString("content"));
                        // The logo is kept in the field so joinVips can attach it to the saved
                        // member.
                        logo =shopPage.getString("logo");
                    }else {
                        String content = object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                ||TextUtils.equals(getResources().getString(R.string.lock),content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context,object.getString("content"),50);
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
               // Placed in onFinished so the member is submitted after success, error or
               // cancellation of the logo request alike.
               joinVips();
            }
        });
    }
    /**
     * Opens a date picker preset to the current birthday, or to 1 January 1990 when none is set,
     * and stores the chosen date back as text.
     */
    private void showDataDialog(){
        // Month 0 is January because DatePicker months are zero-based.
        Integer nowYear = 1990;
        Integer nowMonth = 0;
        Integer nowDay = 1;
        // The stored text is split on "-" as year, month, day; e.g. "1995-07-21" opens the picker
        // at 1995, month index 6, day 21.
        if (!TextUtils.isEmpty(mStringBirthDay)) {
              String [] arr = mStringBirthDay.split("-");
            nowYear = Integer.parseInt(arr[0]);
            nowMonth = Integer.parseInt(arr[1])-1;
            nowDay = Integer.parseInt(arr[2]);
        }
        MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(this, MyDatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth)
                    {
                        // Month and day are zero-padded to two digits; e.g. year 2001, monthOfYear
                        // 2, dayOfMonth 5 gives "2001-03-05".
                        String day ="" + dayOfMonth;
                        String month = "" + (monthOfYear + 1);
                        if ((monthOfYear + 1) < 10)
                        {
                            month = "0" + month;
                        }
                        if (dayOfMonth < 10)
                        {
                            day ="0" + dayOfMonth;
                        }
                        String date = year + "-" + month + "-" + day;
                        mStringBirthDay = date;
                        mBirthDayTv.setText(date);
                        // The birthday is not one of checkButton's conditions, but rechecking
                        // keeps the button state current after the dialog.
                        checkButton();
                    }
                }, nowYear, nowMonth, nowDay);
        datePickerDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters this screen from the application's temporary activity list before the base
        // class tears it down.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }

    /**
     * Only the popup's delete button uses this listener; the popup is dismissed before the delete
     * request starts.
     */
    @Override
    public void onClick(View v) {
        if (v == mPopDelete) {
            mPop.dismiss();
            deletVip();
        }
    }

    /**
     * Deletes the edited member by its card id; it uses data, so it can only work in edit mode,
     * where the delete button is visible.
     */
    private void deletVip(){
        load.startLoading(true);
        RequestParams params = new RequestParams("https://api.store-admin.example/api.php?op=shop_vip&a=DelVip");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("cardid", data.getCardid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object =new JSONObject(result);
                    // On success a "vipDetails" broadcast with type 1 tells other screens about
                    // the deletion, and clearing the temporary activities closes this screen
                    // together with the others registered there.
                    if(object.getBoolean("success")){
                       Intent i =new Intent("vipDetails");
                       i.putExtra("type",1);
                        sendBroadcast(i);
                        MyApplication.clearTempAty();
                    }else{
                        String content = object.getString("content");
                        // Same session-expiry and toast handling as the other requests.
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                ||TextUtils.equals(getResources().getString(R.string.lock),content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context,object.getString("content"),50);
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

}
