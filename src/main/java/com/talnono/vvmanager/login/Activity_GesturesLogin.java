/*
 * Unlocks the app with a gesture pattern for the signed-in user, with their avatar shown above the
 * pattern view. The account's stored pattern is handed to MyView, which reports each drawn pattern
 * through turnIntent, and turnIntent compares it with the stored value again. A match opens
 * Activity_Menu. Each mismatch lowers time, and at zero the saved token and phone are cleared and
 * Activity_Login opens. The tv_news link runs the same clearing, and leaving with back takes two
 * presses within a second.
 */
package com.talnono.vvmanager.login;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.Activity_Menu;
import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.AllShreP;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.MyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 手势登录
 */
@ContentView(R.layout.activity_gestureslogin)
public class Activity_GesturesLogin extends ActivityBase {

    @ViewInject(R.id.ges_img)
    private ImageView imageView;
    @ViewInject(R.id.mViews)
    private MyView mViews;
    @ViewInject(R.id.tips)
    private TextView mTips;
    /**
     * The largest gap in milliseconds between two back presses for the second press to close the
     * screen.
     */
    public static final int BACK_PRESSED_INTERVAL = 1000;
    /**
     * Counts down the remaining attempts. It is kept in the saved state, so recreating the activity
     * does not reset it to 5.
     */
    int time = 5;
    /**
     * Time of the last back press that only showed the hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long currentBackPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        if (savedInstanceState != null)
            time = savedInstanceState.getInt("time", 5);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("time", time);
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // An icon longer than 5 characters goes to ImageLoader as an image address. A shorter one
        // is parsed as an avatar number, where 2 to 6 pick those avatars and any other number
        // gives avatar 1. An empty icon or the literal text "null" also gives avatar 1, and a
        // short non-numeric icon makes parseInt throw.
        if (!TextUtils.isEmpty(MyApplication.user.getIcon()) && !TextUtils.equals("null", MyApplication.user.getIcon())) {
            if (MyApplication.user.getIcon().length() > 5) {
                ImageLoader.getInstance().displayImage(MyApplication.user.getIcon(), imageView);
            } else {
                switch (Integer.parseInt(MyApplication.user.getIcon())) {
                    case 2:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                        break;
                    case 3:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                        break;
                    case 4:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                        break;
                    case 5:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                        break;
                    case 6:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                        break;
                    default:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                }
            }
        } else {
            imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
        }
        // MyView receives the pattern stored for the current account.
        mViews.settingPwd(AllShreP.getGesturess(context, MyApplication.user.getAccount()));
        mViews.turnActivity(new MyView.Intents() {
            @Override
            public void turnIntent(String pwd) {
                // Reads the stored pattern again and compares it with the drawn one;
                // TextUtils.equals counts two nulls as equal.
                if (TextUtils.equals(AllShreP.getGesturess(context, MyApplication.user.getAccount()), pwd)) {
                    Intent mIntent = new Intent(context, Activity_Menu.class);
                    startActivity(mIntent);
                    finish();
                } else {
                    time--;
                    // Starting from 5, the fifth wrong pattern brings time to 0. The first four
                    // wrong patterns show 4, 3, 2 and 1 through the tryTime format.
                    if (time == 0) {
                        mTips.setVisibility(View.INVISIBLE);
                        MyTost.showBigToast(context, "手势密码验证失败，请重新登录", 50, 0);
                        // Clears the saved token and phone before opening Activity_Login.
                        AllShreP.saveToken(context, "");
                        AllShreP.savePhone(context, "");
                        Intent mIntent = new Intent(context, Activity_Login.class);
                        startActivity(mIntent);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        finish();
                    } else {
                        mTips.setVisibility(View.VISIBLE);
                        mTips.setText(String.format(getResources().getString(R.string.tryTime), time));
                    }
                }
            }
        });
    }

    @Event({R.id.tv_news})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.tv_news:
                // The same sign-out path as running out of attempts, but started by the user.
                AllShreP.saveToken(context, "");
                AllShreP.savePhone(context, "");
                Intent mIntent = new Intent(context, Activity_Login.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_bottom_in,R.anim.zoomout);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A press more than a second after the last hint shows the hint again and records the
        // time; a press within that second finishes the activity. For example, presses at 0 ms and
        // 800 ms exit, while presses at 0 ms and 1500 ms show the hint twice.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            MyTost.showTypeToast(getApplicationContext(), getResources().getString(R.string.exitAgin), 1);
            return;
        } else {
            finish();
        }
    }
}
