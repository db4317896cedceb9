/*
 * Shows a list of system messages fetched from the server with the user's token, with
 * pull-to-refresh, an empty view, a network-error view and a loading indicator that appears only
 * if the first fetch is slow. getData posts the request, and on success it parses the body with
 * Gson and hands the message list to setting, which creates or refreshes AdapterMessage. Each row
 * formats its timestamp relative to the current day and, depending on its numeric type, shows an
 * action link that opens another screen or starts a version check. The update path runs
 * getVersion, then showUpdateDialog, then onClick, then a storage permission request on API 23 and
 * up, then downLoadApk and startDownload, with downString carrying the download address between
 * these steps.
 */
package com.talnono.vvmanager.message;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.talnono.vvmanager.entity.MessageEntity;
import com.talnono.vvmanager.mine.Activity_InOutDetails;
import com.talnono.vvmanager.tools.AndroidUtils;
import com.talnono.vvmanager.tools.DownloadFile;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.vip.ActivityVipStoreDefaultSetting;
import com.talnono.vvmanager.vip.Activity_VipCount;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_messagesystem)
public class Activity_MessageSystem extends ActivityBase implements View.OnClickListener{
	@ViewInject(R.id.headView_title)
	private TextView mTitle;
	@ViewInject(R.id.mRecyclerView)
	private RecyclerView mRecyclerView;
	@ViewInject(R.id.firstLoading)
	private View mFistLoading;
	@ViewInject(R.id.item_netwrong)
	private View mNetWrong;
	@ViewInject(R.id.item_emp_img)
	private ImageView mEmpImg;
	@ViewInject(R.id.item_emp_tv)
	private TextView mEmpTv;
	@ViewInject(R.id.mSwipeLayout)
	private SwipeRefreshLayout mSwipeLayout;
	@ViewInject(R.id.emp)
	private View mEmp;
	
	
	/**
	 * Holds this activity; the adapter, callbacks and dialogs use it for inflation, toasts and
	 * intents.
	 */
	private Context context;
	AdapterMessage mAdapter;
	Dialog mDialog;
	private TextView mDialogTv;
	private View mDialogYes;

	/**
	 * Request code shared by the PermissionGen request in onClick and the annotated success and
	 * fail handlers; the values must match for the results to reach those handlers.
	 */
	public static final int REQUEST_STORGE=36;
	/**
	 * Used both as the saved file name and as the file to install, so both steps refer to the same
	 * file.
	 */
	public static final String APP_NAME="vvmanager.apk";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		context = this;
		initViews();
		
	}
	private void initViews() {
		isDark(true, R.color.colorTrans, R.color.colorDark);
		mTitle.setText("系统消息");
		mEmpTv.setText("还没有系统消息哦~");
		mEmpImg.setImageResource(R.mipmap.empty_5);
		
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
				getData();
			}
		});
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false));
		getData();
	}
	
	/**
	 * isFirst stays true until the first successful response; while it is true, getData schedules
	 * the loading indicator and onError shows the network-error view. isFinish is false only while
	 * a first-load request is in flight.
	 */
	boolean isFirst = true;
	private boolean isFinish=true;
	private void getData() {
		if(isFirst){
			isFinish=false;
			mNetWrong.setVisibility(View.GONE);
			// The delayed message reaches mHandler after 500 ms; if onFinished has already set
			// isFinish, the handler does nothing, so a fast response never shows the spinner.
			mHandler.sendEmptyMessageDelayed(1, 500);
		}
		RequestParams params=new RequestParams("https://shop-api.example/api.php?op=shop_notice&a=SystemNotice");
		// Reads the token from MyApplication.user without a null check, so a user must be set
		// before this screen opens.
		params.addBodyParameter("token", MyApplication.user.getToken());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("-------", "---------"+result);
				if(isFirst){
					isFirst = false;
				}
				 JSONObject object;
				try {
					object = new JSONObject(result);
					// Only a true success flag leads to parsing; the whole body is mapped to
					// MessageEntity and its content list is passed to setting.
					if(object.getBoolean("success")){
						Gson gson=new Gson();
				        MessageEntity entity = gson.fromJson(result, MessageEntity.class);
				        List<MessageEntity.Message> list = entity.getContent();
				        setting(list);
					}else{
						String content = object.getString("content");
						// Any of three server messages matching string resources ends the session
						// through a dialog whose confirm calls MyApplication.exit; any other
						// failure text is shown as a toast.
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
					// A malformed body is only logged; onFinished still runs and hides the
					// indicators.
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Once a load has succeeded, later errors, such as from pull-to-refresh, are
				// silent and the current list stays.
				if(isFirst){
					mNetWrong.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
			
			@Override
			public void onFinished() {
				// Runs after both success and error; it resets isFinish, stops the loading
				// animation and ends the swipe refresh indicator.
				isFinish=true;
				mFistLoading.clearAnimation();
				mFistLoading.setVisibility(View.GONE);
				mSwipeLayout.setRefreshing(false);
			}
		});
	}
	
	
	private void setting(List<MessageEntity.Message> list) {
		// A null or empty list shows the empty view and, if an adapter exists, hands it the same
		// list, which clears the rows because getItemCount treats null as zero.
		if(list==null||list.size()==0){
			mEmp.setVisibility(View.VISIBLE);
			if(mAdapter!=null){
				mAdapter.setList(list);
			}
			return;
		}
		mEmp.setVisibility(View.GONE);
		// The adapter is created on the first non-empty result; later results only replace its
		// list.
		if(mAdapter==null){
			mAdapter = new AdapterMessage(list);
			mRecyclerView.setAdapter(mAdapter);
		}else{
			mAdapter.setList(list);
		}
	}
	
	@Event({R.id.headView_back,R.id.item_netWrong_sure})
	private void onClickMethod(View view){
		switch (view.getId()) {
		case R.id.headView_back:
			onBackPressed();
			break;
		// Retry from the network-error view; isFirst is still true there, so the delayed loading
		// indicator is scheduled again.
		case R.id.item_netWrong_sure:
			getData();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the update dialog's confirm button uses this listener. On API 23 and up the
		// download waits for PermissionGen to call onPermissionSuccess; older versions download at
		// once.
		if(v==mDialogYes){
			mDialog.dismiss();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PermissionGen.needPermission(this, REQUEST_STORGE,
						new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE }
				);
			} else {
				downLoadApk();
			}
		}
	}
	private void downLoadApk() {
		startDownload(downString);
	}
	 /**
	  * Filled by getVersion from the response's downloadurl and stays empty until a version check
	  * has succeeded.
	  */
	 String downString="";
	private void startDownload(String url){
		new DownloadFile(context, url, APP_NAME){
			// After the DownloadFile base handling, installs the file named APP_NAME from the
			// download directory.
			@Override
			protected void onSuccess(String result, String path) {
				super.onSuccess(result, path);
				AndroidUtils.installApp(Activity_MessageSystem.this.context, getDir(), APP_NAME);
			}
		}.start(true);
		
	}
	
	private void getVersion(){
		RequestParams params=new RequestParams("https://shop-api.example/upload/app/version.php?action=vvmanager");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					// Only status 200 is handled. A server version above the installed versionCode
					// opens the update dialog, for example 12 against 11; an equal or lower one
					// shows a toast instead.
					if(status==200){
						{
							JSONObject dataObject = new JSONObject(object.getString("data"));
							int version = dataObject.getInt("version");
							downString= dataObject.getString("downloadurl");
							String versionName = dataObject.getString("showversion");
							int localVerson = getVersionCode(); 
							if(version>localVerson){
								showUpdateDialog(versionName);
							}else{
								MyTost.showBigToast(context, "当前已是最新版", 50, 1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				
			}
		});
	}
	
	private void showUpdateDialog(String newVersionName) {
		// The dialog is built once and reused; later calls only update the version text before
		// showing it.
		if(mDialog==null){
			mDialog = new Dialog(context,R.style.dialog);
			View views = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
			mDialog.setContentView(views);
			mDialogYes = views.findViewById(R.id.update_yes);
			mDialogTv = (TextView) views.findViewById(R.id.update_tv);
			mDialogYes.setOnClickListener(this);
			views.findViewById(R.id.update_no).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
		mDialogTv.setText("V"+newVersionName);
		mDialog.show();
	}

	private int getVersionCode() throws Exception{
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
		// Returns the integer versionCode of this installed package, which is what the server
		// version is compared against.
		int version = packInfo.versionCode;
		return version;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// PermissionGen dispatches the result to the method annotated with the matching request
		// code.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	@PermissionSuccess(requestCode = REQUEST_STORGE )
	private void onPermissionSuccess(){
		downLoadApk();
	}
	
	@PermissionFail(requestCode = REQUEST_STORGE )
	private void onPermissionFail(){
		MyTost.showBigToast(context, "请在设置中允许读写手机存储", 50, 0);
	}
	/**
	 * Handles the delayed message from getData; returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	Handler mHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(!isFinish){
				mFistLoading.setVisibility(View.VISIBLE);
				mFistLoading.startAnimation(mRoating);
			}
			return false;
		}
	});
	public class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.MyHolder>{
		List<MessageEntity.Message> list;
		
		public AdapterMessage(List<MessageEntity.Message> list){
			this.list=list;
		}

		@Override
		public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
		}

		@Override
		public void onBindViewHolder(MyHolder holder, final int position) {
			final MessageEntity.Message message = list.get(position);
			holder.mTitle.setText(message.getTitle());
			holder.mContent.setText(message.getContent());
			// The mEmp view is visible only on the last row; every other row hides it, since
			// recycled holders would otherwise keep the old state.
			if(position==list.size()-1){
				holder.mEmp.setVisibility(View.VISIBLE);
			}else{
				holder.mEmp.setVisibility(View.GONE);
			}
			// Expects the yyyy-MM-dd HH:mm:ss form. A different year shows the full stamp; the
			// same day of the year gets a today prefix with characters 11 to 16, which are HH:mm;
			// exactly one day earlier gets a yesterday prefix; otherwise characters 5 to 16 give
			// MM-dd HH:mm. The last day of the previous year counts as a different year, so it
			// shows the full stamp. A parse failure shows the raw string.
			String stime =  message.getStime();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			long currentTimeMillis = System.currentTimeMillis();
			Date nowDate = new Date(currentTimeMillis);
			Date data;
			try {
				data = df.parse(stime);
				calendar.setTime(data);
				int year = calendar.get(Calendar.YEAR);
				int day = calendar.get(Calendar.DAY_OF_YEAR);
				calendar.setTime(nowDate);
				int nowYear = calendar.get(Calendar.YEAR);
				int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
				if(year!=nowYear){
					holder.mTime.setText(stime);
				}else if(nowDay==day){
					holder.mTime.setText("今天 "+stime.substring(11, 16));
				}else if(nowDay-day==1){
					holder.mTime.setText("昨天 "+stime.substring(11, 16));
				}else{
					holder.mTime.setText(stime.substring(5, 16));
				}
			} catch (ParseException e) {
				e.printStackTrace();
				holder.mTime.setText(stime);
			}
			// A non-numeric type throws NumberFormatException here. Types 3, 4, 5, 6, 7 and 12
			// show the action link; 8 and all other values hide it.
			int mtype = Integer.parseInt(message.getMtype());
			switch (mtype) {
				case 3:
					holder.mOther.setVisibility(View.VISIBLE);
					holder.mOtherTv.setText("去设置 >>");
					break;
				case 4:
					holder.mOther.setVisibility(View.VISIBLE);
					holder.mOtherTv.setText("去更新 >>");
					break;
				case 5:
					holder.mOther.setVisibility(View.VISIBLE);
					holder.mOtherTv.setText("去结算 >>");
					break;
				case 6:
					holder.mOther.setVisibility(View.VISIBLE);
					holder.mOtherTv.setText("去结算 >>");
					break;
				case 7:
				case 12:
					holder.mOther.setVisibility(View.VISIBLE);
					holder.mOtherTv.setText("查看详情 >>");
					break;
				case 8:
					holder.mOther.setVisibility(View.GONE);
					break;
	
				default:
					holder.mOther.setVisibility(View.GONE);
					break;
			}
			
			holder.mOtherTv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Re-reads the type on each click: 3 opens the store default settings, 4 and 8
					// run the version check, 5 and 6 open the count screen, and 7 and 12 pass the
					// message's original payload as the data extra to the details screen.
					int mtype = Integer.parseInt(message.getMtype());
					switch (mtype) {
					case 3://去设置
						Intent iSettiing=new Intent(context, ActivityVipStoreDefaultSetting.class);
						startActivity(iSettiing);
						break;
					case 4://去更新
						getVersion();
						break;
					case 5://去结算
						Intent iCaculator=new Intent(context, Activity_VipCount.class);
						startActivity(iCaculator);
						break;
					case 6:
						Intent iCount=new Intent(context, Activity_VipCount.class);
						startActivity(iCount);
						break;
					case 7:
					case 12://查看详情
						Intent intent=new Intent(context,Activity_InOutDetails.class);
						intent.putExtra("data", message.getOriginal());
						startActivity(intent);
						break;
					case 8://去更新
						getVersion();
						break;
					default:
						break;
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			// Returning zero for null lets setting pass a null list without breaking the
			// RecyclerView.
			return list==null?0:list.size();
		}

		public void setList(List<MessageEntity.Message> list) {
			this.list=list;
			notifyDataSetChanged();
		}
		
		/**
		 * Looks up the row's child views once per holder, so onBindViewHolder only sets their
		 * contents.
		 */
		public class MyHolder extends RecyclerView.ViewHolder{
			private TextView mTime;
			private TextView mTitle;
			private TextView mContent;
			private View mOther;
			private TextView mOtherTv;
			private View mEmp;
			public MyHolder(View itemView) {
				super(itemView);
				mTime = (TextView) itemView.findViewById(R.id.item_time_time);
				mTitle = (TextView) itemView.findViewById(R.id.item_time_title);
				mContent = (TextView) itemView.findViewById(R.id.item_time_conent);
				mOther = itemView.findViewById(R.id.item_time_other);
				mOtherTv = (TextView) itemView.findViewById(R.id.item_time_otherTv);
				mEmp = itemView.findViewById(R.id.item_time_emp);
			}
		}
	}
}
