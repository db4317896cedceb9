/*
 * Shows the signed-in user's profile page: name, avatar and balance, plus balance, income/expense
 * and manager entries for some user types. Each resume posts the stored token to the server, then
 * fills the views and the shared MyApplication.user from the reply. Clicks open other screens,
 * fetch withdrawal account data, or fetch the manager's details once and show them in a
 * full-screen dialog over a blurred snapshot of the page. From that dialog a confirm dialog opens
 * the phone dialer, after a CALL_PHONE permission request on Android 6.0 and later. All three
 * requests share one failure rule: a token, lock or missing-user message forces a re-login, and
 * any other message is shown as a toast.
 */
package com.talnono.vvmanager;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.entity.Manager;
import com.talnono.vvmanager.entity.WithDraw;
import com.talnono.vvmanager.mine.Activity_InOut;
import com.talnono.vvmanager.mine.Activity_MyInfo;
import com.talnono.vvmanager.mine.Activity_Safe;
import com.talnono.vvmanager.mine.Activity_Setting;
import com.talnono.vvmanager.mine.Activity_WithDraw;
import com.talnono.vvmanager.mine.Activity_WithDrawAddAccount;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyDialog_Loading;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.RenderScriptBlurHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine)
public class FragmentMine extends Fragment implements View.OnClickListener {

    /**
     * Its background is set to one of two tag images by user type in initViews.
     */
    @ViewInject(R.id.mine_uType)
    private TextView mUType;// 用户类型
    @ViewInject(R.id.mine_img)
    private ImageView mHeadImg;// 头像
    @ViewInject(R.id.mine_name)
    private TextView mName;//  昵称
    @ViewInject(R.id.mine_withdraw)
    private Button mWithDraw;// 提现按钮
    @ViewInject(R.id.mine_money)
    private TextView mMoney;// 余额
    /**
     * Hidden for staff users, together with mInOut and mPersonManager.
     */
    @ViewInject(R.id.mine_balanceView)
    private View mBalanceView;// 余额按钮区域
    @ViewInject(R.id.mine_inout)
    private View mInOut;// 收支明细
    @ViewInject(R.id.mine_person)
    private View mPersonManager;// 我的业务经理

    // 我的业务经理弹框
    Dialog mDialog;
    /**
     * Views of the manager dialog stay null until showDialog first builds it. onClick matches the
     * clicked view against mDialogClose and mCall by reference.
     */
    private View mDialogClose;
    private View mCall;// 拨号按钮
    private ImageView mMImg;
    private TextView mMName;
    private TextView mMType;
    private TextView mMTel;
    private TextView mMWeChat;
    /**
     * Filled with a blurred snapshot of the page by mHandler once the dialog has been built.
     */
    ImageView mImgs;// 虚化背景的imageview

    /**
     * Shown only while getMyManager's request is in flight.
     */
    private MyDialog_Loading loadDialog;

    /**
     * Null until the first MyManage reply succeeds. After that, clicks reuse it without another
     * request, and the dialog built from it is never refilled.
     */
    private Manager mManager;// 我的业务经理信息

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the inflated root. The injected fields are usable only after this call returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews reads MyApplication.user, so a user must already be stored there when this
        // fragment's activity is created.
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        loadDialog = new MyDialog_Loading(getActivity(), true);
        // 若是代理或子加盟主
        if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
            // User types "1" and "3" get the boss tag and keep every entry visible.
            mUType.setBackgroundResource(R.mipmap.tag_boss);
        } else {  // 是业务员
            mUType.setBackgroundResource(R.mipmap.tag_staff);
            // Staff users see no balance, income/expense or manager entry, so the mine_inout and
            // mine_person clicks can't reach onClickMethod for them.
            mBalanceView.setVisibility(View.GONE);
            mInOut.setVisibility(View.GONE);
            mPersonManager.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from Activity_MyInfo or Activity_WithDraw shows a
        // freshly fetched name, avatar and balance.
        getData();
    }

    /**
     * 获取信息
     */
    private void getData() {
        // The POST body carries only the token. The reply JSON has a boolean "success" and a
        // "content" field, which holds a nested JSON string on success and a message otherwise.
        RequestParams params = new RequestParams("https://shop-service.example/api.php?op=shop_center&a=MyPage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the fragment is detached. Returning early skips
                // getResources() and getActivity(), which need an attached fragment.
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // "content" is itself a JSON string, so it is parsed a second time.
                        JSONObject detail = new JSONObject(object.getString("content"));

                        mName.setText(detail.getString("uname"));// 昵称
                        // Written back to MyApplication.user so other screens read the fresh
                        // value.
                        MyApplication.user.setUname(detail.getString("uname"));

                        String wbalance = detail.getString("wbalance");
                        MyApplication.user.setWbalance(wbalance);
                        mMoney.setText(wbalance);

                        // 头像
                        String Icon = detail.getString("icon");
                        MyApplication.user.setIcon(Icon);
                        Log.e("-------", "--------" + (Icon));
                        // An icon value longer than ten characters is treated as an image URL for
                        // Universal Image Loader. Shorter values are read as a preset avatar
                        // number.
                        if (Icon.length() > 10) {
                            ImageLoader.getInstance().displayImage(MyApplication.user.getIcon(), mHeadImg);
                        } else {
                            if (TextUtils.isEmpty(Icon) || Icon == null) {
                                mHeadImg.setImageResource(R.mipmap.profile_1_140);
                            } else {
                                int preset;
                                try {
                                    // Examples: "4" gives profile_4_140, "9" falls to the default
                                    // case, and "ab" throws here and becomes 1. All of these give
                                    // profile_1_140 except the first.
                                    preset = Integer.parseInt(Icon);
                                } catch (NumberFormatException e) {
                                    preset = 1;// 不是预设头像编号时用默认头像
                                }
                                switch (preset) {
                                    case 1:
                                        mHeadImg.setImageResource(R.mipmap.profile_1_140);
                                        break;
                                    case 2:
                                        mHeadImg.setImageResource(R.mipmap.profile_2_140);
                                        break;
                                    case 3:
                                        mHeadImg.setImageResource(R.mipmap.profile_3_140);

                                        break;
                                    case 4:
                                        mHeadImg.setImageResource(R.mipmap.profile_4_140);

                                        break;
                                    case 5:
                                        mHeadImg.setImageResource(R.mipmap.profile_5_140);

                                        break;
                                    case 6:
                                        mHeadImg.setImageResource(R.mipmap.profile_6_140);
                                        break;
                                    default:
                                        mHeadImg.setImageResource(R.mipmap.profile_1_140);
                                        break;
                                }
                            }
                        }
                        // Example: a balance of "0.00" parses to 0 and disables withdrawal, while
                        // "12.5" enables it. getWithDrawAccount is therefore only reachable with a
                        // positive balance.
                        if (Double.parseDouble(wbalance) <= 0) {
                            mWithDraw.setEnabled(false);
                        } else {
                            mWithDraw.setEnabled(true);
                        }

                    } else {
                        // On failure, "content" holds message text rather than JSON.
                        String content = object.getString("content");
                        // The message is compared with three string resources: token missing,
                        // account locked and user missing. Any match shows a single-button dialog
                        // whose confirm calls MyApplication.exit. Any other message is shown as a
                        // toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    // Parsing failures are only logged, so the views keep their previous values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
                // Network failures show the generic netWrong toast. The page is not changed.
                MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * xUtils routes clicks on these six view ids here during injection. The API annotation is
     * needed because the mine_person branch can reach the blur code.
     */
    @Event({R.id.mine_info, R.id.mine_inout, R.id.mine_safe, R.id.mine_person, R.id.mine_withdraw, R.id.mine_setting})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.mine_info:
                // 基本资料
                Intent iInfo = new Intent(getActivity(), Activity_MyInfo.class);
                startActivity(iInfo);
                break;
            case R.id.mine_withdraw:
                // 提现
                getWithDrawAccount();
                break;
            case R.id.mine_inout:
                // 收支明细
                Intent iInout = new Intent(getActivity(), Activity_InOut.class);
                startActivity(iInout);
                break;
            case R.id.mine_safe:
                // 安全设置
                Intent iSafe = new Intent(getActivity(), Activity_Safe.class);
                startActivity(iSafe);
                break;
            case R.id.mine_person:
                // 我的业务经理
                if (mManager == null) {
                    getMyManager();// 获取业务经理信息，再显示
                } else {
                    showDialog();
                }
                break;
            case R.id.mine_setting:
                // 设置
                Intent iSetting = new Intent(getActivity(), Activity_Setting.class);
                startActivity(iSetting);
                break;
        }
    }

    /**
     * 查询是否需要添加支付宝账号
     */
    private void getWithDrawAccount() {
        // The CashPage reply's content is deserialized into WithDraw and handed to the next
        // screen.
        RequestParams params = new RequestParams("https://shop-service.example/api.php?op=shop_center&a=CashPage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        WithDraw draw = new Gson().fromJson(object.getString("content"), WithDraw.class);
                        // If either the Alipay name or the account is empty, the add-account
                        // screen opens. If both are present, the withdrawal screen opens. Both
                        // screens receive the same WithDraw object as the "data" extra.
                        if (TextUtils.isEmpty(draw.aliname) || TextUtils.isEmpty(draw.aliaccount)) {
                            // 没有填写支付宝账号
                            Intent iAddAccount = new Intent(getActivity(), Activity_WithDrawAddAccount.class);
                            iAddAccount.putExtra("data", draw);
                            startActivity(iAddAccount);
                        } else {
                            Intent iDraw = new Intent(getActivity(), Activity_WithDraw.class);
                            iDraw.putExtra("data", draw);
                            startActivity(iDraw);
                        }
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
                MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取我的业务经理信息
     */
    private void getMyManager() {
        // The loading dialog is started before the request and stopped only in onFinished.
        loadDialog.startLoading(true);
        RequestParams params = new RequestParams("https://shop-service.example/api.php?op=shop_center&a=MyManage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {

                        // Gson maps the content fields onto Manager. showDialog is called straight
                        // after because it needs mManager set.
                        mManager = new Gson().fromJson(object.getString("content"), Manager.class);
                        showDialog();
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
                MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancel alike, so the loading dialog
                // closes in every case.
                loadDialog.stopLoading();
            }
        });
    }

    /**
     * 展示业务经理信息
     */
    private void showDialog() {
        // The dialog and all of its text and image are set only inside this branch, so later calls
        // just show it again.
        if (mDialog == null) {
            mDialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            View mViews = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_personal, null);

            mDialogClose = mViews.findViewById(R.id.dialogClose);
            mCall = mViews.findViewById(R.id.mCall);
            mMImg = (ImageView) mViews.findViewById(R.id.dialog_m_img);
            mMName = (TextView) mViews.findViewById(R.id.dialog_m_name);
            mMType = (TextView) mViews.findViewById(R.id.dialog_m_type);
            mMTel = (TextView) mViews.findViewById(R.id.dialog_m_tel);
            mMWeChat = (TextView) mViews.findViewById(R.id.dialog_m_weChat);
            mDialog.setContentView(mViews);
            mDialogClose.setOnClickListener(this);
            mCall.setOnClickListener(this);
            mImgs = (ImageView) mViews.findViewById(R.id.bg);
            // Message 1 is handled 50 ms later through mHandler, after the mDialog.show() at the
            // end of this method has run. The blur is then applied once, using the page as it
            // looked at that moment.
            mHandler.sendEmptyMessageDelayed(1, 50);

            mMName.setText(mManager.getUname());
            // The literal string "null" is treated like an empty value, so the fallback label is
            // shown.
            if (!TextUtils.equals("null", mManager.getPurview()) && !TextUtils.isEmpty(mManager.getPurview())) {
                mMType.setText(mManager.getPurview());

            } else {
                mMType.setText("业务经理");
            }
            // With no account, the call button is hidden, so showTipDialog is only reached when an
            // account is present.
            if (TextUtils.isEmpty(mManager.getAccount()) || TextUtils.equals("null", mManager.getAccount())) {
                mMTel.setText("");
                mCall.setVisibility(View.GONE);
            } else {
                mMTel.setText(mManager.getAccount());
                mCall.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mManager.getWechat()) || TextUtils.equals("null", mManager.getWechat())) {
                mMWeChat.setText("");
            } else {
                mMWeChat.setText(mManager.getWechat());
            }
            if (TextUtils.equals("null", mManager.getIcon()) || TextUtils.isEmpty(mManager.getIcon())) {
                mMImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140));
            } else {
                // Remote avatars go through the xUtils image loader with the app-wide options. An
                // empty value falls back to the local profile_1_140 bitmap.
                x.image().bind(mMImg, mManager.getIcon(), MyApplication.imageOptions);
            }
        }
        mDialog.show();

    }

    /**
     * Created when the fragment is constructed, so it uses that thread's looper. Any message
     * triggers the blur. Returning false still lets Handler's own handleMessage run.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setBackGround(mImgs);
            return false;
        }
    });

    /**
     * 背景虚化
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setBackGround(ImageView img) {
        // The snapshot is the activity's content root, meaning the page behind the dialog. It is
        // blurred with radius 24 and set as the dialog background.
        View view = getActivity().findViewById(android.R.id.content);
        Bitmap bitmap = getBitmapFromView(view);
        bitmap = RenderScriptBlurHelper.doBlur(bitmap, 24, true, getActivity());
        img.setImageBitmap(bitmap);
    }

    /**
     * 将View转BitMap
     */
    private static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        // The whole view is drawn into a new ARGB_8888 bitmap of its size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // One listener serves three buttons, matched by reference. mTipSure is null until
        // showTipDialog builds the tip dialog.
        if (v == mDialogClose) {
            // 关闭业务经理弹框
            mDialog.dismiss();
        } else if (v == mCall) {
            // 点击拨号按钮
            showTipDialog();
        } else if (v == mTipSure) {
            // 点击弹框确定按钮
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Uses request code 33. PermissionGen reports the result through
                // onRequestPermissionsResult to the annotated success or fail method.
                PermissionGen.needPermission(this, REQUEST_PERMISSION_CALL,
                        Manifest.permission.CALL_PHONE);
            } else {
                // Below Android 6.0 the permission comes with installation, so the dialer opens
                // directly.
                startCall();
            }

        }
    }

    /**
     * Built once by showTipDialog and reused afterwards. Only its phone text is refreshed on each
     * call.
     */
    Dialog mTipDialog;
    private TextView mTipTel;
    View mTipSure;

    private void showTipDialog() {
        if (mTipDialog == null) {
            mTipDialog = new Dialog(getActivity(), R.style.dialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_call, null);
            mTipDialog.setContentView(view);
            // The cancel button has its own listener, so it never reaches this class's onClick.
            view.findViewById(R.id.call_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTipDialog.dismiss();
                }
            });
            mTipTel = (TextView) view.findViewById(R.id.call_tel);
            mTipSure = view.findViewById(R.id.call_sure);
            mTipSure.setOnClickListener(this);

        }
        String account = mManager.getAccount();
        // Splits the account into groups of 3, 4 and 4 characters. Example: "12345678901" becomes
        // "123 4567 8901". The account needs at least 11 characters, or substring throws.
        String tel = account.substring(0, 3) + " " + account.substring(3, 7) + " " + account.substring(7, 11);
        mTipTel.setText(tel);
        mTipDialog.show();
    }

    private void startCall() {
        // 执行拨号操作
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mManager.getAccount()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int
                                                   requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to PermissionGen, which calls the @PermissionSuccess or @PermissionFail
        // method with the matching request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Must match the request codes in the two annotations below and the needPermission call in
     * onClick.
     */
    public static final int REQUEST_PERMISSION_CALL = 33;

    @PermissionSuccess(requestCode = REQUEST_PERMISSION_CALL)
    private void onCallPermissionSuccess() {
        startCall();
    }

    @PermissionFail(requestCode = REQUEST_PERMISSION_CALL)
    private void onCallPermissionFail() {
        // When the permission is refused, no dialer opens. The toast asks the user to enable it in
        // settings.
        MyTost.showBigToast(getActivity(), "您拒绝访问电话，若要继续，请在设置中打开", 50, 0);
    }
}
