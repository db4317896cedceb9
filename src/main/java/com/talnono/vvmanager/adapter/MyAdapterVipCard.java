/*
 * Binds a list of VIP card entries to RecyclerView rows. setList swaps in the data, and each bind
 * styles the card by its vstyle tier and fills in the formatted amounts. The isStop flag, fixed at
 * construction, turns every row grey, shows the stop badge and hides the stop entry. Outside stop
 * mode, only the last row shows an entry that opens Activity_CardStop. Card taps are passed to the
 * OnItemClick callback with the tapped entity.
 */
package com.talnono.vvmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipCard;
import com.talnono.vvmanager.home.card.Activity_CardStop;
import com.talnono.vvmanager.views.DinTextView;

import java.util.List;

public class MyAdapterVipCard extends RecyclerView.Adapter<MyAdapterVipCard.Myholder> {
    private Context context;
    /**
     * May be null; the card click handler checks it before calling, so a null callback makes taps
     * do nothing.
     */
    OnItemClick itemClick;
    /**
     * Stays null until setList is called; getItemCount treats that as zero rows.
     */
    List<VipCard.CardEntity> list;
    /**
     * Read on every bind, and cannot change after construction, so one adapter shows either only
     * active cards or only stopped ones.
     */
    boolean isStop;

    public MyAdapterVipCard(Context context, OnItemClick itemClick, boolean isStop) {
        this.context = context;
        this.itemClick = itemClick;
        this.isStop = isStop;
    }

    /**
     * Keeps the caller's list reference itself, then rebinds every row; later edits to that list
     * appear only after another notify.
     */
    public void setList(List<VipCard.CardEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params while leaving
        // attachment to the RecyclerView.
        return new Myholder(LayoutInflater.from(context).inflate(R.layout.item_vipcard, parent, false));
    }

    @Override
    public void onBindViewHolder(Myholder holder, int position) {
        // Final because the anonymous click listener below captures it.
        final VipCard.CardEntity cardEntity = list.get(position);
        // Integer.parseInt throws NumberFormatException on a null or non-numeric vstyle. A value
        // outside 1 to 7 matches no case, so a recycled holder keeps the colors and backgrounds of
        // the row it last showed.
        int vstyle=Integer.parseInt(cardEntity.getVstyle());
        switch (vstyle){
            // Tier 1 is the only tier that gives the name label the vip7 gradient background and
            // colorend text. Tiers 2 to 4 all use white text and the white name shape.
            case 1:
                holder.mNum.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.mProfit.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.mCharge.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.mDiscount.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.t1.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.t2.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.t3.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.t4.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.t5.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.t6.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.t7.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.t8.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                holder.mName.setBackgroundResource(R.drawable.shape_gradient_vip7);
                holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                break;
            case 2:
                holder.mNum.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mProfit.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mCharge.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mDiscount.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t1.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t2.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t3.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t4.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t5.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t6.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t7.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t8.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                holder.mName.setBackgroundResource(R.drawable.shape_vip_white);
                holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                break;
            case 3:
                holder.mNum.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mProfit.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mCharge.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mDiscount.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t1.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t2.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t3.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t4.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t5.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t6.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t7.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t8.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                holder.mName.setBackgroundResource(R.drawable.shape_vip_white);
                holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                break;
            case 4:
                holder.mNum.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mProfit.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mCharge.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mDiscount.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t1.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t2.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t3.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t4.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t5.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t6.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t7.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t8.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                holder.mName.setBackgroundResource(R.drawable.shape_vip_white);
                holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                break;
            // Tiers 5 to 7 each use their own text tone, with a matching name background and card
            // gradient.
            case 5:
                holder.mNum.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.mProfit.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.mCharge.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.mDiscount.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.t1.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.t2.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.t3.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.t4.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.t5.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.t6.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.t7.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.t8.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                holder.mName.setBackgroundResource(R.drawable.shape_vip_55);
                holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 6:
                holder.mNum.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.mProfit.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.mCharge.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.mDiscount.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.t1.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.t2.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.t3.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.t4.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.t5.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.t6.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.t7.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.t8.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                holder.mName.setBackgroundResource(R.drawable.shape_vip_6);
                holder.mName.setTextColor(ContextCompat.getColor(context,R.color.colorCF));
                holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                break;
            case 7:
                holder.mNum.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.mProfit.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.mCharge.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.mDiscount.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.t1.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.t2.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.t3.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.t4.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.t5.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.t6.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.t7.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.t8.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                holder.mName.setBackgroundResource(R.drawable.shape_vip_7);
                holder.mName.setTextColor(ContextCompat.getColor(context,R.color.colorend7));
                holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
        }
        // The amount strings are parsed as doubles before df3 formats them, so an empty or
        // non-numeric value throws here.
        holder.mMoney.setText(MyApplication.df3.format(Double.parseDouble(cardEntity.getFstcharge())));
        holder.mDiscount.setText(MyApplication.df3.format(Double.parseDouble(cardEntity.getVdiscount())));
        // Visibility is set in both branches because a recycled holder may still be hidden from an
        // earlier row with no profit.
        if (TextUtils.isEmpty(cardEntity.getVprofit())){
            holder.mProfit.setVisibility(View.GONE);
        }else{
            holder.mProfit.setVisibility(View.VISIBLE);
            holder.mProfit.setText(MyApplication.df3.format(Double.parseDouble(cardEntity.getVprofit())));
        }
        holder.mName.setText(cardEntity.getVname());
        // In stop mode Rechargemin is neither parsed nor shown, so an empty value there cannot
        // throw.
        if (!isStop){
            holder.mCharge.setText(MyApplication.df3.format(Double.parseDouble(cardEntity.getRechargemin())));
        }
        holder.mNum.setText(cardEntity.getVnum());
        // A new listener replaces the old one on each bind, so a tap always reports the entity now
        // bound to this holder.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onItemsClicks(cardEntity);
                }
            }
        });

        // Runs after the tier switch so that these grey colors and stop backgrounds override the
        // tier styling. The card number is copied into the stop badge, and the description and
        // mNow views are hidden.
        if (isStop) {
            holder.mDescribe.setVisibility(View.GONE);
           holder.mNum.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.mProfit.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.mCharge.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.mDiscount.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.t1.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.t2.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.t3.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.t4.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.t5.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.t6.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.t7.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.t8.setTextColor(ContextCompat.getColor(context,R.color.colorA6));
            holder.mName.setBackgroundResource(R.drawable.shape_vip_stop);
            holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_stop);
            holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorEa));
            holder.mHadStop.setVisibility(View.VISIBLE);
            holder.mHadStopTv.setText(cardEntity.getVnum());
            holder.mNow.setVisibility(View.GONE);
        } else {
            // An empty description hides the view; otherwise the text is set and the view shown
            // again in case recycling had hidden it.
            if (TextUtils.isEmpty(cardEntity.getVdescription())) {
                holder.mDescribe.setVisibility(View.GONE);
            } else {
                holder.mDescribe.setText(cardEntity.getVdescription());
                holder.mDescribe.setVisibility(View.VISIBLE);
            }
        }
        if (isStop) {
            holder.mStopView.setVisibility(View.GONE);
        } else {
            // Only the final row shows the stop entry; for example, with 3 cards only position 2
            // gets it. Every other row is set to GONE explicitly because holders are reused.
            if (position == getItemCount() - 1) {
                holder.mStopView.setVisibility(View.VISIBLE);
            } else {
                holder.mStopView.setVisibility(View.GONE);
            }
        }
        // Attached even while the view is hidden; it starts Activity_CardStop from the adapter's
        // context.
        holder.mStopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iStop = new Intent(context, Activity_CardStop.class);
                context.startActivity(iStop);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up every row view once per holder. Labels t1 to t8 are only recolored alongside the
     * values, never given new text.
     */
    public class Myholder extends RecyclerView.ViewHolder {
        private View mCardView;
        private DinTextView mMoney;
        private DinTextView mDiscount;
        private TextView mName;
        private DinTextView mProfit;
        private DinTextView  mCharge;
        private DinTextView  mNum;
        private TextView  mDescribe;
        private View mStopView;
        private TextView t1,
        t2,
        t3,
        t4,
        t5,
        t6,
        t7,
        t8;
        private View mHadStop;
        private TextView mHadStopTv;
        private View mNow;

        public Myholder(View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.item_vipCardView);
            mMoney = (DinTextView)  itemView.findViewById(R.id.item_vipCardMoney);
            mDiscount = (DinTextView)  itemView.findViewById(R.id.item_vipCardDiscount);
            mName = (TextView) itemView.findViewById(R.id.item_vipCardName);
            mProfit = (DinTextView)  itemView.findViewById(R.id.item_vipCard_profit);
            mCharge = (DinTextView)  itemView.findViewById(R.id.item_vipCard_charge);
            mNum = (DinTextView)  itemView.findViewById(R.id.item_vipCard_num);
            mDescribe = (TextView) itemView.findViewById(R.id.item_vipCard_describe);
            mStopView = itemView.findViewById(R.id.card_stopView);
            t1 = (TextView) itemView.findViewById(R.id.item_vipCard_t1);
            t2 = (TextView) itemView.findViewById(R.id.item_vipCard_t2);
            t3 = (TextView) itemView.findViewById(R.id.item_vipCard_t3);
            t4 = (TextView) itemView.findViewById(R.id.item_vipCard_t4);
            t5 = (TextView) itemView.findViewById(R.id.item_vipCard_t5);
            t6 = (TextView) itemView.findViewById(R.id.item_vipCard_t6);
            t7 = (TextView) itemView.findViewById(R.id.item_vipCard_t7);
            t8 = (TextView) itemView.findViewById(R.id.item_vipCard_t8);
            mHadStop = itemView.findViewById(R.id.item_vipCard_stop);
            mHadStopTv = (TextView) itemView.findViewById(R.id.item_vipCard_stopNum);

            mNow = itemView.findViewById(R.id.item_vipCard_now);
        }
    }


    /**
     * Implemented by the screen that owns the adapter; it receives the entity of the tapped card.
     */
    public interface OnItemClick {
        void onItemsClicks(VipCard.CardEntity cardEntity);
    }

}
