/*
 * Shows the card types a shop offers and issues a new membership card for a customer whose name
 * and phone have been typed in. When the views are ready, initViews wires the input listeners and
 * calls getVipCard, which posts a request and hands the returned card list to setting and then to
 * MyListAdapter. Name and phone edits and row taps all go through checks, which enables the submit
 * button only when a card is selected and both fields are filled. handlerCard is reached only from
 * that button and then opens the result screen. The isFirst and isFinisth flags are shared with
 * mHandler, so the spinner appears only when the first load is still running after a short delay.
 */
package com.talnono.vvmanager.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipCard;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyDialog_Loading;
import com.talnono.vvmanager.tools.MyTost;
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

@ContentView(R.layout.fragment_handlecard)
public class FragmentHandleCard extends Fragment {


    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.handlecard_sure)
    private TextView mSure;



    @ViewInject(R.id.handlercard_emp)
    private View mEmp;
    /**
     * The card the user picked, or null when none is picked; checks treats null as "cannot
     * submit", and handlerCard reads its id.
     */
    private VipCard.CardEntity mCurrentCard = null;

    @ViewInject(R.id.mListView)
    private ListView mListView;
    /**
     * Stays null until the first successful load with at least one card, which is why the row
     * click listener tests it before use.
     */
    private MyListAdapter myListAdapter;


    @ViewInject(R.id.handlecard_name_et)
    private EditText mName;
    @ViewInject(R.id.handlecard_tel_et)
    private EditText mTel;


    //--------------------------------------------------------------------------------------------
    // 错误加载
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    // 转圈
    @ViewInject(R.id.firstLoading)
    private View mLoading;

    /**
     * Rotation animation for the first-load spinner; it is started in mHandler and cleared in
     * onFinished.
     */
    protected Animation mRoating;
    MyDialog_Loading load;
    /**
     * True until a load succeeds; while true, a load hides the main content and reports network
     * errors with the full-screen error view instead of a toast.
     */
    boolean isFirst = true;
    /**
     * False while a card-list request is in flight; mHandler reads it to decide whether the
     * delayed spinner is still needed.
     */
    boolean isFinisth = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout named by @ContentView and injects the annotated views and click
        // handlers into this fragment.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the views exist, so the listeners and the first request in initViews can touch
        // injected views safely.
        initViews();
    }

    private void initViews() {
        // Submitting starts disabled, since no card is selected and both fields are empty.
        mSure.setEnabled(false);

        load = new MyDialog_Loading(getActivity(), true);
        // 转圈的初始化
        mRoating = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating);
        LinearInterpolator lir = new LinearInterpolator();
        mRoating.setInterpolator(lir);

        // Any change to the name re-evaluates whether the submit button may be enabled.
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checks();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                // Keeps the phone number at no more than 11 characters: pasting "123456789012"
                // leaves "12345678901". setText fires this listener again, but the new length is
                // 11, so the second pass only runs checks.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() > 11) {
                    String substring = s.toString().substring(0, 11);
                    mTel.setText(substring);
                    // After setText the cursor would move to the start, so it is put back at the
                    // end of the trimmed text.
                    mTel.setSelection(mTel.getText().toString().length());
                }
                checks();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Tapping a row selects its card, and tapping the selected row again clears the selection
        // (index -1). The match is by object identity, which holds because the adapter returns the
        // same list items each time.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (myListAdapter != null) {
                    VipCard.CardEntity item = myListAdapter.getItem(position);
                    if (mCurrentCard == item) {
                        mCurrentCard = null;
                        myListAdapter.setCurrentIndex(-1);
                    } else {
                        mCurrentCard = item;
                        myListAdapter.setCurrentIndex(position);
                    }
                    checks();
                }
            }
        });


        // The card list is requested once the listeners exist, so later rows and input changes are
        // handled as soon as they appear.
        getVipCard();
    }

    /**
     * Loads the shop's active card types; it serves both the first load and the retry button on
     * the error view.
     */
    private void getVipCard() {

        isFinisth = false;
        // On first load the error view and main content are hidden and the spinner is scheduled
        // 300 ms later, so a fast reply never flashes it.
        if (isFirst) {
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 300);
            mMains.setVisibility(View.GONE);
        }

        // The token identifies the signed-in user; isstop is sent as "0" with every request for
        // the list.
        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_vip&a=ViewCard");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("isstop", "0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A success flag of true means the whole reply can be parsed as VipCard and
                    // its content list shown; isFirst is cleared so later failures only toast.
                    if (jsonObject.getBoolean("success")) {
                        isFirst = false;
                        mMains.setVisibility(View.VISIBLE);
                        List<VipCard.CardEntity> content = new Gson().fromJson(s, VipCard.class).getContent();
                        setting(content);
                    } else {
                        String content = jsonObject.getString("content");
                        // When the error text equals one of three known messages (missing token,
                        // locked, or unknown user), the session is no longer valid, so a dialog
                        // asks the user to sign in again and confirming it calls
                        // MyApplication.exit. Any other error text is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), jsonObject.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Before any successful load there is nothing on screen, so the error view with
                // its retry button is shown; afterwards only a toast appears and the current list
                // stays.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success or error, so the spinner is always
                // stopped, and marking the request finished keeps a still-pending mHandler message
                // from showing it later.
                isFinisth = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the empty view when the list is null or has no entries; otherwise it builds a new
     * adapter, which also drops any earlier selection index.
     */
    private void setting(List<VipCard.CardEntity> content) {
        if (content == null || content.size() == 0) {
            mEmp.setVisibility(View.VISIBLE);
            mMains.setVisibility(View.GONE);
        } else {
            mEmp.setVisibility(View.GONE);
            mMains.setVisibility(View.VISIBLE);
            myListAdapter = new MyListAdapter(content);
            mListView.setAdapter(myListAdapter);
            // Must come after setAdapter because setHeight measures rows through myListAdapter.
            setHeight();
        }
    }


    /**
     * xUtils routes clicks on both ids here: the submit button and the retry button on the error
     * view.
     */
    @Event({R.id.handlecard_sure, R.id.item_netWrong_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.handlecard_sure:
                 handlerCard();
                break;
            case R.id.item_netWrong_sure:
                 getVipCard();
                break;
        }

    }


    /**
     * Creates a card for the typed name and phone on the selected card type. It is only reachable
     * while checks has enabled the button, which requires mCurrentCard to be non-null.
     */
    private void handlerCard() {

        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_vip&a=NewCard");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("vname", mName.getText().toString());
        params.addBodyParameter("vphone", mTel.getText().toString());
        params.addBodyParameter("vsid", mCurrentCard.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Log.e("-------", "--------办卡=" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On success the reply's content field holds the new card record, which is
                    // passed to ActivityHandleCardResult as "data" with "type" set to 0.
                    if (jsonObject.getBoolean("success")) {
                        VipsEntity vipsEntity = new Gson().fromJson(jsonObject.getString("content"), VipsEntity.class);
                        Intent i = new Intent(getActivity(), ActivityHandleCardResult.class);
                        i.putExtra("data", vipsEntity);
                        i.putExtra("type", 0);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                    } else {
                        String content = jsonObject.getString("content");
                        // Same rule as in getVipCard: these three messages mean the session has
                        // ended, so the user is sent to sign in again.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), jsonObject.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Issuing a card has no full-screen error state, so every network failure is
                // reported with a toast.
                MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Runs after each name, phone or selection change. Because the phone field is trimmed to 11
     * characters, the length test means exactly 11: "1380013800" (10 characters) keeps the button
     * disabled, and adding one more digit enables it if a name and card are also present.
     */
    private void checks() {
        if (!TextUtils.isEmpty(mName.getText().toString()) && !TextUtils.isEmpty(mTel.getText().toString()) && mCurrentCard != null && mTel.getText().toString().length() >= 11) {
            mSure.setEnabled(true);
        } else {
            mSure.setEnabled(false);
        }
    }


    /**
     * Lists the card types and marks one row as selected. The fragment keeps the selected card,
     * and the adapter keeps its row index.
     */
    public class MyListAdapter extends BaseAdapter {

        List<VipCard.CardEntity> list;
        /**
         * The index of the selected row, or -1 for none; getView compares it with each position to
         * set the check image.
         */
        private int selectIndex = -1;

        public MyListAdapter(List<VipCard.CardEntity> list) {
            this.list = list;
        }

        /**
         * Redraws all visible rows so the old row loses its mark and the new one gains it.
         */
        public void setCurrentIndex(int index) {
            selectIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public VipCard.CardEntity getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id because the entries carry no numeric key here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row and its ViewHolder when there is one, so findViewById runs
            // only once for each inflated row.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_card, null);
                holder.mDiscount = (TextView) view.findViewById(R.id.item_card_discount);
                holder.mSelected = (ImageView) view.findViewById(R.id.item_card_selected);
                holder.mViews = view.findViewById(R.id.item_card_views);
                holder.mVip = (TextView) view.findViewById(R.id.item_card_vip);
                holder.mT1 = (TextView) view.findViewById(R.id.item_card_t1);
                holder.mT2 = (TextView) view.findViewById(R.id.item_card_t2);
                holder.mMoney = (TextView) view.findViewById(R.id.item_card_money);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The card's vstyle value is parsed as an integer from 1 to 7, and each value picks a
            // gradient background, a badge background and text colours for the row.
            VipCard.CardEntity cardEntity = getItem(i);
            // 风格
            int style = Integer.parseInt(cardEntity.getVstyle());

            holder.mVip.setText(cardEntity.getVname());
            holder.mMoney.setText(cardEntity.getFstcharge());

            switch (style) {
                case 1:
                    holder.mViews.setBackgroundResource(R.drawable.shape_gradient_vip1);
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mT1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mT2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
                case 2:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mT1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mT2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mViews.setBackgroundResource(R.drawable.shape_gradient_vip2);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend2));
                    break;
                case 3:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mT1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mT2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mViews.setBackgroundResource(R.drawable.shape_gradient_vip3);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend3));
                    break;
                case 4:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mT1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mT2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mViews.setBackgroundResource(R.drawable.shape_gradient_vip4);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend4));
                    break;
                case 5:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mT1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mT2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mViews.setBackgroundResource(R.drawable.shape_gradient_vip5);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_55);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText1));
                    break;
                case 6:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mT1.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mT2.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mViews.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_6);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorCF));
                    break;
                case 7:
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend6));
                    holder.mViews.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    holder.mT1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend6));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend6));
                    holder.mT2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend6));
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_7);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend7));
                    break;
            }
            //折扣
            holder.mDiscount.setText(MyApplication.df3.format(Double.parseDouble(cardEntity.getVdiscount())));
            // Image level 1 shows the selected state and level 0 the normal state; both are set
            // every time because rows are recycled.
            if (selectIndex == i) {
                holder.mSelected.setImageLevel(1);
            } else {
                holder.mSelected.setImageLevel(0);
            }
            return view;
        }

        public class ViewHolder {
            private View mViews;
            private ImageView mSelected;
            private TextView mDiscount;
            private TextView mVip;
            private TextView mT1;
            private TextView mMoney;
            private TextView mT2;

        }
    }

    // 按所有子项高度之和设置列表高度
    public void setHeight() {
        //获取listview的adapter
        MyListAdapter listAdapter = myListAdapter;
        //固定列表高度
        int totalHeight = 0;
        // Each row is built fresh and measured with an unspecified size spec, and the heights are
        // added: three rows of 120 px give a list 360 px tall, so all rows show without the list
        // scrolling by itself.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View temp = listAdapter.getView(i, null, mListView);
            //计算子项View 的宽高
            temp.measure(0, 0);
            //计算所有子项的高度
            totalHeight = totalHeight + temp.getMeasuredHeight();
        }
        //listview的高等于所有子项高度之和
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Applying the sum as a fixed height replaces whatever height the layout declared.
        params.height =totalHeight;
        mListView.setLayoutParams(params);
    }


    /**
     * Receives the message sent 300 ms into the first load and starts the spinner only if that
     * request has not yet finished.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!isFinisth) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRoating);
            }
            // Returning false lets the Handler run its own handleMessage as well, which does
            // nothing more here.
            return false;
        }
    });
}
