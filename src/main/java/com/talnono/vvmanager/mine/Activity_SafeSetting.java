/*
 * Runs a two-step gesture password setup: the first pattern drawn on myView is held in pwds, and a
 * second drawing must match it before it is saved for the current user's account. The field two
 * tracks which step is active, mSView is given the held pattern, and mTips shows the prompt for
 * each step. When the screen is opened with the registration type, a successful save also opens
 * the main menu and clears the temporary activity stack before this screen closes.
 */
package com.talnono.vvmanager.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talnono.vvmanager.Activity_Menu;
import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.AllShreP;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.GesturesSView;
import com.talnono.vvmanager.views.MyView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 手势密码设置
 */
@ContentView(R.layout.activity_safesetting)
public class Activity_SafeSetting extends ActivityBase {
    @ViewInject(R.id.safeSetting_tip)
    private TextView mTips;
    @ViewInject(R.id.safeSetting_sView)
    private GesturesSView mSView;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mMyView)
    private MyView myView;
    private Animation mTranlate;
    /**
     * Read from the launching Intent and 0 when the extra is missing; only the registration value
     * changes the first prompt and the navigation after saving.
     */
    int type ;
    /**
     * False while waiting for the first pattern, true while waiting for the confirmation drawing.
     */
    boolean two = false;
    private String pwds;
    /**
     * Created on the main thread, so the callback runs there; it clears myView when the delayed
     * message posted after a confirmation drawing arrives. Returning false lets the Handler go on
     * with its own handleMessage.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            myView.reset();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        x.view().inject(this);
        initViewsd();
    }

    private void initViewsd() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // Registered as a temporary activity so the registration flow can close it together with
        // the others; onDestroy removes it again.
        MyApplication.addTempAty(this);
        mTitle.setText("设置手势密码");
        type = getIntent().getIntExtra("type",0);
        mTranlate = AnimationUtils.loadAnimation(context, R.anim.translate_text);
        if(type == MyApplication.SETTING_REGISTERFETURES) mTips.setText("绘制解锁图案");
        myView.turnActivity(new MyView.Intents() {
            @Override
            public void turnIntent(String st) {
                // First drawing: keep it, clear the board and switch to the confirmation step.
                if (!two) {
                    pwds = st;
                    myView.reset();
                    two = true;
                    myView.settingPwd(st);
                    mSView.setChecked(st);
                    mTips.setTextColor(ContextCompat.getColor(context, R.color.colorMenu_select));
                    mTips.setText("请再次绘制解锁图案");
                } else {
                    // Posted before the comparison, so the board is cleared 200 ms later whether
                    // or not the patterns match, leaving the drawing visible until then.
                    mHandler.sendEmptyMessageDelayed(1, 200);
                    if (TextUtils.equals(st, pwds)) {
                        // Stored under the current user's account; pwds equals st here, since the
                        // comparison has just matched.
                        AllShreP.saveGestures(context, MyApplication.user.getAccount(), pwds);
                        MyTost.showBigToast(context, "设置成功", 50, 1);
                        if(type == MyApplication.SETTING_REGISTERFETURES ){
                            Intent i = new Intent(context, Activity_Menu.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            MyApplication.clearTempAty();
                        }
                        // Closes this screen in both cases; for registration the menu activity has
                        // already been started above.
                        onBackPressed();
                        mSView.setChecked(pwds);
                    } else {
                        mTips.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                        mTips.startAnimation(mTranlate);
                        mTips.setText("与上次输入不一致，请重新设置");
                        // A mismatch restarts from the first step: the held pattern is dropped and
                        // mSView is given an empty string.
                        two = false;
                        pwds = "";
                        mSView.setChecked( pwds);
                    }
                }
            }
        });
    }

    @Event(R.id.headView_back)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
