/*
 * Binds a list of VipsEntity records into item_vips rows. Each row shows an avatar, a name built
 * from the search keyword, an amount, a subtitle and a colored badge. setList supplies the records
 * together with a display type and a keyword, and onBindViewHolder reads all three for every row.
 * The type decides whether the card balance fields or the payment and info fields are shown. Taps
 * go to an optional onItemClicks callback, which receives the entity and three of the row's views.
 */
package com.talnono.vvmanager.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.MyTextUtils;
import com.talnono.vvmanager.views.DinTextView;

import java.util.List;

import org.xutils.x;

/**
 * The avatar and the badge are reset or overwritten on every bind, so a recycled row can't keep
 * the previous member's image or virtual badge.
 */
public class AdapterManager extends RecyclerView.Adapter<AdapterManager.MyHolder> {

    /**
     * The list stays null until setList is called, and getItemCount treats null as an empty list.
     */
    List<VipsEntity> list;
    onItemClicks items;
    Context context;
    /**
     * Only the value 1 selects the balance layout; any other value, including the default 0,
     * selects the payment layout.
     */
    int type;
    boolean isSearch;
    /**
     * Stored as given and handed to MyTextUtils.putstr with each member's name, so a null or empty
     * keyword reaches that helper unchanged.
     */
    String keyword;

    /**
     * The list is not set here, so the adapter shows zero rows until setList is called; items may
     * be null because the click handler checks it.
     */
    public AdapterManager(onItemClicks items, Context context, boolean isSearch) {
        this.items = items;
        this.context = context;
        this.isSearch = isSearch;
    }

    /**
     * The adapter keeps the caller's list reference rather than a copy, and notifyDataSetChanged
     * rebinds every visible row with the new type and keyword.
     */
    public void setList(List<VipsEntity> list, int type, String word) {
        this.list = list;
        this.type = type;
        this.keyword = word;
        this.notifyDataSetChanged();
    }


    @Override
    public MyHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, while the
        // parent still supplies the layout params.
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_vips, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        final VipsEntity vipsEntity = list.get(position);
        // The old bitmap is cleared first so a recycled row shows nothing while a remote image is
        // still loading.
        holder.mImg.setImageBitmap(null);
        // Balance layout: level name, wallet balance, a fixed caption, and the icon field as the
        // avatar source.
        if (type == 1) {
            holder.mVips.setText(vipsEntity.getLevelname());
            holder.mMoney.setText(vipsEntity.getWbalance());
            holder.mTime.setText("卡上余额");
            Log.e("-------", "------icon=" + vipsEntity.getIcon());
            // Values longer than five characters are treated as an image address and passed to
            // x.image().bind with the shared MyApplication.imageOptions; shorter values are preset
            // avatar numbers.
            if (vipsEntity.getIcon().length() > 5) {
                x.image().bind(holder.mImg, vipsEntity.getIcon(), MyApplication.imageOptions);
            } else {
                if (TextUtils.isEmpty(vipsEntity.getIcon())) {
                    holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_1_72)));
                } else {
                    // Maps a short numeric code to a bundled avatar, circle-cropped by
                    // BitmapHandler; for example "3" gives profile_3_72, and any number outside 2
                    // to 6, such as "9", falls to default and gives profile_1_72.
                    switch (Integer.parseInt(vipsEntity.getIcon())) {
                        case 1:
                        default:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_1_72)));
                            break;
                        case 2:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_2_72)));
                            break;
                        case 3:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_3_72)));
                            break;
                        case 4:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_4_72)));
                            break;
                        case 5:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_5_72)));
                            break;
                        case 6:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_6_72)));
                            break;
                    }
                }

            }
        } else {
            // Payment layout: type name, payment amount and info text, with the photograph field
            // used as the avatar source under the same length and number rules as the icon.
            holder.mVips.setText(vipsEntity.getVtypename());
            holder.mMoney.setText(vipsEntity.getApayment());
            holder.mTime.setText(vipsEntity.getCinfo());
            if (vipsEntity.getPhotograph().length() > 5) {
                x.image().bind(holder.mImg, vipsEntity.getPhotograph(), MyApplication.imageOptions);
            } else {
                if (TextUtils.isEmpty(vipsEntity.getPhotograph())) {
                    holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_1_72)));
                } else {
                    switch (Integer.parseInt(vipsEntity.getPhotograph())) {
                        case 1:
                        default:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_1_72)));
                            break;
                        case 2:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_2_72)));
                            break;
                        case 3:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_3_72)));
                            break;
                        case 4:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_4_72)));
                            break;
                        case 5:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_5_72)));
                            break;
                        case 6:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_6_72)));
                            break;
                    }
                }

            }
        }
        // The name is set outside the type branches, so both layouts use the same keyword-aware
        // text.
        holder.mName.setText(MyTextUtils.putstr(keyword, vipsEntity.getVname(), context));
        // The listener captures this bind's entity and holder, so a tap reports the member that
        // the row currently shows.
        holder.mViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items != null) {
                    // Along with the entity, the listener passes the row's avatar, name and badge
                    // views to the callback.
                    items.onItems(vipsEntity, holder.mImg, holder.mName, holder.mVips);
                }
            }
        });
        // Chooses the badge background and text color from vstyle; styles 2 to 4 use white text
        // and the others use their own colors.
        switch (Integer.parseInt(vipsEntity.getVstyle())) {
            case 1:
                holder.mVips.setTextColor(ContextCompat.getColor(context, R.color.colorMenu_select));
                holder.mVips.setBackgroundResource(R.drawable.shape_vip_normal);
                break;
            case 2:
                holder.mVips.setBackgroundResource(R.drawable.shape_vip_2);
                holder.mVips.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 3:
                holder.mVips.setBackgroundResource(R.drawable.shape_vip_3);
                holder.mVips.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 4:
                holder.mVips.setBackgroundResource(R.drawable.shape_vip_4);
                holder.mVips.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 5:
                holder.mVips.setBackgroundResource(R.drawable.shape_vip_5);
                holder.mVips.setTextColor(ContextCompat.getColor(context, R.color.color46));
                break;
            case 6:
                holder.mVips.setBackgroundResource(R.drawable.shape_vip_66);
                holder.mVips.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                break;
            case 7:
                holder.mVips.setBackgroundResource(R.drawable.shape_vip_77);
                holder.mVips.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                break;
        }
        // The virtual marker view is hidden on every bind.
        holder.mIsVirtual.setVisibility(View.GONE);
        // This runs after the style switch, so for a virtual member (isvirtual "1") its fixed
        // label, shape_vip_0 background and color80 text replace the style badge.
        if (TextUtils.equals(vipsEntity.getIsvirtual(), "1")) {
            holder.mVips.setText("0号会员");
            holder.mVips.setBackgroundResource(R.drawable.shape_vip_0);
            holder.mVips.setTextColor(ContextCompat.getColor(context, R.color.color80));
        }
    }


    /**
     * Holds the row's views, looked up once when the row is created so binding doesn't search the
     * view tree again.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private TextView mName;
        private DinTextView mMoney;
        private TextView mTime;
        private TextView mVips;
        private View mViews;
        private TextView mIsVirtual;

        public MyHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.vip_img);
            mName = (TextView) itemView.findViewById(R.id.vip_name);
            mMoney = (DinTextView) itemView.findViewById(R.id.vip_money);
            mTime = (TextView) itemView.findViewById(R.id.vip_time);
            mVips = (TextView) itemView.findViewById(R.id.vip_vips);
            mViews = itemView.findViewById(R.id.vip_content);
            mIsVirtual = (TextView) itemView.findViewById(R.id.vip_isVirtual);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when setList has not been called yet.
        return list == null ? 0 : list.size();
    }

    /**
     * Called on a row tap with the tapped entity and that row's avatar, name and badge views.
     */
    public interface onItemClicks {
        void onItems(VipsEntity vipsEntity, ImageView img, TextView name, TextView vips);
    }
}
