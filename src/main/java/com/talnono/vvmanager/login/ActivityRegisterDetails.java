/*
 * Collects a new merchant's store details (name, region, business scope and an optional logo) and
 * submits the registration. Personal data arrives from the previous screen through the intent. The
 * store name watcher and every returned sub-screen call checkButton, which enables the submit
 * button only when all required fields are set. On submit, the personal photo is uploaded first if
 * there is one, then the logo if there is one, then the form is posted. Each step starts the next
 * from its success branch. The logo comes from a popup: permission check, album or camera, system
 * crop, and onActivityResult stores the cropped bitmap.
 */
package com.talnono.vvmanager.login;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.home.store.Activity_StoreBuniess;
import com.talnono.vvmanager.tools.AllShreP;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.PhotoUtils;
import com.talnono.vvmanager.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.MyPopupwindow;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLContext;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册商家 下面项目项
 * 包括门店logo 门店名称 门店 经营范围
 */
@ContentView(R.layout.activity_registerdetails)
public class ActivityRegisterDetails extends ActivityBase implements View.OnClickListener {

    /**
     * MIME type given to the crop intent together with the picked or captured image Uri.
     */
    private static final String IMAGE_UNSPECIFIED = "image/*";

    @ViewInject(R.id.headView_title)
    private TextView mTitle;  //标题
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;  //确定
    @ViewInject(R.id.registerDetails_logo)
    private ImageView mLogo;  //图片
    @ViewInject(R.id.registerDetails_logoIcon)
    private ImageView mIcon;
    @ViewInject(R.id.details_name)
    private EditText mShopName;  //名称
    @ViewInject(R.id.registerDetails_localTv)
    private TextView mLocal;  //区域
    @ViewInject(R.id.registerDetails_businessTv)
    private TextView mBusiness;  //经营范围
    @ViewInject(R.id.item_loading)
    private View loading;
    @ViewInject(R.id.main)
    private View mMain;

    /**
     * The first two codes are matched by the PermissionSuccess and PermissionFail annotations
     * below. The other codes are matched in onActivityResult, so each must stay distinct there.
     */
    public static final int REQUEST_PERMISSION_ALBUM = 31;  //相册
    public static final int REQUEST_PERMISSION_CAMARE = 32;  //相机
    public static final int REQUEST_LOCAL = 55;   //地址请求码
    public static final int REQUEST_BUSINESS = 56;  //经营范围请求码
    public static final int REQ_CAMERA = 25;
    public static final int REQ_ABLUM = 26;
    public static final int REQ_CUTE = 27;

    /**
     * Built once in showPop and reused on later taps.
     */
    private MyPopupwindow mPop ; //  使用中的dialog
    private View mPopAlbum,mPopCamera;  //相册 相机
    /**
     * A non-null bitmap is what makes the submit flow upload it. userBitmap comes from the intent
     * and shopBitmap from the crop result.
     */
    Bitmap shopBitmap,userBitmap;

    private String phone;          //手机号码
    private String code; 	        //验证码
    private String number;         //邀请码
    private String name;           //姓名

    /**
     * Both stay empty until an upload returns a URL; registerBusiness sends the empty logo as is.
     */
    private String headPic = "";          //个人头像
    private String logo = "";          //商家logo
    /**
     * Set in startCarmera and read back in the camera result to find the captured file, so it must
     * survive between the two.
     */
    private String carmeraPath = "";   //拍照文件名
    private String shopBusiness;  //商家经营范围
    private String province;      //区域
    private String city;
    private String area;;
    private String street;
    /**
     * Zero means no location chosen yet; checkButton treats either coordinate equal to 0 as
     * missing.
     */
    private double lat = 0;
    private double lon = 0;
    /**
     * Defaults to 1 when the extra is absent and is sent as the icon value when no head picture
     * was uploaded.
     */
    int icon;

    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_logophotos.jpg");
    private Uri cropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the annotated view fields, so it must run before initViews touches them.
        x.view().inject(this);
        initViews();
    }


    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // Registered in the temporary activity list; removed in onDestroy or cleared all at once
        // after a successful registration.
        MyApplication.addTempAty(this);
        mTitle.setText("设置门店信息");
        mSure.setText("完成注册");
        // Stays disabled until checkButton finds every required field filled.
        mSure.setEnabled(false);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        number = intent.getStringExtra("number");
        name = intent.getStringExtra("name");
        icon = intent.getIntExtra("icon", 1);
        // Null when the previous screen passed no photo, which skips the first upload.
        userBitmap = intent.getParcelableExtra("photo");

        mShopName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name disables at once; a non-empty one still needs all other fields, so
                // typing a name alone never enables the button.
                if(TextUtils.isEmpty(s.toString()))
                    mSure.setEnabled(false);
                else{
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * xUtils routes clicks on these ids to this private method.
     */
    @Event(value = {R.id.headView_back, R.id.registerDetails_local, R.id.registerDetails_logoView,
            R.id.registerDetails_business, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.registerDetails_logoView: //商家logo
                showPop(); //显示照相 或者 图片
                break;
            case R.id.registerDetails_business://经营范围
                Intent iBusiness = new Intent(context, Activity_StoreBuniess.class);
                iBusiness.putExtra("business", shopBusiness);
                iBusiness.putExtra("type", 1);
                startActivityForResult(iBusiness, REQUEST_BUSINESS);
                break;
            case R.id.registerDetails_local: //位置
                Intent iLocal = new Intent(context, Activity_RegisterLocal.class);
                startActivityForResult(iLocal, REQUEST_LOCAL);
                break;
            case R.id.item_buttom_sure: //确定
                // Upload chain order: head photo, then logo, then form post. For example, with
                // only a logo chosen it goes uploadImge(2) then registerBusiness; with neither it
                // posts the form directly.
                startLoading();
                if(userBitmap != null)
                    uploadImge(1);
                else if(shopBitmap != null)
                    uploadImge(2);
                else
                    registerBusiness();
                break;

        }
    }


    /**
     * if(status == 1) 个人头像
     * else 商家logo
     *
     * @param status
     */
    private void uploadImge(final int status){
        // Compression and the blocking HTTP upload run off the main thread; failures reach the UI
        // through uploadFail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Compressed as JPEG at quality 50 into memory, then streamed from a byte array.
                if(status == 1)
                    userBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                else
                    shopBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                try {
                    uploadImg(isBm, status);
                } catch (IOException e) {
                    uploadFail("网络连接失败，请稍后再试！");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the image bytes as the raw POST body and reads the whole reply as text. It expects
     * JSON with a boolean success and a url. Status 1 stores the URL as headPic and continues with
     * the logo or the form. Status 2 stores it as logo and posts the form. Any other exception
     * ends loading silently through uploadFail(null).
     */
    private void uploadImg(InputStream is, final int status) throws IOException{
        try {
            URL url = new URL("https://vendor.example/api.php?op=shop_register&a=UploadAndroid&isandroid=1");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);

            // 允许Input、Output，不使用Cache
            httpURLConnection.setChunkedStreamingMode(128 * 1024);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            // 使用POST方法
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "image/jpeg");

            DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
            byte[] buffer = new byte[8192]; // 8k
            int count = 0;
            // 读取本地图片，然后通过DataOutputStream写入到服务器
            while ((count = is.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
            }
            is.close();
            dos.flush();
            dos.close();
            // 接收服务器响应
            StringBuilder result = new StringBuilder("");

            InputStreamReader isr = new InputStreamReader(httpURLConnection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            String inputLine = null;
            while((inputLine = reader.readLine()) != null){
                // Each line gets a newline back; an empty body leaves response empty and shows the
                // upload-failed message.
                result.append(inputLine).append("\n");
            }
            reader.close();
            isr.close();

            // 断开连接
            httpURLConnection.disconnect();

            String response = result.toString();

            if(TextUtils.isEmpty(response)){
                uploadFail("图片上传失败");
            }else{
                try {
                    JSONObject json = new JSONObject(response);
                    // When success is false the server's content text is shown and the chain
                    // stops.
                    if(json.getBoolean("success")){
                        String urls = json.getString("url");
                        if(status == 1){
                            headPic = urls;
                            if(shopBitmap != null)
                                uploadImge(2);
                            else
                                registerBusiness();
                        }else if(status == 2){
                            logo = urls;
                            registerBusiness();
                        }
                    }else{
                        uploadFail(json.getString("content"));
                    }

                }catch (Exception e){
                    // Unparseable JSON or missing keys give no message; only the loading state is
                    // reset.
                    uploadFail(null);
                }
            }
        } catch (Exception e) {
            uploadFail(null);
        }
    }

    /**
     * 上传线程中失败：回到主线程提示并结束等待
     */
    private void uploadFail(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null message only resets the loading state.
                if (msg != null)
                    MyTost.showCenterToast(context, msg, 50);
                endLoading();
            }
        });
    }

    /**
     * The button is disabled and its text cleared while the spinner rotates, which blocks a second
     * submit during the chain.
     */
    public void startLoading() {
        load.startLoading(false);
        loading.setVisibility(View.VISIBLE);
        mSure.setText("");
        mSure.setEnabled(false);
        loading.startAnimation(MyApplication.mRoate);
    }

    /**
     * Re-enables the button directly rather than through checkButton, after any success or
     * failure.
     */
    public void endLoading() {
        load.stopLoading();
        loading.clearAnimation();
        loading.setVisibility(View.GONE);
        mSure.setText("完成注册");
        mSure.setEnabled(true);
    }


    /**
     * 完成创建
     */
    private void registerBusiness(){
        // Both ename and sname take the store name. icon is the uploaded head URL, else the icon
        // number as text; for example, no photo and icon 1 sends "1". Coordinates go as their
        // double text, such as "0.0".
        RequestParams params = new RequestParams("https://vendor.example/api.php?op=shop_register&a=Register&isandroid=1");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("ename", mShopName.getText().toString());
        params.addBodyParameter("salesid", number);
        params.addBodyParameter("username", name);
        params.addBodyParameter("icon", TextUtils.isEmpty(headPic)?(""+icon):headPic);
        params.addBodyParameter("sname", mShopName.getText().toString());
        params.addBodyParameter("logo", logo);
        params.addBodyParameter("corebusiness", shopBusiness);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("district", area);
        params.addBodyParameter("address", street);
        params.addBodyParameter("longitude", ""+lon);
        params.addBodyParameter("latitude", ""+lat);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getBoolean("success")){
                        // content is itself a JSON string, and the token inside it is parsed out.
                        // The token is saved before the result screen opens, and then the
                        // temporary registration activities are closed.
                        String token = new JSONObject(object.getString("content")).getString("token");
                        AllShreP.saveToken(context, token);
                        Intent i = new Intent(context, Activity_RegisterResult.class);
                        i.putExtra("token", token);
                        startActivity(i);
                        MyApplication.clearTempAty();
                    }else
                        MyTost.showBigToast(context, object.getString("content"), 50, 0);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP errors show a generic message; loading is reset by onFinished.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success or error, so the loading state ends on
                // both paths.
                endLoading();
            }
        });
    }


    /**
     * 显示弹出框
     */
    private void showPop() {
        // Inflation and listener setup run only on first use.
        if (mPop == null) {
            View mView = LayoutInflater.from(context).inflate(R.layout.pop_photo, null);
            mPop = new MyPopupwindow(context, mView);
            mPopAlbum = mView.findViewById(R.id.pop_manager_photo);
            mPopCamera = mView.findViewById(R.id.pop_manager_takephoto);
            mPopCamera.setOnClickListener(this);
            mPopAlbum.setOnClickListener(this);
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the dimming applied below whenever the popup closes, including
                    // through cancel.
                    WindowBackgroundAlphaUtils.backgroundAlpha(ActivityRegisterDetails.this, 1.0f);
                }
            });
            mView.findViewById(R.id.popm_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
        }
        // Dims the window to half opacity behind the bottom popup.
        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
        mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ABLUM:
                if(data != null){
                    // Album result: resolves the picked Uri to a file path. A Uri with an
                    // authority is queried for the MediaStore DATA column; otherwise its path is
                    // used directly. The file is then cropped.
                    if (Activity_RegisterPerson.hasSdcard()) {   //设备是否携带有sd卡

                        cropImageUri = Uri.fromFile(fileCropUri);
                        Uri newUri = null;
                        if(data != null) {
                            String path;
                            Uri uri = data.getData();
                            if (!TextUtils.isEmpty(uri.getAuthority())) {
                                Cursor cursor = getContentResolver().query(uri,
                                        new String[] { MediaStore.Images.Media.DATA },
                                        null, null, null);
                                // No cursor, no row, or no DATA column shows a not-found toast and
                                // stops before cropping.
                                if (null == cursor || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                                    if (null != cursor)
                                        cursor.close();
                                    MyTost.showCenterToast(this, "图片没找到", 50);
                                    return;
                                }
                                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                cursor.close();
                            } else {
                                path = uri.getPath();
                            }
                            if (!TextUtils.isEmpty(path))
                                newUri = Uri.fromFile(new File(path));
                        }
                        // On Android N and later, file Uris cannot be handed to another app, so
                        // the path is rewrapped as a FileProvider content Uri.
                        if (newUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            newUri = FileProvider.getUriForFile(this,"com.talnono.vvmanager.fileprovider",new File(newUri.getPath()));
                        }

                        if (newUri != null)
                            startPhotoZoom(newUri);
                    } else {
                        MyTost.showCenterToast(context, "设备没有SD卡！", 50);
                    }
                }

                break;
            case REQ_CAMERA:
                // A cancelled capture leaves the previous logo untouched.
                if (resultCode != RESULT_OK)
                    break;
                // Rebuilds the capture file from the name saved in startCarmera in the external
                // cache dir.
                File picture = new File(getExternalCacheDir(), "/" + carmeraPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Uri uri = FileProvider.getUriForFile(this,"com.talnono.vvmanager.fileprovider",picture);
                    startPhotoZoom(uri);
                }else{
                    startPhotoZoom(Uri.fromFile(picture));
                }


                break;
            case REQ_CUTE:

                // The crop activity returns the bitmap itself in the data extra because
                // return-data is true.
                if (data != null) {
                    Bundle extras = data.getExtras();

                    if (extras != null) {
                        shopBitmap = extras.getParcelable("data");
                        Log.e("-------", "---------"+ shopBitmap);
                        if (shopBitmap != null) {
                            // Shows a round version of the crop and hides the placeholder icon.
                            mLogo.setImageBitmap(BitmapHandler.createRoundBitmap(shopBitmap));
                            mIcon.setVisibility(View.GONE);
                        }

                    }
                }
                break;
            case REQUEST_LOCAL: //地址
                if(data != null){
                    // A location counts only with result code 22; other codes keep earlier values.
                    if(resultCode == 22){
                        province = data.getStringExtra("province");
                        city = data.getStringExtra("city");
                        area = data.getStringExtra("area");
                        street = data.getStringExtra("street");
                        lat = data.getDoubleExtra("lat", 0);
                        lon = data.getDoubleExtra("lon", 0);

                        // The label updates when any address part is non-empty, showing the parts
                        // joined with no separator.
                        if (!TextUtils.isEmpty(province) || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(area) || !TextUtils.isEmpty(street)) {
                            mLocal.setText(province + city + area  + street);
                        }
                    }
                }
                // Runs even on cancel, since the fields may already be set from an earlier pick.
                checkButton();
                break;
            case REQUEST_BUSINESS:
                if(data != null) {
                    shopBusiness = data.getStringExtra("business");
                    if(!TextUtils.isEmpty(shopBusiness))
                        mBusiness.setText(shopBusiness);
                }
                checkButton();
                break;

        }
    }

    private void checkButton(){
        // Enabled only when business, province, city, area, street and name are all non-empty and
        // neither coordinate is 0. For example, a street picked with lat 0 keeps the button
        // disabled.
        if(TextUtils.isEmpty(shopBusiness) || TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area)
                || TextUtils.isEmpty(street) || TextUtils.isEmpty(mShopName.getText().toString()) || lat == 0 || lon == 0)
            mSure.setEnabled(false);
        else
            mSure.setEnabled(true);
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square crop of 250 by 250 pixels, returned as a
        // bitmap extra, with the result coming back under REQ_CUTE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Lets the crop app read the content Uri produced on N and later.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("circleCrop", "true");

        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        // outputX,outputY 是剪切图片的宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);


        startActivityForResult(intent,REQ_CUTE);
    }

    @Override
    protected void onDestroy() {
        // Drops this screen from the temporary list before normal teardown.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Popup choices: on Marshmallow and later, PermissionGen asks at runtime and calls the
        // annotated method matching the request code; older versions go straight to the album or
        // camera.
        if(v == mPopAlbum){
            mPop.dismiss();
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            {
                PermissionGen.needPermission(this, REQUEST_PERMISSION_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE);
            }else {
                PhotoUtils.openPic(this, REQ_ABLUM);
            }

        }else if(v == mPopCamera){
            mPop.dismiss();

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            {
                // The camera path asks for storage read and camera together; both must be granted
                // for the success method.
                PermissionGen.needPermission(this, REQUEST_PERMISSION_CAMARE, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                });
            }else {
                startCarmera();
            }


        }

    }


    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results so PermissionGen can dispatch to the annotated success and fail
        // methods.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    @PermissionSuccess(requestCode = REQUEST_PERMISSION_CAMARE)
    public void onCameraPermissionSucceed() {
        startCarmera();
    }

    @PermissionFail(requestCode = REQUEST_PERMISSION_CAMARE)
    public void onCameraPermissionFailed() {
        MyTost.showCenterToast(context, "您拒绝访问相机", 50);
    }

    @PermissionSuccess(requestCode = REQUEST_PERMISSION_ALBUM)
    public void onAlbumPermissionSucceed() {
        PhotoUtils.openPic(this, REQ_ABLUM);
    }

    @PermissionFail(requestCode = REQUEST_PERMISSION_ALBUM)
    public void onAlbumPermissionFailed() {
        MyTost.showCenterToast(context, "您拒绝访问相册", 50);
    }

    private void startCarmera() {
        // The file name is the MD5 of the current time in milliseconds, so each capture gets its
        // own file in the external cache dir.
        carmeraPath = MD5.md5("" + System.currentTimeMillis()) + ".jpg";
        File file = new File(getExternalCacheDir(), carmeraPath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The camera writes to this Uri; on N and later it must be a FileProvider Uri instead
            // of a file Uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,"com.talnono.vvmanager.fileprovider",file));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        // Grants the camera app read access to the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQ_CAMERA);
    }


}
