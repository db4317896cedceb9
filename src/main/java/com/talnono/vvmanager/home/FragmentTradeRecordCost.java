/*
 * Shows the shop's consumption records in a grouped list, with today's total and record count
 * above it. getData posts the user's token and passes the parsed content to setDatas, which shows
 * either the empty view or a GroupRecyclerAdapter of date groups and their records. Tapping a row
 * calls getCostDetails, which opens one of two detail screens depending on the record's ischeck
 * value; tapping a row's button calls CostSures, which confirms the record and opens the result
 * screen. The isFirst and isFinish flags, shared by these callbacks, choose between full-screen
 * loading and error views and toasts, and block overlapping refreshes.
 */
package com.talnono.vvmanager.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.TradeRecordViewHolderContent;
import com.talnono.vvmanager.adapter.TradeRecordViewHolderTitle;
import com.talnono.vvmanager.entity.CostRecrordEntity;
import com.talnono.vvmanager.entity.Other;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.RecyclerViewHeader;
import com.githang.groundrecycleradapter.GroupRecyclerAdapter;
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

@ContentView(R.layout.fragment_traderecord_cost)
public class FragmentTradeRecordCost extends Fragment {
	LayoutInflater inflater;
	@ViewInject(R.id.mRecyclerView)
	private RecyclerView mRecyclerView;
	@ViewInject(R.id.mRecyclerViewHeader)
	private RecyclerViewHeader mHeader;
	@ViewInject(R.id.mSwipeLayout)
	private SwipeRefreshLayout mSwipeLayout;
	// 五个状态-----第一次加载，加载中，网络故障，是否为空，是否为其他view
	@ViewInject(R.id.firstLoading)
	private View mLoading; // 第一次加载
	@ViewInject(R.id.emp)
	private View mEmp; // 内容为空
	@ViewInject(R.id.item_netwrong)
	private View mNetWrong; // 网络故障
	@ViewInject(R.id.otherView)
	private View mOtherView;

	@ViewInject(R.id.header_today)
	private TextView mHearToday; //今日消消费
	@ViewInject(R.id.header_count)
	private TextView mHeaderCount;//消费笔数

	/**
	 * Loaded in initViews with a linear interpolator and played on the first-load view while the
	 * first request runs.
	 */
	private Animation mRoating;
	boolean isFirst = true; // 是否第一次加载，不是用来判断刷新加载
	/**
	 * Only getData sets this to false, and only while isFirst is true, so after the first
	 * successful response the swipe-refresh guard never blocks.
	 */
	boolean isFinish = true; // 确保网络请求完成后才能去刷新
	/**
	 * Receives the delayed message from getData; the spinner is shown only if the request is still
	 * running after 500 ms, so quick responses never flash the loading view.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!isFinish) {
				mLoading.setVisibility(View.VISIBLE);
				mLoading.startAnimation(mRoating);
			}
			return false;
		}
	});

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Injection inflates the @ContentView layout, fills the @ViewInject fields and binds the
		// @Event method.
		return x.view().inject(this, inflater, container);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because initViews needs both the activity and the injected views.
		initViews();
	}

	private void initViews() {
		inflater = LayoutInflater.from(getActivity());

		mRoating = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		mRoating.setInterpolator(lir);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		// A pull started while the first load is still pending only stops the refresh indicator
		// instead of starting a second request.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (isFinish) {
					getData();
				}else {
					mSwipeLayout.setRefreshing(false);
				}
			}
		});
		// onResume also calls getData, so on first display two requests start one after the other,
		// and both see isFirst as true until one of them succeeds.
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the fragment resumes, including on return from the detail and result
		// screens.
		getData();
	}

	private void getData() {
		if (isFirst) {
			// On first load the overlay container is shown with its error and empty children
			// hidden, and the spinner is scheduled instead of being shown at once.
			isFinish = false;
            mOtherView.setVisibility(View.VISIBLE);
            mNetWrong.setVisibility(View.GONE);
            mEmp.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(1, 500);
		}
		RequestParams params = new RequestParams("https://api.example/api.php?op=shop_record&a=ConsumpteRecord");
		// Reads the token from MyApplication.user, so a logged-in user must already be set.
		params.addBodyParameter("token", MyApplication.user.getToken());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// Cleared on any HTTP success, even when the server reports failure, so later
				// network errors show a toast instead of the retry view.
				isFirst = false;
				final JSONObject object;
				try {
					object = new JSONObject(result);
					// When success is true, content holds the JSON of a CostRecrordEntity;
					// otherwise content is a message string.
					if (object.getBoolean("success")) {
						Gson gson = new Gson();
						CostRecrordEntity costRecrordEntity = gson.fromJson(object.getString("content"), CostRecrordEntity.class);
						setDatas(costRecrordEntity);
					}else {
						String content = object.getString("content");
						// The noExistToken, lock and userNoExist messages are all treated as a
						// lost session: a dialog is shown and confirming it calls
						// MyApplication.exit.
						if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
								|| TextUtils.equals(getResources().getString(R.string.lock), content)
								|| TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
					// Malformed JSON is only logged; onFinished still hides the spinner, and the
					// views keep their earlier state.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// When the fragment is detached, getResources and getActivity cannot be used, so
				// the callback returns early.
				if (!isAdded()) return;
				// A first-load failure shows the network-error view, whose button calls
				// onClickMethod to retry; later failures only show a toast.
				if (isFirst) {
					mEmp.setVisibility(View.GONE);
					mOtherView.setVisibility(View.VISIBLE);
					mNetWrong.setVisibility(View.VISIBLE);
				}else {
					MyTost.showCenterToast(getActivity(),getResources().getString(R.string.netWrong), 50);
				}
			}
			@Override
			public void onCancelled(CancelledException cex) {}
			@Override
			public void onFinished() {
				// onFinished follows success, error and cancel alike, so the guard and both
				// spinners are always reset; a delayed handler message that arrives afterwards
				// finds isFinish true and does nothing.
				isFinish = true;
				mLoading.clearAnimation();
				mLoading.setVisibility(View.GONE);
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

	/** 设置数据
	 * @param costRecrordEntity*/
	private void setDatas(CostRecrordEntity costRecrordEntity) {
		final List<CostRecrordEntity.CostRecrordEntity2> costRecrordEntity2s = costRecrordEntity.getInfo();
		// The header totals are set before the empty check, so they update even when the list is
		// empty.
		mHearToday.setText(costRecrordEntity.getTodaypay());
		mHeaderCount.setText(costRecrordEntity.getTodaycount());
		if (costRecrordEntity2s == null || costRecrordEntity2s.size() == 0) {
			mOtherView.setVisibility(View.VISIBLE);
			mEmp.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		}else {
			mRecyclerView.setVisibility(View.VISIBLE);
			// A new adapter is built on every load: each CostRecrordEntity2 is a group headed by
			// its date, and its items are the children.
			GroupRecyclerAdapter<CostRecrordEntity.CostRecrordEntity2, TradeRecordViewHolderTitle, TradeRecordViewHolderContent>
					mAdapter = new GroupRecyclerAdapter<CostRecrordEntity.CostRecrordEntity2, TradeRecordViewHolderTitle, TradeRecordViewHolderContent>(costRecrordEntity2s) {
				@Override
				protected TradeRecordViewHolderTitle onCreateGroupViewHolder(ViewGroup parent) {
					return new TradeRecordViewHolderTitle(LayoutInflater.from(getActivity()).inflate(R.layout.item_title, parent, false));
				}
				@Override
				protected TradeRecordViewHolderContent onCreateChildViewHolder(ViewGroup parent) {
					return new TradeRecordViewHolderContent(LayoutInflater.from(getActivity()).inflate(R.layout.item_traderecord_content, parent, false));
				}
				@Override
				protected void onBindGroupViewHolder(TradeRecordViewHolderTitle holder, int groupPosition) {
					holder.mTitle.setText(costRecrordEntity2s.get(groupPosition).getDate());
				}
				@Override
				protected void onBindChildViewHolder(TradeRecordViewHolderContent holder, int groupPosition, int childPosition) {
					// Only reached for indexes below getChildCount, which counts null items as
					// zero, so groups without items bind no children.
					final CostRecrordEntity.RecrordEntity recrordEntity = costRecrordEntity2s.get(groupPosition).getItems().get(childPosition);

					holder.update(recrordEntity,holder.mImg,getActivity());

					// Hides the divider under a group's last row: for a group with 3 items, it is
					// hidden at childPosition 2 and shown at 0 and 1.
					if (childPosition == getChildCount(costRecrordEntity2s.get(groupPosition)) - 1) {
						holder.mDiver.setVisibility(View.INVISIBLE);
					} else {
						holder.mDiver.setVisibility(View.VISIBLE);
					}
					// Both listeners are set again on every bind, so a recycled holder always acts
					// on the record it currently shows.
					holder.view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setOnClick(recrordEntity);
						}
					});
					holder.mButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						CostSures(recrordEntity);
						}
					});
				}
				@Override
				protected int getChildCount(CostRecrordEntity.CostRecrordEntity2 group) {
					return group.getItems() == null ? 0 : group.getItems().size();
				}
			};
			// Hides the overlay that holds the loading, empty and error views, so the list can be
			// seen.
			mOtherView.setVisibility(View.GONE);
			mRecyclerView.setAdapter(mAdapter);
			mHeader.attachTo(mRecyclerView);
		}
	}
	/** 确认消费*/
	private void CostSures(final CostRecrordEntity.RecrordEntity recrordEntity) {
		// Sends the tapped record's tid with the token to confirm that record.
		RequestParams params = new RequestParams("https://api.example/api.php?op=shop_record&a=ComSure");
		params.addBodyParameter("token", MyApplication.user.getToken());
		params.addBodyParameter("tid", recrordEntity.getTid());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("--------", "--------消费确认=" + result);
				try {
					final JSONObject object = new JSONObject(result);
					if (object.getBoolean("success")) {
						// content is itself a JSON string holding an info record and an optional
						// other object.
						JSONObject object1 = new JSONObject(object.getString("content"));
						Gson gson = new Gson();
						CostRecrordEntity.RecrordEntity r = gson.fromJson(object1.getString("info"), CostRecrordEntity.RecrordEntity.class);
						// tid and vname are copied from the tapped record onto the parsed one
						// before it is passed to the result screen.
						r.setTid(recrordEntity.getTid());
						r.setVname(recrordEntity.getVname());
						// optString returns an empty string when other is absent, so other stays
						// null and no extra is added.
						String string = object1.optString("other");
						Other other = null;
						if (!TextUtils.isEmpty(string)) {
							other = gson.fromJson(string, Other.class);
						}
						Intent iDetals2 = new Intent(getActivity(), Activity_TradeRecordResult.class);
						iDetals2.putExtra("data", r);
						if (other != null)
							iDetals2.putExtra("other", other);
						startActivity(iDetals2);
						getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
					} else {
						String content = object.getString("content");
						if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
								|| TextUtils.equals(getResources().getString(R.string.lock), content)
								|| TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
				if (!isAdded()) return;
				MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
			}
			@Override
			public void onCancelled(CancelledException cex) {}
			// No loading state is shown for this request, so there is nothing to reset.
			@Override
			public void onFinished() {}
		});
	}

	private void setOnClick(CostRecrordEntity.RecrordEntity Res) {
		// A row tap only fetches and shows that record's details.
		getCostDetails(Res); //查看消费详情
	}
	/**点击查看状态*/
	private void getCostDetails(final CostRecrordEntity.RecrordEntity res) {
		// Fetches one record's details by its tid.
		RequestParams params = new RequestParams("https://api.example/api.php?op=shop_record&a=ConsumpteDetail");
		params.addBodyParameter("token", MyApplication.user.getToken());
		params.addBodyParameter("tid", res.getTid());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("--------", "---------记录详情=" + result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("success")) {
						JSONObject object1 = new JSONObject(object.getString("content"));
						Gson gson = new Gson();
						CostRecrordEntity.RecrordEntity recrordEntity = gson.fromJson(object1.getString("info"), CostRecrordEntity.RecrordEntity.class);
						recrordEntity.setTid(res.getTid());
						String string = object1.optString("other");
						Other other = null;
						if (!TextUtils.isEmpty(string)) {
							other = gson.fromJson(string, Other.class);
						}
						// The choice uses the tapped list record's ischeck, not the fetched one:
						// "0" opens Activity_TradeRecordDetails, and any other value, null
						// included, opens Activity_TradeRecordRecievedDetails.
						if (TextUtils.equals(res.getIscheck(),"0")) {
							Intent iDetails = new Intent(getActivity(), Activity_TradeRecordDetails.class);
							iDetails.putExtra("data", recrordEntity);
							if (other != null)
								iDetails.putExtra("other", other);
							startActivity(iDetails);
						}else {
							Intent iDetals2 = new Intent(getActivity(), Activity_TradeRecordRecievedDetails.class);
							iDetals2.putExtra("data", recrordEntity);
							if (other != null)
								iDetals2.putExtra("other", other);
							startActivity(iDetals2);
						}
					}else {
						String content = object.getString("content");
						if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
								|| TextUtils.equals(getResources().getString(R.string.lock), content)
								|| TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
				if (!isAdded()) return;
				MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
			}
			@Override
			public void onCancelled(CancelledException cex) {}
			@Override
			public void onFinished() {}
		});
	}

	/**
	 * Retry button of the network-error view; it reruns getData, which still treats the request as
	 * a first load because isFirst stays true until a success.
	 */
	@Event(R.id.item_netWrong_sure)
	private void onClickMethod(View view) {
		switch (view.getId()) {
			case R.id.item_netWrong_sure:
				getData();
				break;
		}
	}
}
