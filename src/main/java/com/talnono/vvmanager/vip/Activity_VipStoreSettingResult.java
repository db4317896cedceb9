/*
 * Shows store figures passed in the intent: avgnum and avgowner are displayed, while avgprice is
 * carried along but not shown. When the save button is tapped, all three are posted with the user
 * token to the SubmitInit endpoint. A successful response is parsed by Gson into TempClass, and
 * its list of strings is forwarded as the "data" extra to Activity_VipStoreSettingResult2. A
 * response marked unsuccessful either triggers the re-login dialog for the three account-state
 * messages or is shown as a toast. start and end bracket the request by swapping the save label
 * for a spinner.
 */
package com.talnono.vvmanager.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vipstoresettingresult)
public class Activity_VipStoreSettingResult extends ActivityBase {
	@ViewInject(R.id.item_buttom_sure)
	private TextView mSure;
	@ViewInject(R.id.headView_title)
	private TextView mTitle;
	@ViewInject(R.id.item_loading)
	private View mLoading;
	@ViewInject(R.id.num)
	private TextView mNum;
	@ViewInject(R.id.money)
	private TextView mMoney;
	/**
	 * Intent extras kept so that saves() can post them unchanged.
	 */
	String avgnum;
	String avgowner;
	String avgprice;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		context = this;
		initViews();

	}

	private void initViews() {
		MyApplication.addTempAty(this);
		isDark(true, R.color.colorTrans, R.color.colorDark);
		mTitle.setText("");
		mSure.setText("保存");
		avgnum = getIntent().getStringExtra("avgnum");
		avgowner = getIntent().getStringExtra("avgowner");
		avgprice = getIntent().getStringExtra("avgprice");
		mNum.setText(avgnum);
		mMoney.setText(avgowner);
	}

	/**
	 * Both back views share onBackPressed, while the bottom button triggers the save request.
	 */
	@Event(value = {R.id.headView_back, R.id.vipSetting_back,R.id.item_buttom_sure}, type = View.OnClickListener.class)
	private void onClickMethod(View v) {
		switch (v.getId()) {
			case R.id.headView_back:
			case R.id.vipSetting_back:
				onBackPressed();
				break;
			case R.id.item_buttom_sure:
				saves();
				break;
		}
	}

	private void saves() {
		start();
		RequestParams params = new RequestParams("https://shop-api.example/api.php?op=shop_data&a=SubmitInit");
		params.addBodyParameter("token", MyApplication.user.getToken());
		params.addBodyParameter("avgnum", avgnum);
		params.addBodyParameter("avgowner", avgowner);
		params.addBodyParameter("avgprice", avgprice);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("--------", "-------门店初始数据=" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						// On success the whole response is parsed again with Gson, so content must
						// be a JSON array of strings here. On failure the same key holds a plain
						// message string read by getString.
						TempClass temp = new Gson().fromJson(result, TempClass.class);
						ArrayList<String> pics= temp.content;
						Intent iResult = new Intent(context, Activity_VipStoreSettingResult2.class);
						iResult.putExtra("data",pics );
						startActivity(iResult);
						overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
					} else {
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
							MyTost.showBigToast(context,state,50,0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("---------","-------"+ex.toString());
				MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
			@Override
			public void onFinished() {
				// Runs after either success or error, so the save button is re-enabled whatever
				// the outcome.
				end();
			}
		});
	}
	/**
	 * Disables the save button during the request so repeated taps cannot post twice; end restores
	 * the 保存 label.
	 */
	public void start() {
		mSure.setText("");
		mSure.setEnabled(false);
		mLoading.setVisibility(View.VISIBLE);
		mLoading.startAnimation(mRoating);
	}
	public void end() {
		mSure.setText("保存");
		mSure.setEnabled(true);
		mLoading.clearAnimation();
		mLoading.setVisibility(View.GONE);
	}
	@Override
	protected void onDestroy() {
		MyApplication.removeTempAty(this);
		super.onDestroy();
	}
	/**
	 * Gson target for the success response. Only the content field is mapped, and Gson skips the
	 * other top-level keys.
	 */
	public class TempClass{
		public ArrayList<String> content;
	}
}
