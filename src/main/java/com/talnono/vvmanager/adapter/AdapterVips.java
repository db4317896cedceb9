/*
 * Lists VipsEntity records in item_vips rows with a fixed avatar, the member name, the balance and
 * a badge chosen from vstyle. setList swaps in a new list and refreshes the rows, and
 * onBindViewHolder fills each row from it. A tap on a row's content view reports the entity to an
 * optional OnClickItem callback.
 */
package com.talnono.vvmanager.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipsEntity;

import java.util.List;

public class AdapterVips extends RecyclerView.Adapter<AdapterVips.MyHolder> {

    /**
     * Null until setList is called, and getItemCount counts a null list as zero rows.
     */
    List<VipsEntity> list;
    private Context context;
    OnClickItem items;

    public AdapterVips(Context context, OnClickItem items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The caller's list reference is kept, not copied, and every row is rebound.
     */
    public void setList(List<VipsEntity> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_vips, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final VipsEntity vipsEntity = list.get(position);
        // Every row gets the same bundled avatar; no image field from the entity is read.
        holder.mImg.setImageResource(R.mipmap.profile_2_72);
        holder.mName.setText(vipsEntity.getVname());
        holder.mMoney.setText(vipsEntity.getWbalance());
        // The last row's divider is hidden but still takes up space, since INVISIBLE keeps its
        // layout.
        if (position == list.size() - 1) {
            holder.mDiver.setVisibility(View.INVISIBLE);
        } else {
            holder.mDiver.setVisibility(View.VISIBLE);
        }
        // Only styles 1, 3 and 5 set the badge text and look here; for example, "5" gives the
        // shape_vip_5 background with white text.
        switch (Integer.parseInt(vipsEntity.getVstyle())) {
            case 1:
                holder.mType.setText("普通会员");
                holder.mType.setBackgroundResource(R.drawable.shape_vip_normal);
                holder.mType.setTextColor(ContextCompat.getColor(context, R.color.colorMenu_select));
                break;
            // Style 3 takes the same badge colours as style 1.
            case 3:
                holder.mType.setText("黄金会员");
                holder.mType.setBackgroundResource(R.drawable.shape_vip_normal);
                holder.mType.setTextColor(ContextCompat.getColor(context, R.color.colorMenu_select));
                break;
            case 5:
                holder.mType.setText("白银会员");
                holder.mType.setBackgroundResource(R.drawable.shape_vip_5);
                holder.mType.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
        }
        // The listener captures this bind's entity, so a tap reports the member that the row
        // currently shows.
        holder.mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items != null) {
                    items.onItems(vipsEntity);
                }
            }
        });
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private TextView mName;
        private TextView mMoney;
        private TextView mType;
        private View mDiver;
        private View mContent;

        public MyHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.vip_img);
            mName = (TextView) itemView.findViewById(R.id.vip_name);
            mMoney = (TextView) itemView.findViewById(R.id.vip_money);
            mType = (TextView) itemView.findViewById(R.id.vip_vips);
            mDiver = itemView.findViewById(R.id.vip_diver);
            mContent = itemView.findViewById(R.id.vip_content);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Receives only the entity; unlike AdapterManager's callback, it gets none of the row's views.
     */
    public interface OnClickItem {
        void onItems(VipsEntity vipsEntity);
    }
}
