/*
 * Holds the views of one trade-record row. update fills in the amount, time and description, and
 * shows the button only when the record's check flag is not "1". It then sets an avatar on a
 * caller-supplied image view. A long icon string is loaded through the xUtils image loader, a
 * short numeric one picks one of six built-in profile images cropped to a circle, and an empty one
 * falls back to the first profile image.
 */
package com.talnono.vvmanager.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.CostRecrordEntity;
import com.talnono.vvmanager.tools.BitmapHandler;

import org.xutils.x;

public class TradeRecordViewHolderContent extends RecyclerView.ViewHolder {
    public View view;
    public TextView mType;
    public  Button mButton;
    public TextView mMoney;
    public TextView mTime;
    public ImageView mImg;
    public View mDiver;
    public TradeRecordViewHolderContent(View itemView) {
        super(itemView);
        mImg=(ImageView)itemView.findViewById(R.id.traderecord_img);
        mMoney = (TextView) itemView.findViewById(R.id.traderecord_money);
        mTime= (TextView) itemView.findViewById(R.id.traderecord_time);
        mType=(TextView) itemView.findViewById(R.id.traderecord_type);
        mButton=(Button) itemView.findViewById(R.id.traderecord_button);
        view=itemView.findViewById(R.id.traderecord_view);
        mDiver = itemView.findViewById(R.id.item_tradeRecord_diver);

    }
    /**
     * The avatar goes into the img argument, not mImg, so the caller chooses the target view, and
     * context supplies the resources for the built-in avatars.
     */
    public void update(CostRecrordEntity.RecrordEntity record,ImageView img,Context context){
        mMoney.setText(record.getApayment());
        mTime.setText(record.getTime());
        mType.setText(record.getInfo());
        // TextUtils.equals accepts null, so a record with no check flag shows the button.
        if (TextUtils.equals(record.getIscheck(),"1")){
            mButton.setVisibility(View.GONE);
        }else{
            mButton.setVisibility(View.VISIBLE);
        }

        String Icon=record.getIcon();
        // Strings longer than 10 characters are treated as an image address for the loader.
        // Shorter non-empty ones must be numeric: "3" selects profile_3_72, a non-numeric string
        // throws NumberFormatException, and numbers outside 1 to 6 leave img unchanged.
        if (!TextUtils.isEmpty(Icon) && Icon.length() > 10) {
            x.image().bind(img, Icon, MyApplication.imageOptions);
        } else if (!TextUtils.isEmpty(Icon) && Icon != null) {
            switch (Integer.parseInt(Icon)) {
                case 1:
                    img.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_1_72)));
                    break;
                case 2:
                    img.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_2_72)));
                    break;
                case 3:
                    img.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_3_72)));
                    break;
                case 4:
                    img.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_4_72)));
                    break;
                case 5:
                    img.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_5_72)));
                    break;
                case 6:
                    img.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_6_72)));
                    break;
            }
        } else {
            // An empty or null icon shows profile image 1 as a circle, so the row never keeps a
            // recycled row's avatar.
            img.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.profile_1_72)));
        }

    }
}
