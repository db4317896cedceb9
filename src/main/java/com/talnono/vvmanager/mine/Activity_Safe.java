/*
 * Shows the account-security screen with a switch that turns a gesture lock on or off for the
 * current account. The switch status and the stored gesture are both kept through AllShreP, keyed
 * by the account. Turning the switch on with no stored gesture opens Activity_SafeSetting for a
 * result, and onActivityResult then sets the switch from whether a gesture exists afterwards.
 */
package com.talnono.vvmanager.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.AllShreP;
import com.talnono.vvmanager.views.ActivityBase;
import com.zcw.togglebutton.MyToggleButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_safe)
public class Activity_Safe extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.safe_hiddeView)
    private View mHiddenView;
    @ViewInject(R.id.mToggle)
    private com.zcw.togglebutton.MyToggleButton mToggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("账号安全");
        // Read once here, and the toggle listener keeps using this value rather than reading it
        // again.
        final String gesturess = AllShreP.getGesturess(context, MyApplication.user.getAccount());
        mToggleButton.setOnToggleChanged(new com.zcw.togglebutton.MyToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    if (!TextUtils.isEmpty(gesturess)) {
                        mHiddenView.setVisibility(View.VISIBLE);
                        AllShreP.saveGesturesStatus(context, MyApplication.user.getAccount(), true);
                    } else {
                        // With no gesture yet, mHandler opens the settings screen 300 ms later,
                        // and the status is decided in onActivityResult.
                        mHandler.sendEmptyMessageDelayed(1, 300);
                    }
                } else {
                    AllShreP.saveGesturesStatus(context, MyApplication.user.getAccount(), false);
                    mHiddenView.setVisibility(View.GONE);
                }
            }
        });
        mToggleButton.setOnColor("#FEEA00");
        // The initial state comes from the saved status, not from whether a gesture is stored.
        if (AllShreP.getGesturessStatus(context, MyApplication.user.getAccount())) {
            mToggleButton.setToggleOn();
            mHiddenView.setVisibility(View.VISIBLE);
        } else {
            mToggleButton.setToggleOff();
            mHiddenView.setVisibility(View.INVISIBLE);
        }
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message, whatever its what value, opens the settings screen under the GESS
            // request code.
            Intent iSetting = new Intent(context, Activity_SafeSetting.class);
            startActivityForResult(iSetting, GESS);
            return false;
        }
    });

    @Event({R.id.headView_back, R.id.safe_setting})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.safe_setting:
                // Opened without a result, so returning from this screen does not change the
                // switch.
                Intent iSetting = new Intent(context, Activity_SafeSetting.class);
                startActivity(iSetting);
                break;
        }
    }

    /**
     * Request code checked in onActivityResult.
     */
    public static final int GESS = 44;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, and the switch follows only whether a gesture is now stored.
        // For example, backing out without saving one turns the switch off and saves false.
        if (requestCode == GESS) {
            if (TextUtils.isEmpty(AllShreP.getGesturess(context, MyApplication.user.getAccount()))) {
                mToggleButton.setToggleOff();
                mHiddenView.setVisibility(View.GONE);
                AllShreP.saveGesturesStatus(context, MyApplication.user.getAccount(), false);
            } else {
                mToggleButton.setToggleOn();
                mHiddenView.setVisibility(View.VISIBLE);
                AllShreP.saveGesturesStatus(context, MyApplication.user.getAccount(), true);
            }
        }
    }
}
