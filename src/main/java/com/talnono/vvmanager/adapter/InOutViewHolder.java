/*
 * Holds the views of one income or expense row and fills them from a
 * CostRecrordEntity.RecrordEntity in update. The ischeck code of the record picks a fixed category
 * label, a sign for the amount and its color. Codes 1, 2, 3 and 8 show a plus sign with colorFF,
 * and codes 4 to 7 show a minus sign with colorDark. The time text is set for every record.
 */
package com.talnono.vvmanager.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.CostRecrordEntity;

/**
 * Public fields let an outside adapter reach the views directly, for example to control mDiver or
 * set a listener on mView, since update does not touch those two.
 */
public class InOutViewHolder extends RecyclerView.ViewHolder {
    public View mView;
    public TextView mType;
    public TextView mMoney;
    public TextView mTime;
    public View mDiver;

    public InOutViewHolder(View itemView) {
        super(itemView);

        mMoney = (TextView) itemView.findViewById(R.id.inout_money);
        mTime = (TextView) itemView.findViewById(R.id.inout_time);
        mType = (TextView) itemView.findViewById(R.id.inout_type);
        mDiver = itemView.findViewById(R.id.inout_diver);
        mView = itemView.findViewById(R.id.inout_view);
    }

    /**
     * Must be called on every bind, because the time, type and amount views are only written here.
     */
    public void update(CostRecrordEntity.RecrordEntity inout, Context conetxt) {
        mTime.setText(inout.getTime());
        // The amount text is the sign joined to apayment as given; for example ischeck "4" with
        // apayment "20.00" shows "-20.00" in colorDark, and ischeck "8" with "5" shows "+5" in
        // colorFF.
        switch (Integer.parseInt(inout.getIscheck())) {
            case 1:
                mMoney.setText("+" + inout.getApayment());
                mType.setText("经营收入");
                mMoney.setTextColor(ContextCompat.getColor(conetxt, R.color.colorFF));
                break;
            case 2:
                mType.setText("办卡收入");
                mMoney.setText("+" + inout.getApayment());
                mMoney.setTextColor(ContextCompat.getColor(conetxt, R.color.colorFF));
                break;
            case 3:
                mType.setText("续费收入");
                mMoney.setText("+" + inout.getApayment());
                mMoney.setTextColor(ContextCompat.getColor(conetxt, R.color.colorFF));
                break;
            case 4:
                mType.setText("会员收益扣取");
                mMoney.setTextColor(ContextCompat.getColor(conetxt, R.color.colorDark));
                mMoney.setText("-" + inout.getApayment());
                break;
            case 5:
                mType.setText("服务费扣取");
                mMoney.setTextColor(ContextCompat.getColor(conetxt, R.color.colorDark));
                mMoney.setText("-" + inout.getApayment());
                break;
            case 6:
                mType.setText("结算支出");
                mMoney.setTextColor(ContextCompat.getColor(conetxt, R.color.colorDark));
                mMoney.setText("-" + inout.getApayment());
                break;
            case 7:
                mType.setText("提现");
                mMoney.setTextColor(ContextCompat.getColor(conetxt, R.color.colorDark));
                mMoney.setText("-" + inout.getApayment());
                break;
            case 8:
                mType.setText("提现退回");
                mMoney.setText("+" + inout.getApayment());
                mMoney.setTextColor(ContextCompat.getColor(conetxt, R.color.colorFF));
                break;
        }
    }
}
