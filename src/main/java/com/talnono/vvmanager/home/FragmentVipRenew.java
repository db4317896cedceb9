/*
 * Drives a screen for renewing or upgrading a member's card. The user picks a member through
 * ActivityVips, and the returned entity fills the header. A VipGather post then fetches that
 * member's block status, minimum top-up and upgradable cards, which setting() turns into the
 * renew, blocked or empty layout. The user either taps a card in the list or, if the member is not
 * blocked, types an amount; after each such change checkButton() decides whether the confirm
 * button is enabled. Confirming posts SubmitGather and opens ActivityHandleCardResult with the
 * returned entity; mVipsEntity and mCurrentCard hold the state these steps share.
 */
package com.talnono.vvmanager.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talnono.vvmanager.tools.BitmapHandler;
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

@ContentView(R.layout.fragment_viprenew)
public class FragmentVipRenew extends Fragment {
    /**
     * Request code used when starting ActivityVips; onActivityResult only handles results that
     * carry this code.
     */
    public static final int REQ_VIP = 22;
    @ViewInject(R.id.vip_img)
    private ImageView mHeadImg;
    @ViewInject(R.id.vip_name)
    private TextView mName;
    @ViewInject(R.id.vip_money)
    private TextView mWBalance;
    @ViewInject(R.id.vip_vips)
    private TextView mVips;
    @ViewInject(R.id.mImg)
    private ImageView mImg;
    /**
     * Panel shown by setting() when the member's isblock value is anything other than "0".
     */
    @ViewInject(R.id.viprenew_stopView)
    private View mVipStop; //三、被禁用界面
    /**
     * Panel shown by setting() when isblock is "0"; it holds the minimum-amount text and the
     * amount field.
     */
    @ViewInject(R.id.viprenew_renew)
    private View mVipRenew; //二、续费界面
    @ViewInject(R.id.viprenew_sure)
    private TextView mSure;
    /**
     * Payment area; setting() hides it, along with the confirm button, only when the member is
     * blocked and has no cards.
     */
    @ViewInject(R.id.vipRenew_pays)
    private View mPays;
    /**
     * Free amount entry; its text counts only when no card is selected, both for enabling the
     * button and as the submitted rechargemin.
     */
    @ViewInject(R.id.vipRenew_et)
    private EditText mEt;
    @ViewInject(R.id.vipRenew_upGrade)
    private View mUpGrade;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.vipRenew_minMoney)
    private TextView mMinMoney;
    /**
     * Header shown once a member has been chosen; onActivityResult swaps it in for mNew.
     */
    @ViewInject(R.id.viprenew_user)
    private View mUser;  //有用户
    @ViewInject(R.id.viprenew_new)
    private View mNew; //没有用户
    /**
     * Shows the "no upgradable card" message only when the card list is empty.
     */
    @ViewInject(R.id.vipRenew_upGradeTip)
    private TextView mUpTips;
    /**
     * mEmp and mEmps are toggled together as the empty-state views for the card list.
     */
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.emps)
    private View mEmps;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;
    /**
     * One loading dialog shared by both requests: each request starts it, and its onFinished stops
     * it.
     */
    MyDialog_Loading load;
    private MyListAdapter myListAdapter;
    /**
     * Member currently on screen. onActivityResult first sets it to the picker's entity, and
     * getCardStatus then replaces it with the server's entity; checkButton and handlerCard read
     * it.
     */
    VipsEntity mVipsEntity = null;
    /**
     * Holds the entity exactly as the picker returned it; nothing in this class reads it back.
     */
    VipsEntity extra = null;
    /**
     * Card tapped in the list, or null when none is selected; null means the submission uses the
     * typed amount and the member's own vsid.
     */
    private VipCard.CardEntity mCurrentCard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the @ContentView layout and fills the injected fields; they are ready only
        // after this returns, which is why initViews runs from onActivityCreated.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every injected view is already non-null here.
        initViews();
    }

    private void initViews() {
        // The true flag is passed to MyDialog_Loading's constructor; its meaning lies in that
        // class.
        load = new MyDialog_Loading(getActivity(), true);
        
        mSure.setText("确认续费");
        // Starts disabled because no member or card has been chosen yet; checkButton and the text
        // watcher enable it later.
        mSure.setEnabled(false);
        
        mEmpTv.setText("没有可办会员卡哦~");
        mEmpImg.setImageResource(R.mipmap.empty_2);
        
        // Default circular avatar shown in the top area until a member is picked.
        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Re-evaluated on every keystroke. Clearing the field leaves the button enabled only
            // if a card is selected; for non-empty text, checkButton applies the block-status
            // rules.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mSure.setEnabled(mCurrentCard != null);
                } else {
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's list is the current member's cards, so the position maps directly
                // to the tapped card.
                VipCard.CardEntity item = myListAdapter.getItem(position);
                //当前不为空的时候，判断点击的位置是否是当前的位置。如果是，就取消当前点击项
                if (item == mCurrentCard) {
                    mCurrentCard = null;
                    myListAdapter.setCurrentIndex(-1);
                } else {
                    mCurrentCard = item;
                    myListAdapter.setCurrentIndex(position);
                }
                // The selection changed, so the button state must be recomputed.
                checkButton();
            }
        });
    }

    //检测确认续费按钮状态
    private void checkButton() {
        // Reads mVipsEntity, so this depends on a member having been loaded through
        // onActivityResult or getCardStatus.
        if (TextUtils.equals("0", mVipsEntity.getIsblock())) {
            if (mCurrentCard != null) {
                mSure.setEnabled(true);
            } else {
                if (TextUtils.isEmpty(mEt.getText().toString())) {
                    mSure.setEnabled(false);
                } else {
                    mSure.setEnabled(true);
                }

            }
        } else {
            if (mCurrentCard != null) {
                mSure.setEnabled(true);
            } else {
                mSure.setEnabled(false);
            }
        }
    }

    /**
     * Both member views open the same picker; viprenew_sure submits.
     */
    @Event(value = {R.id.viprenew_new, R.id.viprenew_user, R.id.viprenew_sure})
    private void onClickMethod(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.viprenew_new: //没有选择用户的时候，点击选择用户
                intent = new Intent(getActivity(), ActivityVips.class);
                // type 1 is passed to ActivityVips; the picked member comes back in
                // onActivityResult under the "data" extra.
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQ_VIP);
                break;
            case R.id.viprenew_user: //已经选择用户的时候，点击选择用户
                Intent iOther = new Intent(getActivity(), ActivityVips.class);
                iOther.putExtra("type", 1);
                startActivityForResult(iOther, REQ_VIP);
                break;
            case R.id.viprenew_sure: //点击确认续费
                handlerCard();
                break;
        }
    }

    /*提交续费*/
    private void handlerCard() {
        // Shown before the post; onFinished hides it again after success, error or cancellation.
        load.startLoading(true);
        RequestParams params = new RequestParams("https://shop.example/api.php?op=shop_vip&a=SubmitGather");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("vuserid", mVipsEntity.getVuserid());
        if (mCurrentCard != null) {
            params.addBodyParameter("cardid", mCurrentCard.getCardid());
            params.addBodyParameter("rechargemin", mCurrentCard.getRechargemin());
        } else {
            params.addBodyParameter("cardid", mVipsEntity.getVsid());
            // The raw text is sent as typed; the only check made here is the emptiness check in
            // checkButton.
            params.addBodyParameter("rechargemin", mEt.getText().toString());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // A true success flag means "content" holds a JSON member entity, which is
                    // passed to the result screen.
                    if (object.getBoolean("success")) {
                        VipsEntity vipsEntity = new Gson().fromJson(object.getString("content"), VipsEntity.class);
                        Intent iResult = new Intent(getActivity(), ActivityHandleCardResult.class);
                        // type 1 and the parsed entity go to ActivityHandleCardResult, which opens
                        // with a slide-in-from-bottom animation.
                        iResult.putExtra("type", 1);
                        iResult.putExtra("data", vipsEntity);
                        startActivity(iResult);
                        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                    } else {
                        String content = object.getString("content");
                        // When content equals any of three string resources (noExistToken, lock,
                        // userNoExist), the session is treated as ended: a dialog appears, and
                        // confirming it calls MyApplication.exit. Any other content is shown as a
                        // toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the user gets no message; the loader
                    // is still closed by onFinished.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Skips the toast once the fragment has been detached, since getResources() needs
                // an attached fragment.
                if (!isAdded()) return;
                MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_VIP:
                if (data != null) {
                    // The picker returns a serializable VipsEntity under "data"; a missing extra
                    // would leave mVipsEntity null before the getters below are called.
                    extra = (VipsEntity) data.getSerializableExtra("data");
                    mVipsEntity = extra;
                    mNew.setVisibility(View.GONE);
                    mUser.setVisibility(View.VISIBLE);
                    mName.setText(mVipsEntity.getVname());
                    mWBalance.setText(mVipsEntity.getWbalance());
                    mVips.setText(mVipsEntity.getLevelname());
                    // An icon longer than 10 characters is loaded as a remote image through
                    // xUtils; shorter values are parsed as built-in avatar numbers 1 to 6.
                    if (mVipsEntity.getIcon().length() > 10) {
                        x.image().bind(mHeadImg, mVipsEntity.getIcon(), MyApplication.imageOptions);
                    } else {
                        // Numbers outside 1 to 6 match no case and keep the previous avatar;
                        // Integer.parseInt throws NumberFormatException on non-numeric text.
                        switch (Integer.parseInt(mVipsEntity.getIcon())) {
                            case 1:
                                mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                                break;
                            case 2:
                                mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_72)));
                                break;
                            case 3:
                                mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_72)));
                                break;
                            case 4:
                                mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_72)));
                                break;
                            case 5:
                                mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_72)));
                                break;
                            case 6:
                                mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_72)));
                                break;
                        }
                    }
                    // vstyle 1 to 7 picks the level badge's background and text colour; any other
                    // number keeps the badge's current look.
                    switch (Integer.parseInt(mVipsEntity.getVstyle())) {
                        case 1:
                            mVips.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText2));
                            mVips.setBackgroundResource(R.drawable.shape_gradient_vip1);
                            break;
                        case 2:
                            mVips.setBackgroundResource(R.drawable.shape_vip_2);
                            mVips.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                            break;
                        case 3:
                            mVips.setBackgroundResource(R.drawable.shape_vip_3);
                            mVips.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                            break;
                        case 4:
                            mVips.setBackgroundResource(R.drawable.shape_vip_4);
                            mVips.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                            break;
                        case 5:
                            mVips.setBackgroundResource(R.drawable.shape_vip_5);
                            mVips.setTextColor(ContextCompat.getColor(getActivity(), R.color.color46));
                            break;
                        case 6:
                            mVips.setBackgroundResource(R.drawable.shape_vip_66);
                            mVips.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                            break;
                        case 7:
                            mVips.setBackgroundResource(R.drawable.shape_vip_77);
                            mVips.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                            break;
                    }
                    // The previous member's card selection is cleared before that member's cards
                    // are fetched again.
                    mCurrentCard = null;
                    // Passes the member's id, which is sent as vuserid; the response replaces
                    // mVipsEntity.
                    getCardStatus(mVipsEntity.getId());
                }
                break;
        }
    }

    /**
     * Fetches the block status, minimum top-up and upgradable cards for one member, then hands the
     * parsed entity to setting(). Its error handling is the same as in handlerCard.
     */
    private void getCardStatus(String id) {
        load.startLoading(true);
        RequestParams params = new RequestParams("https://shop.example/api.php?op=shop_vip&a=VipGather");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("vuserid", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // From this point on, handlerCard and checkButton read the server's
                        // entity, not the picker's.
                        mVipsEntity = new Gson().fromJson(object.getString("content"), VipsEntity.class);
                        setting(mVipsEntity);
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                load.stopLoading();
            }
        });
    }

    /**
     * Starts from a common baseline (both status panels hidden; upgrade area, payments and button
     * shown), then applies one of four cases: not blocked with or without cards, and blocked with
     * or without cards. It finishes with checkButton so the button matches the new state.
     */
    private void setting(VipsEntity vipsEntity) {
        mVipRenew.setVisibility(View.GONE);
        mVipStop.setVisibility(View.GONE);
        mUpGrade.setVisibility(View.VISIBLE);
        mPays.setVisibility(View.VISIBLE);
        mSure.setVisibility(View.VISIBLE);
        if (TextUtils.equals("0", vipsEntity.getIsblock())) {  //二、续费界面
            mVipRenew.setVisibility(View.VISIBLE);
            // Worked case: a rechargemin of "0.00" parses to 0.0 and shows the any-amount text,
            // while "50" shows "50起充". parseDouble throws on a null or non-numeric value.
            if (Double.parseDouble(vipsEntity.getRechargemin()) == 0.00) {
                mMinMoney.setText("可续费任意金额");
            } else
                mMinMoney.setText(vipsEntity.getRechargemin() + "起充");
            mSure.setText("确认续费");
            if (vipsEntity.getCards() != null && vipsEntity.getCards().size() != 0) {
                mEmp.setVisibility(View.GONE);
                mEmps.setVisibility(View.GONE);
                mUpGrade.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                // A fresh adapter starts with selectIndex -1, which matches mCurrentCard being
                // cleared in onActivityResult.
                myListAdapter = new MyListAdapter(vipsEntity.getCards());
                mListView.setAdapter(myListAdapter);
                // Must run after setAdapter, because setHeight measures the rows through
                // myListAdapter.
                setHeight();
                mUpTips.setVisibility(View.GONE);
            } else {
                mEmp.setVisibility(View.VISIBLE);
                mEmps.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mUpTips.setText("暂无可升级会员卡");
                mUpTips.setVisibility(View.VISIBLE);
            }
        } else {
            mVipRenew.setVisibility(View.GONE);
            mVipStop.setVisibility(View.VISIBLE);
            if (vipsEntity.getCards() != null && vipsEntity.getCards().size() != 0) {
                mEmps.setVisibility(View.GONE);
                mEmp.setVisibility(View.GONE);
                mUpGrade.setVisibility(View.VISIBLE);
                myListAdapter = new MyListAdapter(vipsEntity.getCards());
                mListView.setAdapter(myListAdapter);
                setHeight();
                mListView.setVisibility(View.VISIBLE);
                mUpTips.setVisibility(View.GONE);
                mSure.setText("确认续费");
            } else {
                mEmps.setVisibility(View.VISIBLE);
                mEmp.setVisibility(View.VISIBLE);
                // A blocked member with no cards has nothing to pay for, so the upgrade area,
                // payment area and confirm button are all hidden.
                mUpGrade.setVisibility(View.GONE);
                mUpTips.setVisibility(View.VISIBLE);
                mUpTips.setText("暂无可升级会员卡");
                mPays.setVisibility(View.GONE);
                mSure.setVisibility(View.GONE);
            }
        }
        // Runs in all four cases, since the block status decides whether typed text alone can
        // enable the button.
        checkButton();
    }

    /**
     * Gives the list a fixed height equal to the sum of its rows' measured heights, so every row
     * is laid out at once. Example: three rows measuring 120, 120 and 140 px give a height of 380
     * px.
     */
    public void setHeight() {
        int totalHeight = 0;
        for (int i = 0, len = myListAdapter.getCount(); i < len; i++) {
            View temp = myListAdapter.getView(i, null, mListView);
            // measure(0, 0) passes an UNSPECIFIED spec with size 0 in both directions, so each row
            // reports its natural height.
            temp.measure(0, 0);
            totalHeight += temp.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mListView
                .getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        mListView.setLayoutParams(params);
    }

    /**
     * Shows the member's upgradable cards and tracks a single selected position that drives the
     * check indicator.
     */
    public class MyListAdapter extends BaseAdapter {
        List<VipCard.CardEntity> list;
        /**
         * -1 means no row is selected; the item-click listener sets this in step with
         * mCurrentCard.
         */
        private int selectIndex = -1;

        public MyListAdapter(List<VipCard.CardEntity> list) {
            this.list = list;
        }

        public void setCurrentIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            // Redraws the rows so the indicator moves to the new position.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, which makes setHeight produce a height of 0.
            return list == null ? 0 : list.size();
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
         * Reuses convertView through a ViewHolder tag, then re-applies the style colours, name,
         * first charge, discount and selection level to each row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null root, so the row's root layout parameters are not applied
                // at inflation.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_card, null);
                holder.mDiscount = (TextView) convertView.findViewById(R.id.item_card_discount);
                holder.mSelected = (ImageView) convertView.findViewById(R.id.item_card_selected);
                holder.mViews = convertView.findViewById(R.id.item_card_views);
                holder.mVip = (TextView) convertView.findViewById(R.id.item_card_vip);
                holder.mT1 = (TextView) convertView.findViewById(R.id.item_card_t1);
                holder.mT2 = (TextView) convertView.findViewById(R.id.item_card_t2);
                holder.mMoney = (TextView) convertView.findViewById(R.id.item_card_money);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            VipCard.CardEntity cardEntity = getItem(position);
            // vstyle 1 to 7 chooses the card's gradient background and text colours; it must be
            // numeric, because Integer.parseInt throws otherwise.
            int style = Integer.parseInt(cardEntity.getVstyle());
            holder.mMoney.setText(cardEntity.getFstcharge());
            holder.mVip.setText(cardEntity.getVname());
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
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mT1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mT2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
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
            // The vdiscount string is parsed and formatted with the shared MyApplication.df3
            // format.
            holder.mDiscount.setText(MyApplication.df3.format(Double.parseDouble(cardEntity.getVdiscount())));
            // Image level 1 marks the selected row and level 0 every other row; the drawable set
            // on item_card_selected decides how each level looks.
            if (selectIndex == position) {
                holder.mSelected.setImageLevel(1);
            } else {
                holder.mSelected.setImageLevel(0);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            private TextView mDiscount, mVip, mT1, mT2, mMoney;
            private ImageView mSelected;
            private View mViews;
        }
    }
}
