/*
 * Runs the screen that adds a new store clerk, or edits or deletes an existing one when a clerk
 * entity arrives in the "data" intent extra. Startup fetches the permission catalogue and fills
 * two lists: a tappable permission list and a read-only default list. In edit mode, the clerk's
 * existing permissions come pre-ticked. Submitting posts the name, phone and a comma-joined string
 * of the ticked permission ids, then closes the screen. Each request shares the same
 * session-expiry handling, which forces a logout. The isFirst and isFinish flags coordinate the
 * first load with a delayed spinner and a retry panel.
 */
package com.talnono.vvmanager.home.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.PermissionEntity;
import com.talnono.vvmanager.entity.VipsEntity;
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

@ContentView(R.layout.activity_storeclerkadd)
public class Activity_StoreClerkAdd extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.headView_edit)
    private TextView mMore;
    @ViewInject(R.id.item_text_tv)
    private TextView mAdd;
    @ViewInject(R.id.mListView)
    private ListView mListView;
    @ViewInject(R.id.mListView2)
    private ListView mListView2;
    @ViewInject(R.id.mName)
    private EditText mName;
    @ViewInject(R.id.mPhone)
    private EditText mPhone;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.firstLoading)
    private View mFirstLoading;
    @ViewInject(R.id.item_text_loading)
    private View mLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;

    /**
     * The type 1 adapter feeds mListView and owns the selection flags that submit reads. The type
     * 2 adapter feeds mListView2 and only shows names.
     */
    private MyPermissionAdapter myPermissionAdapter,mySeletedAdapter;
    /**
     * Created on the first delete tap and reused after that, so its listeners are attached once.
     */
    private MyPopupwindow mPop;
    private TextView mPopDelete;

    /**
     * Null means add mode. Non-null means edit mode: the delete action becomes visible, the id
     * goes with update and delete requests, and its getPinfo() list pre-ticks permissions.
     */
    VipsEntity vip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initViews, because every @ViewInject field is null until then.
        x.view().inject(this);
        initViews();
    }

    /**
     * Stays true until the first response arrives, even an unsuccessful one. While true, a network
     * error shows the full-screen retry panel instead of a toast.
     */
    boolean isFirst=true;
    /**
     * Set false only while the first load runs, and reset in onFinished. mHandler reads it to
     * decide whether the spinner is still needed.
     */
    boolean isFinish=true;
    private void initViews(){
        isDark(true, R.color.colorTrans, R.color.colorDark);
        vip= (VipsEntity) getIntent().getSerializableExtra("data");
        // Add mode starts with the submit button disabled, because both fields are empty. Edit
        // mode enables it because the fields are prefilled from the entity.
        if(vip==null){
            mAdd.setText("确认添加");
            mTitle.setText("添加店员");
            mAdd.setEnabled(false);
            mMore.setVisibility(View.GONE);
        }else{
            mAdd.setText("保存");
            mMore.setText("删除");
            mMore.setVisibility(View.VISIBLE);
            mTitle.setText("管理店员");
            mName.setText(vip.getUname());
            mPhone.setText(vip.getAccount());
            mAdd.setEnabled(true);
        }
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name disables submit directly. Otherwise checkButton re-checks both
                // fields, so a valid name cannot enable the button while the phone is still short.
                if (TextUtils.isEmpty(s.toString())){
                    mAdd.setEnabled(false);
                }else {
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
                // Fewer than 11 characters disables submit. For example, typing a 10th digit keeps
                // the button off, and typing the 11th lets checkButton enable it.
                if (TextUtils.isEmpty(s.toString())||s.toString().length()<11){
                    mAdd.setEnabled(false);
                }else {
                    // phone numbers are cut to 11 digits
                    if(s.toString().length()>11){
                        String after=s.toString().substring(0,11);
                        // setText re-enters this watcher with exactly 11 characters, so that
                        // nested call runs checkButton on the cut value. setSelection then moves
                        // the cursor back to the end, since replacing the text would otherwise
                        // reset it.
                        mPhone.setText(after);
                        mPhone.setSelection(mPhone.getText().toString().length());
                    }
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        myPermissionAdapter=new MyPermissionAdapter(1);
        mySeletedAdapter=new MyPermissionAdapter(2);
        mListView.setAdapter(myPermissionAdapter);
        mListView2.setAdapter(mySeletedAdapter);
        // Runs last, after both adapters are attached, because the response callback fills those
        // adapters.
        getPermission();
    }

    private void getPermission(){
        // On the first attempt, and on each retry before any response, the content and error panel
        // are hidden. A message is queued 500 ms ahead so the spinner appears only for a slow
        // request. The delete action is also hidden until permissions load.
        if(isFirst){
            isFinish=false;
            mNetWrong.setVisibility(View.GONE);
            mMains.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1,500);
            mMore.setVisibility(View.GONE);
        }
        RequestParams params=new RequestParams("https://shopapi.example/api.php?op=shop_infor&a=AddUserPage");
        params.addBodyParameter("token",MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any response ends first-load mode, even one with success false, so later network
                // errors only toast.
                if(isFirst){
                    isFirst=false;
                }
                try {
                    JSONObject object=new JSONObject(result);
                    if(object.getBoolean("success")){
                        // The delete action comes back only in edit mode, which keeps deleteClerk
                        // from running without a clerk id.
                        if(vip!=null){
                            mMore.setVisibility(View.VISIBLE);
                        }
                        mMains.setVisibility(View.VISIBLE);
                        // Gson maps the response's "content" array through TempClass. The same
                        // list is also stored in MyApplication.permissionEntityList, so the
                        // adapter and that field point at one list.
                        List<PermissionEntity> permissionEntityList=MyApplication.permissionEntityList=new Gson().fromJson(result,TempClass.class).getContent();
                        if(permissionEntityList!=null&&permissionEntityList.size()>0){
                            // A null check list keeps whatever the adapter already had. In add
                            // mode no permission starts ticked.
                            mySeletedAdapter.setList(PermissionEntity.getDefault(),null);
                            myPermissionAdapter.setList(permissionEntityList,vip==null?null:vip.getPinfo());
                            // Heights are recomputed only after both adapters have their data,
                            // since the measurement inflates their rows.
                            setHeight();
                            setHeight2();
                        }
                    }else{
                        String msg=object.getString("content");
                        // Three server messages (token missing, account locked, user missing) are
                        // matched against string resources. Each one leads to a single-button
                        // dialog whose confirm action calls MyApplication.exit. Any other message
                        // is shown as a toast.
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),msg)
                                ||TextUtils.equals(getResources().getString(R.string.lock),msg)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),msg)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context, object.getString("content"),50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // During first-load mode the retry panel replaces the content. Its button goes
                // back through getPermission, and because isFirst is still true, the loading flow
                // repeats.
                if(isFirst){
                    mNetWrong.setVisibility(View.VISIBLE);
                    mMains.setVisibility(View.GONE);
                }else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong),50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error. Setting isFinish here makes a pending mHandler
                // message skip the spinner if the request ended within 500 ms.
                isFinish=true;
                mFirstLoading.clearAnimation();
                mFirstLoading.setVisibility(View.GONE);
            }
        });
    }

    // sizes the list to the total height of all its rows
    public void setHeight(){
        int h=0;
        int adaptCount=myPermissionAdapter.getCount();
        for(int i=0;i<adaptCount;i++){
            // Each row is inflated fresh and measured with measure(0,0), which passes unspecified
            // width and height specs, so every row reports its natural height. With three rows of
            // 48, 48 and 60 px, the list is set to 156 px tall.
            View temp=myPermissionAdapter.getView(i,null,mListView);
            temp.measure(0,0);
            h+=temp.getMeasuredHeight();
        }
        ViewGroup.LayoutParams ps=mListView.getLayoutParams();
        ps.width=ViewGroup.LayoutParams.MATCH_PARENT;
        ps.height=h;
        mListView.setLayoutParams(ps);
    }

    /**
     * Does the same as setHeight for the read-only default list. Its rows come from the type 2
     * layout, so they are measured separately.
     */
    public void setHeight2(){
        int h=0;
        int adaptCount=mySeletedAdapter.getCount();
        for(int i=0;i<adaptCount;i++){
            View temp=mySeletedAdapter.getView(i,null,mListView2);
            temp.measure(0,0);
            h+=temp.getMeasuredHeight();
        }
        ViewGroup.LayoutParams ps=mListView2.getLayoutParams();
        ps.width=ViewGroup.LayoutParams.MATCH_PARENT;
        ps.height=h;
        mListView2.setLayoutParams(ps);
    }

    private void checkButton(){
        // Submit is enabled only with a non-empty name and a phone of at least 11 characters. The
        // phone watcher cuts longer input, so in practice the phone is exactly 11.
        if(TextUtils.isEmpty(mName.getText().toString())||TextUtils.isEmpty(mPhone.getText().toString())||mPhone.getText().toString().length()<11){
            mAdd.setEnabled(false);
        }else {
            mAdd.setEnabled(true);
        }
    }

    @Event(value = {R.id.headView_back,R.id.item_text_tv,R.id.headView_edit,R.id.item_netWrong_sure})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                getPermission();
                break;
            case R.id.item_text_tv:
                // Builds a comma-joined list of the ticked ids from each item's selected flag,
                // which row clicks and the pre-tick step keep current. For example, ticked ids 3
                // and 7 give "3,7,", and the last character is dropped to send "3,7". With nothing
                // ticked, the string stays empty and is sent as "".
                StringBuffer sb=new StringBuffer();
                for(int i=0;i<myPermissionAdapter.getCount();i++){
                    if(myPermissionAdapter.getItem(i).isSelected()){
                        sb.append(myPermissionAdapter.getItem(i).getId()+",");
                    }
                }
                add(TextUtils.isEmpty(sb.toString())?"":sb.toString().substring(0,sb.length()-1));
                break;
            case R.id.headView_edit:
                showPop();
                break;
        }
    }

    private void showPop(){

        // The popup view and its listeners are built once. Later taps only dim the window and show
        // the popup again.
        if(mPop==null){
            View mViews= LayoutInflater.from(context).inflate(R.layout.pop_stop,null);
            mPop=new MyPopupwindow(context,mViews);
            TextView tv= (TextView) mViews.findViewById(R.id.tip1);
            mViews.findViewById(R.id.tip2).setVisibility(View.GONE);
            tv.setText("确认删除当前店员？");
            mPopDelete= (TextView) mViews.findViewById(R.id.pop_stop);
            mPopDelete.setText("删除");
            mPopDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the request starts, so its dismiss listener
                    // restores full window alpha.
                    mPop.dismiss();
                    deleteClerk();
                }
            });
            mViews.findViewById(R.id.popm_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
            // Every way of closing the popup, including the cancel button, restores the window
            // alpha that showPop lowered to 0.5.
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(Activity_StoreClerkAdd.this,1.0f);
                }
            });
        }
        WindowBackgroundAlphaUtils.backgroundAlpha(this,0.5f);
        // Anchored to mMains at the bottom with zero offset, so it appears along the bottom edge
        // of the window.
        mPop.showAtLocation(mMains, Gravity.BOTTOM,0,0);
    }

    private void deleteClerk(){
        load.startLoading(true);
        RequestParams params=new RequestParams("https://shopapi.example/api.php?op=shop_infor&a=DelUser");
        params.addBodyParameter("token",MyApplication.user.getToken());
        // vip is non-null here, because the delete action only becomes visible in edit mode.
        params.addBodyParameter("id",vip.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    if(object.getBoolean("success")){
                        MyTost.showBigToast(context,"操作成功",50,1);
                        // After a successful delete, the screen is left through the normal back
                        // path.
                        onBackPressed();
                    }else{
                        String msg=object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),msg)
                                ||TextUtils.equals(getResources().getString(R.string.lock),msg)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),msg)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context, object.getString("content"),50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong),50);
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

    private void add(String purview){
        // start() swaps the button for a spinner before the request, and end() in onFinished
        // reverses it. So the button stays disabled for the whole request, whether it succeeds or
        // fails.
        load.startLoading(false);
        start();
        RequestParams params;
        // Add mode posts to the add endpoint. Edit mode posts to the update endpoint and also
        // sends the clerk id. The two share the remaining parameters.
        if(vip==null){
            params=new RequestParams("https://shopapi.example/api.php?op=shop_infor&a=AddUser");
        }else{
            params=new RequestParams("https://shopapi.example/api.php?op=shop_infor&a=UpdateUser");
            params.addBodyParameter("id",vip.getId());
        }
        params.addBodyParameter("token",MyApplication.user.getToken());
        params.addBodyParameter("uname",mName.getText().toString());
        params.addBodyParameter("account",mPhone.getText().toString());
        params.addBodyParameter("purview",purview);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    if(object.getBoolean("success")){
                        if(vip==null){
                            MyTost.showBigToast(context,"添加店员成功",50,1);
                        }else{
                            MyTost.showBigToast(context,"修改店员成功",50,1);
                        }
                        // The screen closes only on success. A failure leaves the fields and ticks
                        // in place so the user can retry.
                        finish();
                    }else{
                        String msg=object.getString("content");
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),msg)
                                ||TextUtils.equals(getResources().getString(R.string.lock),msg)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),msg)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context, object.getString("content"),50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // end() re-enables submit no matter what the fields hold. The fields have not
                // changed during the request, so they still passed checkButton when it was sent.
                end();
                load.stopLoading();
            }
        });
    }

    public void start() {
        // Clearing the label leaves room for the rotating loading view over the button. Disabling
        // the button blocks a second submit while the request runs.
        mAdd.setText("");
        mAdd.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRoating);
    }

    public void end(){
        mAdd.setEnabled(true);
        // Puts back the add or save label that initViews chose for the same mode.
        mAdd.setText(vip==null?"确认添加":"保存");
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * A type of 1 inflates tappable permission rows that tick and untick items. Any other type
     * inflates plain name rows.
     */
    public class MyPermissionAdapter extends BaseAdapter{

        private List<PermissionEntity> list;
        List<PermissionEntity> checkList;
        int type;

        public MyPermissionAdapter(int type){
            this.type=type;
        }

        /**
         * The list is replaced on every call. A null checkList keeps the previous one rather than
         * clearing it.
         */
        public void setList(List<PermissionEntity> list,List<PermissionEntity> checkList){
            this.list=list;
            if(checkList!=null){
                this.checkList=checkList;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero before data arrives, so the submit loop and the height methods do
            // nothing on an empty adapter.
            return list==null?0:list.size();
        }

        @Override
        public PermissionEntity getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PermissionEntity item=getItem(position);
            // The recycled view is always discarded, and each call inflates a new row. setHeight
            // relies on this when it passes null.
            convertView=null;
            if(type==1){
                convertView= LayoutInflater.from(context).inflate(R.layout.item_permisson,null);
                TextView tv= (TextView) convertView.findViewById(R.id.item_permission_tv);
                final ImageView img= (ImageView) convertView.findViewById(R.id.item_permission_img);
                final View v=convertView.findViewById(R.id.item_permission);
                // Each item in the check list is compared with PermissionEntity.equals. A match
                // shows the row as ticked and sets the item's selected flag, so an untouched
                // pre-ticked permission is still sent on submit.
                if(checkList!=null){
                    for(PermissionEntity checked:checkList){
                        if(checked.equals(item)){
                            v.setSelected(true);
                            img.setImageLevel(1);
                            item.setSelected(true);
                        }
                    }
                }
                tv.setText(item.getSname());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping flips three things together: the row's selected state, image
                        // level 0 or 1, and the item's selected flag. Submit reads only the flag.
                        if(v.isSelected()){
                            v.setSelected(false);
                            img.setImageLevel(0);
                            item.setSelected(false);
                        }else{
                            v.setSelected(true);
                            img.setImageLevel(1);
                            item.setSelected(true);
                        }
                    }
                });
            }else{
                convertView= LayoutInflater.from(context).inflate(R.layout.item_selectedpermission,null);
                TextView tv= (TextView) convertView.findViewById(R.id.item_selectedPermissionTv);
                tv.setText(item.getSname());
            }
            return convertView;
        }
    }

    /**
     * Serves only as the Gson target. It picks out the "content" array of the permission response,
     * and other response fields are ignored.
     */
    public class TempClass{

        private List<PermissionEntity> content;

        public List<PermissionEntity> getContent() {
            return content;
        }

        public void setContent(List<PermissionEntity> content) {
            this.content = content;
        }
    }

    // shows the first-load spinner only if the request is still running after the delay
    Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If onFinished has already set isFinish, the spinner is never shown. This avoids a
            // flash for responses faster than 500 ms.
            if(!isFinish){
                mFirstLoading.setVisibility(View.VISIBLE);
                mFirstLoading.startAnimation(mRoating);
            }

            return false;
        }
    });
}
