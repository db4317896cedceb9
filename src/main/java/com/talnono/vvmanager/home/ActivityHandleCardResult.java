/*
 * Shows a result screen after a member card is opened, renewed, entered or edited. It fills one
 * card view from the VipsEntity passed in the "data" extra. onCreate injects the annotated views,
 * then initViews branches on the "type" extra to set the title, balance, discount, service-fee and
 * tip rows. After the branches, shared steps fill in the avatar, shop name, card name, card
 * colours by vstyle and shop logo. The type is kept in a field so onBackPressed can pick which
 * broadcast to send before finishing, and the close button goes through that same back path.
 */
package com.talnono.vvmanager.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.views.ActivityBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 办卡成功
 * 续费成功
 */
@ContentView(R.layout.activity_handlercard_result)
public class ActivityHandleCardResult extends ActivityBase {

    /**
     * 1：续费成功
     * 0：办卡成功
     */
    int type;

    @ViewInject(R.id.cardResult_title)
    private TextView mTitle;
    @ViewInject(R.id.cardResult_money)
    private TextView mMoney;
    @ViewInject(R.id.cardResult_vip)
    private TextView mVip;
    @ViewInject(R.id.cardResult_business)
    private TextView mBusiness;
    @ViewInject(R.id.cardResult_businessImg)
    private ImageView mBusinessIcon;
    @ViewInject(R.id.cardResult_discount)
    private TextView mDiscount;
    @ViewInject(R.id.mImg)
    private ImageView mImg;
    @ViewInject(R.id.cardResult_name)
    private TextView mName;
    @ViewInject(R.id.cardResult_phone)
    private TextView mPhone;
    /**
     * Row holding the description tip; only a new card (type 0) with a non-empty description shows
     * it, every other path hides it.
     */
    @ViewInject(R.id.cardResult_buttonTip2View)
    private View mTip2View;
    @ViewInject(R.id.cardResult_birthday)
    private TextView mBirthday;
    /**
     * First tip line; shown for edits (type 3) and hidden again for new entries (type 2).
     */
    @ViewInject(R.id.cardResult_buttonTips1Tv)
    private TextView mTips1;
    @ViewInject(R.id.cardResult_tips2Tv)
    private TextView mTips;
    @ViewInject(R.id.cardResult_service)
    private TextView mServiceTip;
    @ViewInject(R.id.cardResult_serviceTv)
    private TextView mServiceTv;

    /**
     * Bottom button bar; the type 2 and 3 branch hides it, then type 2 shows it again, so only
     * edits end without it.
     */
    @ViewInject(R.id.buttom)
    private View mButtom;

    /**
     * t1 to t3 take the same text colour as balance, shop name and discount for each vstyle value.
     */
    @ViewInject(R.id.t1)
    private TextView t1;
    @ViewInject(R.id.t2)
    private TextView t2;
    @ViewInject(R.id.t3)
    private TextView t3;

    /**
     * Card background whose gradient drawable is chosen by vstyle.
     */
    @ViewInject(R.id.cardResult_style)
    private View mStyle;

    /**
     * Assigned from the "data" extra inside the type branches; the shared steps after those
     * branches and onBackPressed both read it.
     */
    VipsEntity vipsEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the @ViewInject fields and binds the @Event handler; initViews must run after
        // this, since the view fields are null until injection.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorTrans);
        Intent intent = getIntent();
        // A missing extra defaults to 0, the new-card case.
        type = intent.getIntExtra("type", 0);

        // Renewal: the description row is hidden whatever the entity holds.
        if (type == 1) {
            //续费
            mTip2View.setVisibility(View.GONE);
            mTitle.setText("续费成功");
            vipsEntity = (VipsEntity) intent.getSerializableExtra("data");
            mMoney.setText(vipsEntity.getWbalance());
            // vdiscount is parsed as a double and then formatted with MyApplication.df3, so it
            // must be a numeric string or parseDouble throws.
            mDiscount.setText(MyApplication.df3.format(Double.parseDouble(vipsEntity.getVdiscount())));
            // The service charge is shown with the 元 (yuan) unit appended.
            mServiceTv.setText(vipsEntity.getServicecharge() + "元");

            mName.setText(vipsEntity.getVname());
            mPhone.setText(vipsEntity.getPhone());
            // ishandled equal to 1 gives the deducted label; any other value gives the pending
            // label.
            if (1 == vipsEntity.getIshandled()){
                mServiceTip.setText("服务费(已扣)");
            }else {
                mServiceTip.setText("服务费(待扣)");
            }
            // Empty icon or the literal text "null" uses the first preset avatar; text longer than
            // five characters is treated as an image address and loaded through xUtils; shorter
            // text must parse as an int. Values 1 to 6 pick the matching _72 preset, made round by
            // BitmapHandler, and other numbers leave the image as it was. Example: "4" gives
            // profile_4_72, while "9" changes nothing.
            if (TextUtils.isEmpty(vipsEntity.getIcon()) || TextUtils.equals("null", vipsEntity.getIcon())) {
                mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_1_72)));
            } else {
                if (vipsEntity.getIcon().length() > 5) {
                    x.image().bind(mImg, vipsEntity.getIcon(), MyApplication.imageOptions);
                } else {
                    switch (Integer.parseInt(vipsEntity.getIcon())) {
                        case 1:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_1_72)));
                            break;
                        case 2:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_2_72)));
                            break;
                        case 3:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_3_72)));
                            break;
                        case 4:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_4_72)));
                            break;
                        case 5:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_5_72)));
                            break;
                        case 6:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_6_72)));
                            break;
                    }
                }
            }

        } else if (type == 0) {
            // New card: same balance, formatted discount and service-charge rows as renewal, plus
            // the optional description tip.
            mTitle.setText("办卡成功");
            vipsEntity = (VipsEntity) intent.getSerializableExtra("data");
            mMoney.setText(vipsEntity.getWbalance());
            mDiscount.setText(MyApplication.df3.format(Double.parseDouble(vipsEntity.getVdiscount())));
            mServiceTv.setText(vipsEntity.getServicecharge() + "元");
            // The description row appears only when vdescription has text, and that text becomes
            // the tip.
            if (TextUtils.isEmpty(vipsEntity.getVdescription())) {
                mTip2View.setVisibility(View.GONE);
            } else {
                mTip2View.setVisibility(View.VISIBLE);
                mTips.setText(vipsEntity.getVdescription());
            }
            mName.setText(vipsEntity.getVname());
            mPhone.setText(vipsEntity.getPhone());
            // Here ishandled 0 gives the pending label and any other value gives the deducted
            // label.
            mServiceTip.setText(vipsEntity.getIshandled()==0?"服务费(待扣)":"服务费(已扣)");
            mServiceTv.setText(vipsEntity.getServicecharge() + "元");

        } else if (type == 2 || type == 3) {
            //type==2 录入会员 type==3 修改
            vipsEntity = (VipsEntity) intent.getSerializableExtra("data");
            // Both entry and edit start with the button bar and description row hidden and the
            // first tip shown. The type 2 check below then reverses the bar and the tip, so these
            // defaults must come first.
            mButtom.setVisibility(View.GONE);
            mTip2View.setVisibility(View.GONE);
            // 录入或修改
            mTips1.setVisibility(View.VISIBLE);

            if (type == 2) {
                mTitle.setText("录入成功");
                mTips1.setVisibility(View.GONE);
                mButtom.setVisibility(View.VISIBLE);
            } else {
                mTitle.setText("修改成功");
            }
            // The birthday row is made visible only on these paths and is hidden again below when
            // the birthday is empty.
            mBirthday.setVisibility(View.VISIBLE);

            String vname = vipsEntity.getVname();
            String phone = vipsEntity.getPhone();
            String wbalance = vipsEntity.getWbalance();
            String vdiscount = vipsEntity.getVdiscount();
            String oncerefreenum = vipsEntity.getOncerefreenum();
            // refreenum is turned into a string here and parsed back to an int only when the
            // inputVip text is built.
            String refreenum = String.valueOf(vipsEntity.getRefreenum());

            mMoney.setText(wbalance);
            // Unlike types 0 and 1, the discount is shown as the raw string with no df3
            // formatting.
            mDiscount.setText(vdiscount);
            mName.setText(vname);
            mPhone.setText(phone);
            if (TextUtils.isEmpty(vipsEntity.getBirthday())) {
                mBirthday.setVisibility(View.GONE);
            } else {
                // Example: birthday "05-12" shows as 生日：05-12.
                mBirthday.setText("生日：" + vipsEntity.getBirthday());
            }

            // oncerefreenum equal to exactly "0" shows the usual service-fee label and amount. Any
            // other value, null included, replaces the label with the inputVip string formatted
            // with refreenum and hides the amount. Example: oncerefreenum "1" with refreenum 3
            // puts 3 into the inputVip template.
            if (TextUtils.equals("0", oncerefreenum)) {
                if (1 == vipsEntity.getIshandled()){
                    mServiceTip.setText("服务费(已扣)");
                }else {
                    mServiceTip.setText("服务费(待扣)");
                }
                mServiceTv.setText(vipsEntity.getServicecharge() + "元");
            } else {
                mServiceTip.setText(String.format(getResources().getString(R.string.inputVip), Integer.parseInt(refreenum)));
                mServiceTv.setVisibility(View.GONE);
            }

        }

        // Shared avatar step for every type, following the same rules as the renewal branch; for
        // type 1 it repeats that branch's work.
        if (TextUtils.isEmpty(vipsEntity.getIcon()) || TextUtils.equals("null", vipsEntity.getIcon())) {
            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_1_72)));
        } else {
            if (vipsEntity.getIcon().length() > 5) {
                x.image().bind(mImg, vipsEntity.getIcon(), MyApplication.imageOptions);
            } else {
                switch (Integer.parseInt(vipsEntity.getIcon())) {
                    case 1:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_1_72)));
                        break;
                    case 2:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_2_72)));
                        break;
                    case 3:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_3_72)));
                        break;
                    case 4:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_4_72)));
                        break;
                    case 5:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_5_72)));
                        break;
                    case 6:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_6_72)));
                        break;
                }
            }
        }
        // Shop name and card name come straight from the entity for every type.
        mBusiness.setText(vipsEntity.getEname());
        mVip.setText(vipsEntity.getVipcardname());

        // vstyle must hold an integer string or parseInt throws. Values 1 to 7 each set one text
        // colour for balance, shop, discount and t1 to t3, a colour and badge drawable for the
        // card name, and a card gradient; any other value keeps the layout's defaults. Example:
        // vstyle "2" gives white text on shape_gradient_vip2 with a white badge.
        switch (Integer.parseInt(vipsEntity.getVstyle())) {
            case 1:
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mBusiness.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mStyle.setBackgroundResource(R.drawable.shape_gradient_vip1);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                mVip.setBackgroundResource(R.drawable.shape_vip_11);
                break;
            case 2:
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mBusiness.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                mStyle.setBackgroundResource(R.drawable.shape_gradient_vip2);
                break;
            case 3:
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mBusiness.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                mStyle.setBackgroundResource(R.drawable.shape_gradient_vip3);
                break;
            case 4:
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mBusiness.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                mStyle.setBackgroundResource(R.drawable.shape_gradient_vip4);
                break;
            case 5:
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mBusiness.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mVip.setBackgroundResource(R.drawable.shape_vip_55);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mStyle.setBackgroundResource(R.drawable.shape_gradient_vip5);
                break;
            case 6:
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mBusiness.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mVip.setBackgroundResource(R.drawable.shape_vip_6);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorCF));
                mStyle.setBackgroundResource(R.drawable.shape_gradient_vip6);
                break;
            case 7:
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                mBusiness.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                mVip.setBackgroundResource(R.drawable.shape_vip_7);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                mStyle.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
        }

        // The shop logo is loaded only when one is set; otherwise mBusinessIcon keeps what the
        // layout gives it.
        if (!TextUtils.isEmpty(vipsEntity.getLogo())) {
            x.image().bind(mBusinessIcon, vipsEntity.getLogo(), MyApplication.shopLogoimageOptions);
        }

        // Runs last, so for preset indices the _140 bitmaps set here are what mImg ends with, and
        // address icons are bound once more with the same options.
        if (TextUtils.isEmpty(vipsEntity.getIcon()) || TextUtils.equals("null", vipsEntity.getIcon())) {
            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_1_140)));
        } else {
            if (vipsEntity.getIcon().length() > 5) {
                x.image().bind(mImg, vipsEntity.getIcon(), MyApplication.imageOptions);
            } else {
                switch (Integer.parseInt(vipsEntity.getIcon())) {
                    case 1:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_1_140)));
                        break;
                    case 2:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_2_140)));
                        break;
                    case 3:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_3_140)));
                        break;
                    case 4:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_4_140)));
                        break;
                    case 5:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_5_140)));
                        break;
                    case 6:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.profile_6_140)));
                        break;
                }
            }
        }
    }

    /**
     * Close broadcasts "manager" and then runs onBackPressed, so for type 2 a second "manager"
     * broadcast follows.
     */
    @Event({R.id.headView_close})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_close:
                Intent intent = new Intent("manager");
                sendBroadcast(intent);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Type 3 sends "vipDetails" carrying the changed member's vuserid; type 2 sends "manager";
        // types 0 and 1 send nothing from here.
        if (type == 3) {
            Intent intent = new Intent("vipDetails");
            intent.putExtra("vuserid", vipsEntity.getVuserid());
            sendBroadcast(intent);
        } else if (type == 2) {
            Intent intent = new Intent("manager");
            sendBroadcast(intent);
        }
        // MyApplication.clearTempAty runs before finish, and overridePendingTransition must follow
        // finish for the zoom-in and push-bottom-out exit animation to apply.
        MyApplication.clearTempAty();
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
    }
}
