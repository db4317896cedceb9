/*
 * Holds a trade-record section header and shows the entity's month in its single text view; update
 * must be called on each bind because the view is reused.
 */
package com.talnono.vvmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.TradeRecordEntity;

public class TradeRecordViewHolderTitle extends RecyclerView.ViewHolder {
    public TextView mTitle;
    public TradeRecordViewHolderTitle(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.item_title_tv);
    }
    public void update(TradeRecordEntity entity){
        mTitle.setText(entity.getMonth());
    }
}
