/*
 * Fetches the account for the stored phone and reports the result through a success/fail callback,
 * and also derives a device-based UUID string. getUserInfo posts to LOGIN, and xUtils returns the
 * JSON reply. When "success" is true, Gson parses "content" into the global MyApplication.user.
 * Otherwise "content" goes to an exit-only dialog for four account-ending messages, or to a
 * centered toast for any other message.
 */
package com.talnono.vvmanager.tools;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.google.gson.Gson;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GetUserInfo {
    public interface User{
        void success();
        void fail();
    }


    /**
     * showToast only controls the network-error toast; server error messages are shown whatever
     * its value.
     */
    public static void getUserInfo(final Context context, final boolean showToast, final User callback){
        final Gson gson  = new Gson();
        RequestParams params = new RequestParams(Urls.LOGIN);
        params.addBodyParameter("phone", AllShreP.getPhone(context));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getBoolean("success")){
                        com.talnono.vvmanager.entity.User user = gson.fromJson(object.getString("content"), com.talnono.vvmanager.entity.User.class);
                        // The global user is set before success() runs, so the callback can
                        // already read it.
                        MyApplication.user = user;
                        callback.success();
                    }else{
                        // fail() runs before any dialog or toast is shown, so callers react while
                        // the message is still on screen.
                        callback.fail();
                        String txt = object.getString("content");
                        // Exact match against localized resources: the server text must equal one
                        // of these four strings in the current locale to open the exit dialog.
                        if(TextUtils.equals(txt, context.getResources().getString(R.string.loginFail))||TextUtils.equals(
                                txt, context.getResources().getString(R.string.lock)) || TextUtils.equals(txt,context.getResources().getString(R.string.userNoExist)) || TextUtils.equals(
                                txt, context.getResources().getString(R.string.noExistToken))){//证明账号被锁冻结了
                            MyDialogTools.showDialogSingleReturn(context,
                                    txt,
                                    new MyDialogTools.CilickSure() {
                                        @Override
                                        public void sure() {
                                            MyApplication.exit(context);
                                        }
                                    });
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 500);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks "success" or "content", ends here and
                    // fails without showing anything.
                    callback.fail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(showToast){
                    // The 50 only takes effect if this call is the one that creates MyTost's
                    // shared center toast.
                    MyTost.showCenterToast(context, context.getResources().getString(R.string.netWrong), 50);
                }
                callback.fail();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 根据设备硬件信息生成伪唯一ID，读取SERIAL失败时使用固定值
     */
    public static String getUniquePsuedoID() {
        // A literal prefix followed by seven digits, each the last digit of a build field's
        // length; for example, a BOARD of length 12 contributes 2.
        String m_szDevIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        String serial;
        String id;
        try {
            // SERIAL is read by reflection, and any exception falls back to a fixed text, so the
            // ID then depends only on the build-field digits.
            serial = Build.class.getField("SERIAL").get(null).toString();
            // Both String hashes are sign-extended to long and become the UUID's high and low 64
            // bits.
            id = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
            id = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        return id;
    }
}
