package com.talnono.vvmanager.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.CheckApkExist;
import com.talnono.vvmanager.views.ActivityBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 关于
 */
@ContentView(R.layout.activity_settingabout)
public class Activity_SettingAbout extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    /**
     * Package names of the market apps, tried by turnToMarkey in this order.
     */
    String marketYYB = "com.tencent.android.qqdownloader";
    String marketMM = "com.xiaomi.market";
    String marketHW = "com.huawei.appmarket";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("关于");

    }

    @Event({R.id.headView_back, R.id.about_score})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.about_score:
                turnToMarkey();
                break;
        }
    }

    private void turnToMarkey() {
        String packageName = getPackageName();
        // This first check uses checkAppExist, while the other two use checkApkExist.
        if (CheckApkExist.checkAppExist(context,marketYYB)) { // 腾讯应用宝市场
            // 启动外部应用
            String url = "market://details?id=" + packageName;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketYYB)) {
                intent.setPackage(marketYYB);
            }
            // NEW_TASK starts the market in its own task rather than on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (CheckApkExist.checkApkExist(context, marketMM)) { // 小米市场
            String url = "market://details?id=" + packageName;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketMM)) {
                intent.setPackage(marketMM);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (CheckApkExist.checkApkExist(context, marketHW)) { // 华为市场
            String url = "market://details?id=" + packageName;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketHW)) {
                intent.setPackage(marketHW);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {// 未安装上述市场中任意一种,使用网页跳转
            // The web fallback writes the package name as a fixed string instead of using
            // getPackageName(), and sets no target package, so the system chooses which app opens
            // the link.
            String mark = "http://sj.qq.com/myapp/detail.htm?apkName=com.talnono.vvmanager";
            Uri uri = Uri.parse(mark);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
