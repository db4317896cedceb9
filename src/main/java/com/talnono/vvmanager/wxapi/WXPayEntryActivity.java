package com.talnono.vvmanager.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talnono.vvmanager.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's pay result and hands it to Activity_VipPay as the broadcast
 * "vvmanagerwxPays", then closes. The int extra "success" follows that receiver: 0 paid,
 * -1 cancelled, -2 failed.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not a WeChat callback: nothing to report.
        if (!MyApplication.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() current when WeChat delivers to a reused instance.
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types only close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The SDK uses -2 for a cancel and -1 for an error; the receiver reads -1 as cancel.
            int success;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                success = 0;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                success = -1;
            } else {
                success = -2;
            }
            Intent intent = new Intent("vvmanagerwxPays");
            // Limits the broadcast to this app's own receivers.
            intent.setPackage(getPackageName());
            intent.putExtra("success", success);
            sendBroadcast(intent);
        }
        // Closes in every case, so this screen never stays on top.
        finish();
    }
}
