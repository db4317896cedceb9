/*
 * Lets the user enter an average discount, average price and average member profit, and pick a
 * subsidy percentage, then submits them so the server can generate a store's starting figures.
 * initViews loads the current discount and subsidy from the server through getData. Text watchers
 * and checkButton keep the submit button enabled only while every input is valid. buildData posts
 * the values, wraps the request in start and end, and opens the result screen with the server's
 * reply. The subsidy value used for validation and submission is read from MyApplication.user, and
 * it is refreshed when the picker screen returns.
 */
package com.talnono.vvmanager.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.home.card.ActivitySubsidyPct;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vipstoredefaultsetting)
public class ActivityVipStoreDefaultSetting extends ActivityBase {
     @ViewInject(R.id.et1)
	private EditText mAvgDiscount;
	@ViewInject(R.id.et2)
	private TextView mSybsidyPct;
	@ViewInject(R.id.et3)
	private EditText mAvgPrice;
	@ViewInject(R.id.et4)
	private EditText mAvgVipProfit;
	@ViewInject(R.id.headView_title)
	private TextView mTitle;
	@ViewInject(R.id.item_text_tv)
	private TextView mSure;
	@ViewInject(R.id.item_text_loading)
	private View mLoading;

	@ViewInject(R.id.mains)
	private View mMains;

	@ViewInject(R.id.firstLoading)
	private View mFirstLoading;

	@ViewInject(R.id.item_netwrong)
	private View mNetWrong;

	/**
	 * When it gets a message, shows the first-load spinner, but only while isFinish is false. Once
	 * getData's request has finished, a late message can no longer bring the spinner back over the
	 * loaded page.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (isFinish)
				return false;
			mFirstLoading.setVisibility(View.VISIBLE);
			mFirstLoading.startAnimation(mRoating);
			return false;
		}
	});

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
		mTitle.setText("设置初始数据");

		mSure.setText("生成数据");
		mSure.setEnabled(false);

		// Blank or zero subsidy values take the else branch, so a stored "0" is shown as the
		// not-set label in the plain text colour instead of "0%".
		if (!TextUtils.isEmpty(MyApplication.user.getSubsidypct())
				&& Double.parseDouble(MyApplication.user.getSubsidypct()) != 0.0) {
			mSybsidyPct.setText(MyApplication.df3.format((Double
					.parseDouble(MyApplication.user.getSubsidypct())))
					+ "%");
			mSybsidyPct.setTextColor(ContextCompat.getColor(context,R.color.colorMenu_select));
		} else {
			mSybsidyPct.setText("未设置");
			mSybsidyPct.setTextColor(ContextCompat.getColor(context,R.color.colorText1));
		}

		mAvgDiscount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {
				// An empty field disables the button at once, without a call to checkButton,
				// because one missing input is enough to block submission.
				if (TextUtils.isEmpty(charSequence.toString())) {
					mSure.setEnabled(false);
				} else {
					// A leading "." is replaced by "0." and the cursor is moved to the end. The
					// setText fires this watcher again, and the parse below then reads "0." as
					// 0.0, so the button stays disabled until a non-zero digit follows. For
					// example, "." becomes "0." and the button is disabled, while "0.5" gives 0.5
					// and goes on to checkButton.
					if (charSequence.toString().startsWith(".")) {
						mAvgDiscount.setText("0.");
						mAvgDiscount.setSelection(mAvgDiscount.getText()
								.toString().length());
					}
					// Only a positive value in this field defers to checkButton, which checks the
					// other two fields and the subsidy as well.
					if (Double.parseDouble(mAvgDiscount.getText().toString()) <= 0) {
						mSure.setEnabled(false);
					} else
						checkButton();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		mAvgPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {
				// Same rules as the discount watcher, applied to the average price field.
				if (TextUtils.isEmpty(charSequence.toString())) {
					mSure.setEnabled(false);
				} else {
					if (charSequence.toString().startsWith(".")) {
						mAvgPrice.setText("0.");
						mAvgPrice.setSelection(mAvgPrice.getText().toString()
								.length());
					}
					if (Double.parseDouble(mAvgPrice.getText().toString()) <= 0) {
						mSure.setEnabled(false);
					} else
						checkButton();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		mAvgVipProfit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {
				// Same rules as the discount watcher, applied to the average member profit field.
				if (TextUtils.isEmpty(charSequence.toString())) {
					mSure.setEnabled(false);
				} else {
					if (charSequence.toString().startsWith(".")) {
						mAvgVipProfit.setText("0.");
						mAvgVipProfit.setSelection(mAvgVipProfit.getText()
								.toString().length());
					}
					if (Double.parseDouble(mAvgVipProfit.getText().toString()) <= 0) {
						mSure.setEnabled(false);
					} else
						checkButton();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}

		});
		getData();
	}

	private void getData() {
		// On the first load, both the main content and the network-error view stay hidden until
		// the request answers one way or the other.
		if (isFisrt) {
			mNetWrong.setVisibility(View.GONE);
			mMains.setVisibility(View.GONE);
		}

		RequestParams params = new RequestParams(
				"https://api.example/api.php?op=shop_data&a=InitSetPage");
		params.addBodyParameter("token", MyApplication.user.getToken());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("success")) {
						// Clearing isFisrt here makes later failures show a toast instead of the
						// full-page error view.
						if (isFisrt) {
							isFisrt = false;
							mMains.setVisibility(View.VISIBLE);
						}

						JSONObject contentObject = new JSONObject(
								object.getString("content"));

						// Writing the discount fires its text watcher, so the button state is
						// recomputed from the loaded value.
						mAvgDiscount.setText(contentObject.getString("discount"));
						// The display uses the server's subsidypct, while checkButton and
						// buildData read MyApplication.user's value.
						mSybsidyPct
								.setText(MyApplication.df3.format((Double
										.parseDouble(contentObject.getString("subsidypct"))))
										+ "%");

					} else {

						String content = object.getString("content");
						// A reply whose content matches any of these three resource strings is
						// treated as a lost session. The dialog's confirm action calls
						// MyApplication.exit. Any other failure text is shown in a centred toast.
						if (TextUtils.equals(
								getResources().getString(R.string.noExistToken),
								content)
								|| TextUtils.equals(
										getResources()
												.getString(R.string.lock),
										content)
								|| TextUtils.equals(
										getResources().getString(
												R.string.userNoExist), content)) {
							MyDialogTools
									.showDialogSingleReturn(context,
											"账号已在其他设备登录，请重新登录",
											new MyDialogTools.CilickSure() {
												@Override
												public void sure() {
													MyApplication.exit(context);
												}
											});
						} else {
							MyTost.showCenterToast(context,
									object.getString("content"), 50);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Before the first successful load there is no content to leave on screen, so the
				// error view replaces it. After that, a toast is enough.
				if (isFisrt) {
					mNetWrong.setVisibility(View.VISIBLE);
				} else {
					MyTost.showCenterToast(context, getResources()
							.getString(R.string.netWrong), 50);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// onFinished runs after success, error or cancel, so the first-load spinner is
				// always removed and mHandler is silenced.
				isFinish = true;
				mFirstLoading.clearAnimation();
				mFirstLoading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Enables the button only when all three fields hold positive numbers and the user's subsidy
	 * is non-empty and non-zero. For example, discount 8, price 50, profit 5 and subsidy "10"
	 * enable it, but subsidy "0" disables it whatever the fields say.
	 */
	private void checkButton() {
		if (TextUtils.isEmpty(mAvgDiscount.getText().toString())
				|| TextUtils.isEmpty(mAvgPrice.getText().toString())
				|| TextUtils.isEmpty(mAvgVipProfit.getText().toString())
				|| TextUtils.isEmpty(MyApplication.user.getSubsidypct())
				|| Double.parseDouble(MyApplication.user.getSubsidypct()) == 0) {
			mSure.setEnabled(false);
		} else {
			Double discount = Double.parseDouble(mAvgDiscount.getText().toString());
			Double price = Double.parseDouble(mAvgPrice.getText().toString());
			Double vipProfit = Double.parseDouble(mAvgVipProfit.getText().toString());

			if (discount <= 0 || price <= 0 || vipProfit <= 0) {
				mSure.setEnabled(false);
			} else
				mSure.setEnabled(true);
		}
	}

	@Event({ R.id.headView_back, R.id.et2, R.id.item_text_tv })
	private void onClickMethod(View view) {
		switch (view.getId()) {
			case R.id.headView_back:
				onBackPressed();
				break;
			case R.id.et2:
				// Request code 2 is the value onActivityResult matches to refresh the subsidy
				// display.
				Intent i = new Intent(context, ActivitySubsidyPct.class);
				startActivityForResult(i, 2);
				break;
			case R.id.item_text_tv: // 生成数据
				buildData();
				break;
			default:
				break;
		}
	}

	/**
	 * Blanks and disables the button and shows its spinner, so a second tap cannot send a
	 * duplicate submission while one is in progress.
	 */
	public void start() {
		mSure.setText("");
		mSure.setEnabled(false);
		load.startLoading(false);
		mLoading.setVisibility(View.VISIBLE);
		mLoading.startAnimation(MyApplication.mRoate);
	}

	/**
	 * Restores the label and re-enables the button without calling checkButton.
	 */
	public void end() {
		mSure.setText("生成数据");
		load.stopLoading();
		mLoading.clearAnimation();
		mLoading.setVisibility(View.GONE);

		mSure.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked. The subsidy is re-read from MyApplication.user whenever
		// the picker closes, then checkButton recomputes the button for the new value.
		if (requestCode == 2) {
			if (!TextUtils.isEmpty(MyApplication.user.getSubsidypct())
					&& Double.parseDouble(MyApplication.user.getSubsidypct()) != 0) {
				mSybsidyPct.setText(MyApplication.df3.format((Double
						.parseDouble(MyApplication.user.getSubsidypct())))
						+ "%");
				mSybsidyPct.setTextColor(ContextCompat.getColor(context,R.color.colorMenu_select));
			} else {
				mSybsidyPct.setText("未设置");
				mSybsidyPct.setTextColor(ContextCompat.getColor(context,R.color.colorText1));
			}
			checkButton();
		}
	}

	/**
	 * start runs first, and the request's onFinished calls end, so the button is locked for
	 * exactly the life of the request.
	 */
	private void buildData() {
		start();

		RequestParams params = new RequestParams(
				"https://api.example/api.php?op=shop_data&a=SubmitPage");
		params.addBodyParameter("token", MyApplication.user.getToken());
		params.addBodyParameter("discount", mAvgDiscount.getText().toString());
		// The subsidy is sent from MyApplication.user, not parsed from the label, so the label's
		// formatting never reaches the server.
		params.addBodyParameter("subsidypct", MyApplication.user.getSubsidypct());
		params.addBodyParameter("avgprice", mAvgPrice.getText().toString());
		params.addBodyParameter("avgowner", mAvgVipProfit.getText().toString());

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("success")) {
						JSONObject contentObject = new JSONObject(object.getString("content"));

						String avgnum=contentObject.getString("avgnum");
						String avgowner=contentObject.getString("avgowner");
						// avgnum and avgowner come from the server's reply, but avgprice is taken
						// again from the local field as the user typed it.
						Intent iResult =new Intent(context,Activity_VipStoreSettingResult.class);
						iResult.putExtra("avgnum",avgnum);
						iResult.putExtra("avgowner",avgowner);
						iResult.putExtra("avgprice",mAvgPrice.getText().toString());
						startActivity(iResult);

					} else {

						String content = object.getString("content");
						if (TextUtils.equals(
								getResources().getString(R.string.noExistToken),
								content)
								|| TextUtils.equals(
								getResources()
										.getString(R.string.lock),
								content)
								|| TextUtils.equals(
								getResources().getString(
										R.string.userNoExist), content)) {
							MyDialogTools
									.showDialogSingleReturn(context,
											"账号已在其他设备登录，请重新登录",
											new MyDialogTools.CilickSure() {
												@Override
												public void sure() {
													MyApplication.exit(context);
												}
											});
						} else {
							MyTost.showCenterToast(context,
									object.getString("content"), 50);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Submission errors use a big toast rather than the error view, because the form
				// is already loaded.
				MyTost.showBigToast(context,
						getResources().getString(R.string.netWrong), 50, 0);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Always restoring the button here, even after a JSON parse failure, keeps the
				// screen from staying locked.
				end();
			}
		});
	}

	/**
	 * Formats with one fractional digit and at least one integer digit, so 3.14 becomes "3.1".
	 */
	DecimalFormat df = new DecimalFormat("#0.0");

	@Override
	protected void onDestroy() {
		// Removes this screen from the application's temporary activity list before the base class
		// tears it down.
		MyApplication.removeTempAty(this);
		super.onDestroy();
	}
}
