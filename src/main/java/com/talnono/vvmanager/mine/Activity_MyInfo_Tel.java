/*
 * Shows the signed-in account as a phone number in 3-4-4 groups and opens Activity_MyInfo_TelInput
 * from the confirm button. The number is rebuilt in onResume, so it is up to date when the user
 * comes back.
 */
package com.talnono.vvmanager.mine;

import android.content.Context;
import android.content.Intent;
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

@ContentView(R.layout.activity_myinfo_tel)
public class Activity_MyInfo_Tel extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.tel_tv)
    private TextView mTel;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initViews();
    }


    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // Sets the header title and the label of the bottom confirm button.
        mTitle.setText("手机号");
        mSure.setText("更改手机号");

    }

    @Override
    protected void onResume() {
        super.onResume();
        String account = MyApplication.user.getAccount();
        // Needs an account of at least 11 characters, otherwise substring throws; characters after
        // the eleventh are dropped. Example: "12345678901" shows as "123 4567 8901".
        String tel = account.substring(0, 3) + " " + account.substring(3, 7) + " " + account.substring(7, 11);
        mTel.setText(tel);
    }

    /**
     * xUtils binds the back and confirm clicks to this method during injection.
     */
    @Event({R.id.headView_back, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_buttom_sure:
                Intent iInput = new Intent(context, Activity_MyInfo_TelInput.class);
                startActivity(iInput);
                break;
        }
    }
}
