/*
 * Shows the result screen of a withdrawal, with the amount from the launching intent's "data"
 * extra and a confirm button. The activity joins MyApplication's group of temporary activities on
 * creation and leaves it on destroy. The button clears that group and closes this screen.
 */
package com.talnono.vvmanager.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.views.ActivityBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_withdrawresult)
public class Activity_WithDrawResult extends ActivityBase {



    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.money)
    private TextView mMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initViews, because mSure and mMoney stay null until xUtils
        // fills them from the layout.
        x.view().inject(this);
        MyApplication.addTempAty(this);

        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);

        mSure.setText("完成");
        // The amount arrives already formatted as a string and is shown unchanged.
        String money = getIntent().getStringExtra("data");
        mMoney.setText(money);
    }

    @Event({R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {

            case R.id.item_buttom_sure:
                // The group of temporary activities is cleared first, then this one finishes. The
                // exit animation is set after finish so that it applies to this closing
                // transition.
                MyApplication.clearTempAty();
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Leaving the group before the base teardown means a later clearTempAty call will not
        // reach this destroyed activity.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }


}
