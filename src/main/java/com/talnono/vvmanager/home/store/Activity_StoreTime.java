/*
 * Lets the user edit store business hours as a set of weekdays plus either round-the-clock or a
 * start–end range, and posts the result as one text value. initViews parses an incoming "data"
 * extra into the toggles and into the mTimeStart, mTimeEnd and mTimeDay fields. The click handler
 * updates those fields, and checkButton recomputes whether save is enabled after each change.
 * Start and end times come from a bottom popup list whose adapter is shared by both pickers, and
 * the type field decides which time a confirmation writes. On save the fields are joined as days,
 * two spaces, then hours, the same shape initViews parses, and sent by HTTP POST.
 */
package com.talnono.vvmanager.home.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.TimeEntity;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.MyPopupwindow;

import java.util.ArrayList;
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
 * 修改营业时间
 */
@ContentView(R.layout.activity_storetime)
public class Activity_StoreTime extends ActivityBase implements View.OnClickListener {
	@ViewInject(R.id.headView_title)
	private TextView mTitle;
	@ViewInject(R.id.weekAllImg)
	ImageView mAllDayImg;
	@ViewInject(R.id.weekSelected)
	private ImageView mWeekSelected;
	@ViewInject(R.id.weekView)
	private View mWeekView;
	@ViewInject(R.id.week1)
	private View mWeek1;
	@ViewInject(R.id.week1_img)
	private ImageView mWeek1Img;
	@ViewInject(R.id.week2)
	private View mWeek2;
	@ViewInject(R.id.week2_img)
	private ImageView mWeek2Img;
	@ViewInject(R.id.week3)
	private View mWeek3;
	@ViewInject(R.id.week3_img)
	private ImageView mWeek3Img;
	@ViewInject(R.id.week4)
	private View mWeek4;
	@ViewInject(R.id.week4_img)
	private ImageView mWeek4Img;
	@ViewInject(R.id.week5)
	private View mWeek5;
	@ViewInject(R.id.week5_img)
	private ImageView mWeek5Img;
	@ViewInject(R.id.week6)
	private View mWeek6;
	@ViewInject(R.id.week6_img)
	private ImageView mWeek6Img;
	@ViewInject(R.id.week7)
	private View mWeek7;
	@ViewInject(R.id.week7_img)
	private ImageView mWeek7Img;
	@ViewInject(R.id.allHoursImg)
	private ImageView mAllHours;
	@ViewInject(R.id.DefineHoursImg)
	private ImageView mDefineHoursImg;
	@ViewInject(R.id.hoursView)
	private View mHoursView;
	@ViewInject(R.id.hoursStartEt)
	private TextView mEtStart;
	@ViewInject(R.id.hoursEndEt)
	private TextView mEtEnd;
	@ViewInject(R.id.defineHoursView)
	private View mDefineHoursView;
	@ViewInject(R.id.allHoursView)
	private View mAllHoursView;
	@ViewInject(R.id.main)
	private View mMain;
	@ViewInject(R.id.item_buttom_sure)
	private Button mSave;
	@ViewInject(R.id.item_loading)
	private View mLoading;
	/**
	 * Empty means not yet chosen, which keeps save disabled; otherwise this holds either a picker
	 * entry or the all-day label 24小时营业, which both ends share.
	 */
	private String mTimeStart = "";
	private String mTimeEnd = "";
	/**
	 * Day text is used on save only when custom weekdays are off; in custom mode the text is
	 * rebuilt from the selected day views.
	 */
	private String mTimeDay = "周一到周日";
	private Context context;
	private MyPopupwindow mPop;
	private RecyclerView mPopRecyclerView;
	private View mPopSure;
	private AdapterTime mAdapter;
	List<String> stringList;
	/**
	 * Which time the popup confirmation writes: TYPE_START goes to start, and any other value goes
	 * to end.
	 */
	private int type;
	public static final int TYPE_START = 1;
	public static final int TYPE_END = 2;
	public static final int TYPE_NONE = 3;
	/**
	 * Day characters from Monday to Sunday, index-aligned with dayView and dayImg, used both to
	 * parse and to build the day text.
	 */
	private String[] weekString = {"一", "二", "三", "四", "五", "六", "日"};
	/**
	 * Filled by initList in the same order as weekString, so index i of each list is the same day.
	 */
	private List<ImageView> dayImg = new ArrayList<>();
	private List<View> dayView = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initViews, which reads the injected views.
		x.view().inject(this);
		context = this;
		initViews();
	}

	/**
	 * Parsing expects the two-space separator written by the save handler. For example, "周一、三"
	 * plus two spaces plus "A-B" drops 周 and splits on 、 into 一 and 三. That selects indices 0 and
	 * 2 and sets start to A and end to B. Without data the defaults are all week and 24 hours.
	 */
	private void initViews() {
		isDark(true, R.color.colorTrans, R.color.colorDark);
		mTitle.setText("营业时间");
		mSave.setText("保存");
		mAllDayImg.setImageLevel(1);
		mAllHours.setImageLevel(1);
		stringList = TimeEntity.getDatas();
		mAdapter = new AdapterTime(stringList, context, -1);
		mSave.setEnabled(false);
		String time = getIntent().getStringExtra("data");
		// initList must run before parsing, since the day loop indexes dayView and dayImg.
		initList();
		if (!TextUtils.isEmpty(time)) {
			mSave.setText("保存");
			String[] split = time.split("  ");
			if (TextUtils.equals("周一到周日", split[0])) {
				mTimeDay = "周一到周日";
				mAllDayImg.setImageLevel(1);
				clearDays();
			} else {
				mAllDayImg.setImageLevel(0);
				isAllDay = false;
				isDefineWeek = true;
				mWeekView.setVisibility(View.VISIBLE);
				mWeekSelected.setImageLevel(1);
				mTimeDay = split[0].replace("周", "");
				String[] day = mTimeDay.split("、");
				for (String temDay : day) {
					if (!TextUtils.isEmpty(temDay)) {
						int index = getIndex(temDay);
						// Characters not in weekString give -1 and are skipped rather than used as
						// an index.
						if (index != -1) {
							dayView.get(index).setSelected(true);
							dayImg.get(index).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			if (TextUtils.equals(split[1], "24小时营业")) {
				mTimeStart = "24小时营业";
				mTimeEnd = "24小时营业";
			} else {
				String[] split1 = split[1].split("-");
				mTimeStart = split1[0];
				mTimeEnd = split1[1];
				isDefineHours = true;
				mHoursView.setVisibility(View.VISIBLE);
				mDefineHoursImg.setImageLevel(1);
				mAllHours.setImageLevel(0);
				mEtStart.setText(mTimeStart);
				mEtEnd.setText(mTimeEnd);
			}
			// A parsed value is already complete, so save starts enabled; checkButton below still
			// recomputes it.
			mSave.setEnabled(true);
		} else {
			mTimeDay = "周一到周日";
			mTimeStart = "24小时营业";
			mTimeEnd = "24小时营业";
		}
		checkButton();
	}

	private void initList() {
		dayImg.add(mWeek1Img);
		dayImg.add(mWeek2Img);
		dayImg.add(mWeek3Img);
		dayImg.add(mWeek4Img);
		dayImg.add(mWeek5Img);
		dayImg.add(mWeek6Img);
		dayImg.add(mWeek7Img);
		dayView.add(mWeek1);
		dayView.add(mWeek2);
		dayView.add(mWeek3);
		dayView.add(mWeek4);
		dayView.add(mWeek5);
		dayView.add(mWeek6);
		dayView.add(mWeek7);
	}

	/**
	 * Linear search over weekString; returns the day index 0 to 6, or -1 when nothing matches.
	 */
	public int getIndex(String day) {
		for (int i = 0; i < weekString.length; i++) {
			if (TextUtils.equals(day, weekString[i])) {
				return i;
			}
		}
		return -1;
	}

	boolean isDefineWeek = false;
	boolean isAllDay = true;
	boolean isDefineHours = false;

	@Event({R.id.headView_back, R.id.weekAllView, R.id.weekSelectedView
			, R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6, R.id.week7
			, R.id.defineHoursView, R.id.allHoursView, R.id.hoursStart, R.id.hoursEnd, R.id.item_buttom_sure})
	private void onClicMethod(View view) {
		switch (view.getId()) {
			case R.id.headView_back:
				onBackPressed();
				break;
			// Switching to all week hides the day grid but leaves the day selections as they are;
			// they are ignored on save because isDefineWeek is false.
			case R.id.weekAllView:
				isDefineWeek = false;
				mWeekSelected.setImageLevel(0);
				mTimeDay = "周一到周日";
				isAllDay = true;
				mWeekView.setVisibility(View.GONE);
				mAllDayImg.setImageLevel(1);
				checkButton();
				break;
			// Entering custom weekdays clears every day, so save stays disabled until at least one
			// day is tapped.
			case R.id.weekSelectedView:
				mAllDayImg.setImageLevel(0);
				mTimeDay = "";
				isAllDay = false;
				isDefineWeek = true;
				mWeekView.setVisibility(View.VISIBLE);
				mWeekSelected.setImageLevel(1);
				clearDays();
				checkButton();
				break;
			// Each day view toggles its selected state and its checkmark; the selected state is
			// what save and isEmpDay read.
			case R.id.week1:
				if (mWeek1.isSelected()) {
					mWeek1.setSelected(false);
					mWeek1Img.setVisibility(View.INVISIBLE);
				} else {
					mWeek1.setSelected(true);
					mWeek1Img.setVisibility(View.VISIBLE);
				}
				checkButton();
				break;
			case R.id.week2:
				if (mWeek2.isSelected()) {
					mWeek2.setSelected(false);
					mWeek2Img.setVisibility(View.INVISIBLE);
				} else {
					mWeek2.setSelected(true);
					mWeek2Img.setVisibility(View.VISIBLE);
				}
				checkButton();
				break;
			case R.id.week3:
				if (mWeek3.isSelected()) {
					mWeek3.setSelected(false);
					mWeek3Img.setVisibility(View.INVISIBLE);
				} else {
					mWeek3.setSelected(true);
					mWeek3Img.setVisibility(View.VISIBLE);
				}
				checkButton();
				break;
			case R.id.week4:
				if (mWeek4.isSelected()) {
					mWeek4.setSelected(false);
					mWeek4Img.setVisibility(View.INVISIBLE);
				} else {
					mWeek4.setSelected(true);
					mWeek4Img.setVisibility(View.VISIBLE);
				}
				checkButton();
				break;
			case R.id.week5:
				if (mWeek5.isSelected()) {
					mWeek5.setSelected(false);
					mWeek5Img.setVisibility(View.INVISIBLE);
				} else {
					mWeek5.setSelected(true);
					mWeek5Img.setVisibility(View.VISIBLE);
				}
				checkButton();
				break;
			case R.id.week6:
				if (mWeek6.isSelected()) {
					mWeek6.setSelected(false);
					mWeek6Img.setVisibility(View.INVISIBLE);
				} else {
					mWeek6.setSelected(true);
					mWeek6Img.setVisibility(View.VISIBLE);
				}
				checkButton();
				break;
			case R.id.week7:
				if (mWeek7.isSelected()) {
					mWeek7.setSelected(false);
					mWeek7Img.setVisibility(View.INVISIBLE);
				} else {
					mWeek7.setSelected(true);
					mWeek7Img.setVisibility(View.VISIBLE);
				}
				checkButton();
				break;
			case R.id.allHoursView:
				mAllHours.setImageLevel(1);
				mDefineHoursImg.setImageLevel(0);
				mHoursView.setVisibility(View.GONE);
				isDefineHours = false;
				mTimeEnd = "24小时营业";
				mTimeStart = "24小时营业";
				checkButton();
				break;
			// Choosing a custom range blanks both times and shows the prompt text, so save is
			// disabled until both ends are picked.
			case R.id.defineHoursView:
				isDefineHours = true;
				mHoursView.setVisibility(View.VISIBLE);
				mDefineHoursImg.setImageLevel(1);
				mAllHours.setImageLevel(0);
				mTimeStart = "";
				mTimeEnd = "";
				mEtStart.setText("请选择");
				mEtEnd.setText("请选择");
				checkButton();
				break;
			// Preselects the list entry that matches the label; the prompt text, or any text not
			// in stringList, gives -1, so no row is marked.
			case R.id.hoursStart:
				type = TYPE_START;
				showPop(stringList.indexOf(mEtStart.getText().toString()));
				break;
			case R.id.hoursEnd:
				type = TYPE_END;
				showPop(stringList.indexOf(mEtEnd.getText().toString()));
				break;
			case R.id.item_buttom_sure:
				StringBuffer sb = new StringBuffer();
				if (isEmpString()) {
					MyTost.showBigToast(context, "请选营业时间段", 50, 0);
					break;
				}
				String time;
				// Example: with Monday and Wednesday selected the loop builds "、一、三", the leading
				// 、 is cut to give "一、三", and 周 is prefixed to give 周一、三.
				if (isDefineWeek) {
					for (int i = 0; i < dayView.size(); i++) {
						View v = dayView.get(i);
						if (v.isSelected()) {
							sb.append("、" + weekString[i]);
						}
					}
					time = sb.toString();
					if (time.startsWith("、")) {
						time = time.substring(1, time.length());
					}
					time = "周" + time;
				} else {
					time = mTimeDay;
				}
				// All seven days in order collapse to the all-week wording, which is what
				// initViews treats as all week.
				if (TextUtils.equals("周一、二、三、四、五、六、日", time)) {
					time = "周一到周日";
				}
				// When both ends equal the all-day label, two spaces plus that label are appended;
				// otherwise two spaces plus start-end, the form initViews splits on "-".
				if (TextUtils.equals(mTimeStart, mTimeEnd) && TextUtils.equals(mTimeStart, "24小时营业")) {
					time += "  24小时营业";
				} else {
					time += "  " + mTimeStart + "-" + mTimeEnd;
				}
				save(time);
				break;
		}
	}

	/**
	 * Save is enabled only when both times are set and, in custom-week mode, at least one day is
	 * selected.
	 */
	private void checkButton() {
		if (!TextUtils.isEmpty(mTimeStart) && !TextUtils.isEmpty(mTimeEnd)) {
			Log.e("------", "--------" + isEmpDay());
			if (isDefineWeek && isEmpDay()) {
				mSave.setEnabled(false);
			} else {
				mSave.setEnabled(true);
			}
		} else {
			mSave.setEnabled(false);
		}
	}

	/**
	 * Counts the non-empty entries of weekString and returns true only when there are none.
	 */
	public boolean isEmpString() {
		int i = 0;
		for (String s : weekString) {
			if (!TextUtils.isEmpty(s)) {
				i++;
			}
		}
		return i == 0;
	}

	/**
	 * True when no day view is selected; stops at the first selected one.
	 */
	public boolean isEmpDay() {
		for (View v : dayView) {
			if (v.isSelected()) {
				Log.e("---------", "--------" + v.isSelected());
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows the loading state, then posts the user token and the time text; onFinished runs after
	 * success or error and restores the button.
	 */
	private void save(String time) {
		load.startLoading(false);
		start();
		RequestParams params = new RequestParams("https://api.example/api.php?op=shop_infor&a=UpdateTime");
		params.addBodyParameter("token", MyApplication.user.getToken());
		params.addBodyParameter("coretime", time);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// On success the activity closes. On failure, content matching one of three
					// resource strings shows a dialog whose confirm calls MyApplication.exit, and
					// any other content is shown as a toast.
					if (object.getBoolean("success")) {
						MyTost.showBigToast(context, "修改营业时间成功", 50, 1);
						finish();
					} else {
						String content = object.getString("content");
						if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
								|| TextUtils.equals(getResources().getString(R.string.lock), content)
								|| TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
							MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
								@Override
								public void sure() {
									MyApplication.exit(context);
								}
							});
						} else {
							MyTost.showCenterToast(context, object.getString("content"), 50);
						}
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
				end();
				load.stopLoading();
			}
		});
	}

	/**
	 * Blanking and disabling the button keeps it from being pressed again while the request runs.
	 */
	public void start() {
		mSave.setText("");
		mSave.setEnabled(false);
		mLoading.setVisibility(View.VISIBLE);
		mLoading.startAnimation(mRoating);
	}

	/**
	 * Re-enables save directly, without going through checkButton.
	 */
	public void end() {
		mSave.setText("保存");
		mSave.setEnabled(true);
		mLoading.clearAnimation();
		mLoading.setVisibility(View.GONE);
	}

	/**
	 * The popup and its listeners are built once, on first use. Each call rebinds the shared
	 * adapter, marks the row at post, dims the window to half alpha and shows the popup from the
	 * bottom of mMain. Any dismissal restores the bar colors and full alpha.
	 */
	private void showPop(int post) {
		if (mPop == null) {
			View mViews = LayoutInflater.from(context).inflate(R.layout.pop_hours, null);
			mPop = new MyPopupwindow(context, mViews);
			mPopSure = mViews.findViewById(R.id.pop_hours_sure);
			mPopRecyclerView = (RecyclerView) mViews.findViewById(R.id.mRecyclerView);
			mPopSure.setOnClickListener(this);
			mViews.findViewById(R.id.pop_hours_cancle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancel resets type to TYPE_NONE before dismissing.
					type = TYPE_NONE;
					mPop.dismiss();
				}
			});
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					isDark(true, R.color.colorTrans, R.color.colorDark);
					WindowBackgroundAlphaUtils.backgroundAlpha(Activity_StoreTime.this, 1);
				}
			});
			mPopRecyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
		}
		mPopRecyclerView.setAdapter(mAdapter);
		mAdapter.setCurrent(post);
		setBarColor(R.color.colorTrans);
		WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
		mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Clearing uses GONE for the checkmarks, whereas tapping a day uses INVISIBLE.
	 */
	private void clearDays() {
		mWeek1.setSelected(false);
		mWeek2.setSelected(false);
		mWeek3.setSelected(false);
		mWeek4.setSelected(false);
		mWeek5.setSelected(false);
		mWeek6.setSelected(false);
		mWeek7.setSelected(false);
		mWeek1Img.setVisibility(View.GONE);
		mWeek2Img.setVisibility(View.GONE);
		mWeek3Img.setVisibility(View.GONE);
		mWeek4Img.setVisibility(View.GONE);
		mWeek5Img.setVisibility(View.GONE);
		mWeek6Img.setVisibility(View.GONE);
		mWeek7Img.setVisibility(View.GONE);
	}

	/**
	 * Single-choice list of time labels: current is the chosen index, or -1 for none, and
	 * mCurrenImg is the checkmark last shown so that a tap can hide it without a full rebind.
	 */
	public class AdapterTime extends RecyclerView.Adapter<AdapterTime.MyHolder> {
		List<String> list;
		Context context;
		ImageView mCurrenImg;
		private int current;

		public AdapterTime(List<String> list, Context context, int last) {
			this.list = list;
			this.context = context;
			current = last;
		}

		public void setCurrent(int post) {
			current = post;
			notifyDataSetChanged();
		}

		@Override
		public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_hours, parent, false));
		}

		@Override
		public void onBindViewHolder(final MyHolder holder, final int position) {
			holder.mTv.setText(list.get(position));
			if (current == position) {
				holder.mImg.setVisibility(View.VISIBLE);
				// Remembers the bound checkmark so the next tap can hide it directly.
				mCurrenImg = holder.mImg;
			} else {
				holder.mImg.setVisibility(View.GONE);
			}
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap moves the checkmark and the index but does not notify the adapter; the
					// full refresh in setCurrent is what resets the marks each time the popup
					// opens.
					if (mCurrenImg != null) {
						mCurrenImg.setVisibility(View.GONE);
					}
					holder.mImg.setVisibility(View.VISIBLE);
					mCurrenImg = holder.mImg;
					current = position;
				}
			});
		}

		/**
		 * List.get throws for an index of -1, so callers check getCurrent first, as onClick does.
		 */
		public String getCurrentTime() {
			return list.get(current);
		}

		public int getCurrent() {
			return current;
		}

		@Override
		public int getItemCount() {
			return list == null ? 0 : list.size();
		}

		public class MyHolder extends RecyclerView.ViewHolder {
			private TextView mTv;
			private ImageView mImg;
			private View mView;

			public MyHolder(View itemView) {
				super(itemView);
				mTv = (TextView) itemView.findViewById(R.id.item_hours_tv);
				mImg = (ImageView) itemView.findViewById(R.id.item_hours_img);
				mView = itemView.findViewById(R.id.item_hours_view);
			}
		}
	}

	/**
	 * Confirm handler for the popup. With no row chosen it shows a prompt and leaves the popup
	 * open; otherwise it writes the chosen label to start or end according to type and rechecks
	 * save.
	 */
	@Override
	public void onClick(View view) {
		if (view == mPopSure) {
			if (mAdapter.getCurrent() == -1) {
				MyTost.showBigToast(context, "请选择时间", 50, 0);
			} else {
				mPop.dismiss();
				String currentTime = mAdapter.getCurrentTime();
				if (type == TYPE_START) {
					mTimeStart = currentTime;
					mEtStart.setText(mTimeStart);
				} else {
					mTimeEnd = currentTime;
					mEtEnd.setText(mTimeEnd);
				}
				checkButton();
			}
		}
	}
}
