/*
 * Lets the user pay an amount received through the intent, choosing among wallet balance, Alipay
 * and WeChat Pay. On start it posts the token to the MyPage endpoint to read the wallet balance,
 * and it enables the wallet option only when that balance covers the amount. Tapping the pay
 * button posts the amount and the chosen method to SubmitCalcute, and the response's items are
 * kept in a field. The flow then opens Activity_VipPayResult at once (wallet), runs the Alipay SDK
 * on a worker thread and reports back through a main-thread Handler, or sends a WeChat PayReq
 * whose outcome arrives later as a broadcast. Every successful path ends on the same result screen
 * carrying those items.
 */
package com.talnono.vvmanager.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.Items;
import com.talnono.vvmanager.entity.PayResult;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vippay)
public class Activity_VipPay extends ActivityBase {
	@ViewInject(R.id.headView_title)
	private TextView mTitle;
	@ViewInject(R.id.pays_wallet)
	private View mWalletView;
	@ViewInject(R.id.pays_walletImg)
	private  ImageView mWalletImg;
	@ViewInject(R.id.pays_aliPayImg)
	private ImageView mAliPayImg;
	@ViewInject(R.id.pays_wChateImg)
	private  ImageView mWeChateImg;
	@ViewInject(R.id.pays_walletTv)
	private TextView mWalletTv;
	@ViewInject(R.id.pays_money)
	private TextView mMoney;
	@ViewInject(R.id.item_text_tv)
	private TextView mSure;
	@ViewInject(R.id.item_text_loading)
	private View loading;
	@ViewInject(R.id.mains)
	private View mMains;
	@ViewInject(R.id.firstLoading)
	private View mLoading;
	@ViewInject(R.id.item_netwrong)
	private View mNetWrong;
	int type;
	/**
	 * Amount as received in the intent's "data" extra. It is shown and sent to the server
	 * unchanged, and parsed as a double only for the wallet-balance comparison.
	 */
	String money;
	/**
	 * Wallet balance from the last successful MyPage response, shown in mWalletTv.
	 */
	double wbalance;
	/**
	 * Payment-method codes held in payType. The numeric value is also posted as the ptype
	 * parameter, so choosing Alipay sends ptype=2.
	 */
	public static final int PYS_NONE = 0;
	public static final int PYS_WALLET =1;
	public static final int PYS_ALIPAY= 2;
	public static final int PYS_WECHATE = 3;
	/**
	 * What code for the delayed first-load spinner on mHandler. SDK_PAY_FLAG shares the value 4,
	 * but it goes to the separate handler, so the two never meet.
	 */
	public static final int MES_LOADING= 4;
	int payType = 0;
	/**
	 * Order details from the SubmitCalcute response. They are kept as a field because the Alipay
	 * and WeChat outcomes arrive later and still need them to open the result screen.
	 */
	Items items;
	public static final int SDK_PAY_FLAG = 4;
	private Context context;
	/**
	 * Receives the WeChat payment outcome as a broadcast with action vvmanagerwxPays and an int
	 * extra "success". 0 opens the result screen with items, -1 shows a cancel toast, and any
	 * other value shows a failure toast, including the -2 default used when the extra is absent.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals("vvmanagerwxPays", intent.getAction())) {
				int result = intent.getIntExtra("success", -2);
				if (result == 0) {
					Intent iResult = new Intent(context, Activity_VipPayResult.class);
					iResult.putExtra("data",items );
					startActivity(iResult);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
				} else if (result == -1)
					MyTost.showBigToast(context, "支付取消", 50, 0);
				else
					MyTost.showBigToast(context, "支付失败", 50, 0);

			}
		}
	};
	/**
	 * Shows the full-screen loader only if the first wallet request is still running when the 500
	 * ms delayed message fires. onFinished sets isFinish, so a fast response never flashes the
	 * loader.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MES_LOADING){
				if (!isFinish){
					mLoading.setVisibility(View.VISIBLE);
					mLoading.startAnimation(mRoating);
				}
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		context = this;
		initViews();
	}

	/**
	 * Starts with the pay button and wallet option disabled. The button waits for a method to be
	 * chosen, and the wallet waits for a balance at least equal to the amount. The receiver is
	 * registered here and unregistered in onDestroy.
	 */
	private void initViews() {
		isDark(true,R.color.colorTrans,R.color.colorDark);
		MyApplication.addTempAty(this);
		mTitle.setText("支付");
		mSure.setEnabled(false);
		mWalletImg.setVisibility(View.GONE);
		mWalletView.setEnabled(false);
		mWalletView.setAlpha(0.5f);
		money= getIntent().getStringExtra("data");
		type = getIntent().getIntExtra("type",0);
		mMoney.setText(money);
		mSure.setText(String.format(getResources().getString(R.string.pays),money));
		getWallets();
		IntentFilter filter = new IntentFilter("vvmanagerwxPays");
		registerReceiver(mReceiver, filter);
	}
	/**
	 * While the base-class flag isFisrt is still set, the main content stays hidden until a
	 * successful response clears the flag. The retry button on the network-error view calls back
	 * here, so a failed first load is retried with the same setup.
	 */
	private void getWallets() {
		if (isFisrt){
			mNetWrong.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(MES_LOADING,500);
			isFinish = false;
			mMains.setVisibility(View.GONE);
		}
		RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_center&a=MyPage");
		params.addBodyParameter("token", MyApplication.user.getToken());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")){
						if (isFisrt){
							isFisrt = false;
							mMains.setVisibility(View.VISIBLE);
						}
						JSONObject temp = new JSONObject(jsonObject.getString("content"));
						// Example: wbalance "50.00" with money "30" enables the wallet option;
						// with money "80" the option stays dimmed at 0.5 alpha and cannot be
						// clicked.
						wbalance = Double.parseDouble(temp.getString("wbalance"));
						double pays = Double.parseDouble(money);
						if (wbalance>=pays){
							mWalletView.setEnabled(true);
							mWalletImg.setVisibility(View.VISIBLE);
							mWalletView.setAlpha(1f);
						}else{
							mWalletView.setEnabled(false);
							mWalletImg.setVisibility(View.GONE);
							mWalletView.setAlpha(0.5f);
						}
						mWalletTv.setText("账户余额："+wbalance+"元");
					}else {
						// A content string equal to one of the three account-state resources means
						// the session is no longer valid. A single-button dialog appears, and
						// confirming calls MyApplication.exit; any other content is shown as a
						// toast.
						String state = jsonObject.getString("content");
						if (TextUtils.equals(getResources().getString(R.string.noExistToken), state)|| TextUtils.equals(getResources().getString(R.string.lock), state) || TextUtils.equals(getResources().getString(
								R.string.userNoExist), state)) {
							MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
								@Override
								public void sure() {
									MyApplication.exit(context);
								}
							});
						} else
							MyTost.showCenterToast(context, jsonObject.getString("content"), 50);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Before the first success, a failure shows the full error view with its retry
				// button; afterwards it shows only a toast.
				if (isFisrt)
					mNetWrong.setVisibility(View.VISIBLE);
				else
					MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
			@Override
			public void onFinished() {
				// Runs after success or error. It marks the request done so a still-pending
				// MES_LOADING message does nothing, and it removes a loader that may already be
				// showing.
				isFinish = true;
				mLoading.clearAnimation();
				mLoading.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Each method row toggles: tapping the selected one clears payType, and tapping another
	 * selects it. Image level 1 marks the selected row and every other row goes back to level 0.
	 * checksButtom then enables the pay button only when a method is chosen.
	 */
	@Event(value = { R.id.headView_back, R.id.pays_wallet,  R.id.pays_aliPay, R.id.pays_wChate, R.id.item_text_tv,R.id.item_netWrong_sure },type = View.OnClickListener.class)
	private void onClickMethod(View v) {
		switch (v.getId()) {
			case R.id.headView_back:
				onBackPressed();
				break;
			case R.id.pays_wallet:
				if (payType == PYS_WALLET){
					payType = PYS_NONE;
					mAliPayImg.setImageLevel(0);
					mWalletImg.setImageLevel(0);
					mWeChateImg.setImageLevel(0);
				}else {
					payType = PYS_WALLET;
					mAliPayImg.setImageLevel(0);
					mWalletImg.setImageLevel(1);
					mWeChateImg.setImageLevel(0);
				}
				checksButtom();
				break;
			case R.id.pays_aliPay:
				if (payType == PYS_ALIPAY){
					payType = PYS_NONE;
					mAliPayImg.setImageLevel(0);
					mWalletImg.setImageLevel(0);
					mWeChateImg.setImageLevel(0);
				}else {
					payType = PYS_ALIPAY;
					mAliPayImg.setImageLevel(1);
					mWalletImg.setImageLevel(0);
					mWeChateImg.setImageLevel(0);
				}
				checksButtom();
				break;
			case R.id.pays_wChate:
				if (payType == PYS_WECHATE){
					payType = PYS_NONE;
					mAliPayImg.setImageLevel(0);
					mWalletImg.setImageLevel(0);
					mWeChateImg.setImageLevel(0);
				}else {
					payType = PYS_WECHATE;
					mAliPayImg.setImageLevel(0);
					mWalletImg.setImageLevel(0);
					mWeChateImg.setImageLevel(1);
				}
				checksButtom();
				break;
			case R.id.item_text_tv:
				if (payType == PYS_NONE){
					MyTost.showBigToast(context,"请选择一种支付方式",50,0);
				}else {
					// All three methods go through pays(), which branches on payType itself once
					// the server answers.
					switch (payType){
						case PYS_WALLET:
							pays();
							break;
						case PYS_ALIPAY:
							pays();
							break;
						case PYS_WECHATE:
							pays();
							break;
					}
				}
				break;
			case R.id.item_netWrong_sure:
				getWallets();
				break;
		}
	}
	/**
	 * Swaps the pay button's label for a spinner and disables the button for the duration of the
	 * request. endLoading restores the formatted amount label and re-enables it.
	 */
	public void startLoading() {
		mSure.setEnabled(false);
		mSure.setText("");
		loading.setVisibility(View.VISIBLE);
		loading.startAnimation(mRoating);
	}
	public void endLoading() {
		mSure.setText(String.format(getResources().getString(R.string.pays),money));
		mSure.setEnabled(true);
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
	}
	/**
	 * Posts token, money and ptype to SubmitCalcute, showing both the button spinner and the
	 * base-class load overlay. onFinished removes both whatever the outcome.
	 */
	private void pays() {
		startLoading();
		load.startLoading(false);
		RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_data&a=SubmitCalcute");
		params.addBodyParameter("token", MyApplication.user.getToken());
		params.addBodyParameter("money", money);
		params.addBodyParameter("ptype", payType+"");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result );
					if (jsonObject.getBoolean("success")){
						JSONObject temp = new JSONObject(jsonObject.getString("content"));
						// items is parsed from a JSON string nested inside content, which is
						// itself a JSON string within the response.
						items = new Gson().fromJson(temp.getString("items"), Items.class);
						switch (payType){
							// The wallet case needs no SDK call; a successful response goes
							// straight to the result screen.
							case PYS_WALLET:
								Intent iResult = new Intent(context, Activity_VipPayResult.class);
								iResult.putExtra("data",items );
								startActivity(iResult);
								overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
								break;
							case PYS_ALIPAY:
								// the order string arrives with HTML-escaped ampersands
								String key = temp.getString("key").replace("amp;","");
								alipays(key);
								break;
							case PYS_WECHATE:
								// For WeChat, key holds a JSON object whose fields fill a PayReq.
								// Its result comes back through mReceiver, not here.
								JSONObject tempWe = new JSONObject(temp.getString("key"));
								String appid = tempWe.getString("appid");
								String noncestr = tempWe.getString("noncestr");
								String aPackage = tempWe.getString("package");
								String partnerid = tempWe.getString("partnerid");
								String prepayid = tempWe.getString("prepayid");
								String sign = tempWe.getString("sign");
								long timestamp = tempWe.getLong("timestamp");
								WeChatPay(appid,noncestr,aPackage,partnerid,prepayid,timestamp,sign);
								break;
						}
					}else {
						// Same account-state check as in getWallets.
						String state = jsonObject.getString("content");
						if (TextUtils.equals(getResources().getString(R.string.noExistToken), state)|| TextUtils.equals(getResources().getString(R.string.lock), state) || TextUtils.equals(getResources().getString(
								R.string.userNoExist), state)) {
							MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
								@Override
								public void sure() {
									MyApplication.exit(context);
								}
							});
						} else
							MyTost.showCenterToast(context, jsonObject.getString("content"), 50);
					}
				} catch (JSONException e) {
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
				load.stopLoading();
				endLoading();
			}
		});
	}
	/**
	 * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
	 * is posted to handler, which runs on the main thread where the activity was created.
	 */
	private void alipays(final String key) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(Activity_VipPay.this);
				Map<String, String> result = alipay.payV2(key, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * Reads resultStatus from the Alipay result map: "9000" opens the result screen with items,
	 * "6001" shows a cancel toast, and anything else shows a failure toast.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			String resultStatus = payResult.getResultStatus();
			if (TextUtils.equals(resultStatus, "9000")) {
				Intent iResult = new Intent(context, Activity_VipPayResult.class);
				iResult.putExtra("data",items );
				startActivity(iResult);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
			} else {
				if (TextUtils.equals(resultStatus, "6001"))
					MyTost.showBigToast(context, "支付取消", 50, 0);
				else
					MyTost.showBigToast(context, "支付失败", 50, 0);
			}
			return false;
		}
	});

	/**
	 * Trims each server-supplied field into a PayReq and hands it to the WeChat API object held by
	 * MyApplication. The timestamp is converted to its decimal string.
	 */
	private void WeChatPay(String appid,String noncestr,String aPackage,String partnerid,String prepayid, long timestamp, String sign) {
		PayReq req = new PayReq();
		req.appId = appid.trim();
		req.partnerId = partnerid.trim();
		req.prepayId =  prepayid.trim();
	 	req.nonceStr =  noncestr.trim();
		req.timeStamp = timestamp+"".trim();
		req.packageValue =  aPackage.trim();
		req.sign =  sign.trim();
		MyApplication.api.sendReq(req);
	}

	private void checksButtom() {
		if (payType ==PYS_NONE)
			mSure.setEnabled(false);
		else
			mSure.setEnabled(true);
	}

	/**
	 * Balances the registerReceiver call in initViews and the addTempAty registration.
	 */
	@Override
	protected void onDestroy() {
		MyApplication.removeTempAty(this);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

}
