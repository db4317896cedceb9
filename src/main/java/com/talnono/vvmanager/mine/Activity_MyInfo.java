/*
 * Shows the signed-in user's name, account and avatar from MyApplication.user, opens the name and
 * phone screens, and lets the user replace the avatar from the album or the camera. Tapping the
 * photo row opens a bottom popup; on API 23 and up the choice first passes a runtime permission
 * request whose annotated success callback opens the picker or camera. onActivityResult decodes
 * the chosen image, shows a round preview at once and hands the bitmap to uploadStream. The upload
 * runs on a new thread; on success the server's icon is saved into MyApplication.user, on failure
 * uploadFailed shows a toast on the UI thread and setting() puts back the stored avatar. The
 * camera file name lives in the shared logo field between startCarmera and the REQ_CAMERA result.
 */
package com.talnono.vvmanager.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.login.Activity_RegisterPerson;
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.PhotoUtils;
import com.talnono.vvmanager.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.MyPopupwindow;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLContext;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;
import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Views are injected by xUtils from this layout; the activity also serves as the click listener
 * for the two popup options.
 */
@ContentView(R.layout.activity_myinfo)
public class Activity_MyInfo extends ActivityBase implements View.OnClickListener {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mine_info_tel)
    private TextView mTel;
    @ViewInject(R.id.storeinfo_nameTv)
    private TextView mName;
    @ViewInject(R.id.storeinfo_logoImg)
    private ImageView mHeadImg;
    /**
     * Points at this activity; set in onCreate and used as the Context for intents, toasts and the
     * popup.
     */
    private Context context;

    /**
     * Built on the first showPicsDialog call together with mDialog, then reused.
     */
    ImageView imageView;
    Dialog mDialog;
    /**
     * REQ_* values tell the results apart in onActivityResult; the REQUEST_PERMISSION_* values
     * must match the requestCode in the annotated permission callbacks below.
     */
    public static final int REQ_CAMERA = 25;
    public static final int REQ_ABLUM = 26;
    public static final int REQ_CUTE = 27;
    public static final int REQUEST_PERMISSION_ALBUM=31;
    public static final int REQUEST_PERMISSION_CAMARE=32;
    @ViewInject(R.id.main)
    private View mMain;
    /**
     * Created once in showPop; onClick compares the clicked view by identity with mPopAblum and
     * mPopCamra.
     */
    private MyPopupwindow mPop;
    private View mPopAblum;
    private View mPopCamra;
    private Uri cropImageUri;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Fixed file under external storage; only used to build cropImageUri in the album branch.
     */
    private File fileCropUri = new File(Environment
            .getExternalStorageDirectory().getPath()
            + "/crop_logophotos2.jpg");
    /**
     * Camera output file name, an MD5 hex string plus ".jpg", set by startCarmera and read back by
     * the REQ_CAMERA branch; empty until the camera has been started.
     */
    public String logo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initViews, because the annotated view fields are null until
        // then.
        x.view().inject(this);
        context = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume shows values changed by Activity_ChangeName or by a finished
        // upload.
        setting();
    }

    /**
     * Chooses the avatar from the stored icon string: longer than 10 characters is loaded as an
     * image address through xUtils, null or empty shows preset 1, anything else is parsed as a
     * preset number. Example: "3" shows profile_3_140, "12" parses to 12 and falls to the default,
     * "abc" fails parsing and also shows preset 1.
     */
    private void setting() {
        mName.setText(MyApplication.user.getUname());
        mTel.setText(MyApplication.user.getAccount());
        String icon = MyApplication.user.getIcon();

        if (icon != null && icon.length() > 10) {
            x.image().bind(mHeadImg, icon, MyApplication.imageOptions);
        } else if (icon == null) {
            mHeadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.profile_1_140));
        } else if (TextUtils.isEmpty(icon)) {
            mHeadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.profile_1_140));
        } else {
            int i;
            try {
                i = Integer.parseInt(icon);
            } catch (NumberFormatException e) {
                i = 1;// 不是预设头像编号时用默认头像
            }
            switch (i) {
                case 1:
                    mHeadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.profile_1_140));
                    break;
                case 2:
                    mHeadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.profile_2_140));
                    break;
                case 3:
                    mHeadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.profile_3_140));
                    break;
                case 4:
                    mHeadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.profile_4_140));
                    break;
                case 5:
                    mHeadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.profile_5_140));
                    break;
                case 6:
                    mHeadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.profile_6_140));
                    break;
                default:
                    mHeadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.profile_1_140));
                    break;
            }
        }

    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("个人信息");
    }

    /**
     * xUtils binds clicks on these four ids to this private method during injection.
     */
    @Event({R.id.headView_back, R.id.myinfo_photo, R.id.myinfo_name, R.id.myinfo_tel})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.myinfo_photo:
                showPop();
                break;
            case R.id.myinfo_name:
                Intent iName = new Intent(context, Activity_ChangeName.class);
                // The name currently on screen is passed as the "name" extra for the edit screen.
                iName.putExtra("name", mName.getText().toString());
                startActivity(iName);
                break;
            case R.id.myinfo_tel:
                Intent iTel = new Intent(context, Activity_MyInfo_Tel.class);
                startActivity(iTel);
                break;
        }
    }


    /**
     * Builds the dialog once and binds the current icon into its image view on every call.
     */
    private void showPicsDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(context);
            imageView = new ImageView(context);
            mDialog.setContentView(imageView);
        }
        x.image().bind(imageView, MyApplication.user.getIcon());
        mDialog.show();
    }

    /**
     * The first call inflates pop_photo and wires its buttons; later calls only dim the window and
     * show the same popup.
     */
    private void showPop() {
        if (mPop == null) {
            View mViews = LayoutInflater.from(context).inflate(R.layout.pop_photo,
                    null);
            mPop = new MyPopupwindow(context, mViews);
            mPopAblum = mViews.findViewById(R.id.pop_manager_photo);
            mPopCamra = mViews.findViewById(R.id.pop_manager_takephoto);
            mPopCamra.setOnClickListener(this);
            mPopAblum.setOnClickListener(this);
            // Any dismissal, whether by cancel, an option tap or otherwise, restores full window
            // opacity, undoing the 0.5 dimming done before showing.
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(
                            Activity_MyInfo.this, 1f);
                }
            });
            mViews.findViewById(R.id.popm_cancle).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPop.dismiss();
                        }
                    });
        }
        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
        mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first in both branches so it is gone before the picker, camera or
        // permission dialog appears.
        if (v == mPopAblum) {
            mPop.dismiss();
            // From API 23 storage read access is requested at runtime and the outcome arrives in
            // onAblumSuccessed or onAblumFailed; older versions open the album directly.
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
                PermissionGen.needPermission(this,REQUEST_PERMISSION_ALBUM,Manifest.permission.READ_EXTERNAL_STORAGE);
            }else{
                PhotoUtils.openPic(this, REQ_ABLUM);
            }
        } else if (v == mPopCamra) {
            mPop.dismiss();
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            // Taking a photo asks for storage read and camera together; success leads to
            // onCameraSuccessed.
            PermissionGen.needPermission(this,REQUEST_PERMISSION_CAMARE,new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA

            });
            }else{
                startCarmera();
            }
        }
    }


    /**
     * Each image branch shows a round preview immediately and uploads the same bitmap; the preview
     * is replaced later by the server icon or by setting() on failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // 如果是直接从相册获取
            case REQ_ABLUM:
                // The album branch does nothing when the picker returns no Intent.
                if (data!=null){
                if (Activity_RegisterPerson.hasSdcard()) {
                    cropImageUri=Uri.fromFile(fileCropUri);
                    Uri newUri = null;
                    if (data != null) {
                        Uri uri = data.getData();
                        String thePath;
                        // URIs with an authority are resolved to a file path through the
                        // MediaStore DATA column; URIs without one give their path directly.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(uri,new String[] { MediaStore.Images.ImageColumns.DATA },null, null, null);
                            // A null cursor ends the handler after a "picture not found" toast.
                            if (null == cursor) {
                                MyTost.showCenterToast(this, "图片没找到", 50);
                                return;
                            }
                            // Only the first row of the query is used.
                            cursor.moveToFirst();
                            thePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            cursor.close();
                        } else {
                            thePath = uri.getPath();
                        }
                        // An empty path leaves newUri null.
                        if (!TextUtils.isEmpty(thePath))
                            newUri= Uri.fromFile(new File(thePath));

                    }
                    //加强兼容性
                    if(newUri!=null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        // On API 24 and up the path is rewrapped as a FileProvider content URI;
                        // the authority string must match the provider declared for the app.
                        newUri=FileProvider.getUriForFile(this,"com.talnono.vvmanager.fileprovider",new File(newUri.getPath()));
                    }
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(newUri, context);
                    if (bitmap != null) {
                        mHeadImg.setImageBitmap(BitmapHandler.createRoundBitmap(bitmap));
                        uploadStream(bitmap);
                    }
                }else {
                    // Shown when Activity_RegisterPerson.hasSdcard() is false, so no image is
                    // read.
                    MyTost.showCenterToast(context, "设备没有SD卡！",50);
                }
                }
                break;
            // 如果是调用相机拍照时
            case REQ_CAMERA:
                // Rebuilds the same cache file that startCarmera gave the camera, using the name
                // kept in logo.
                File mLogoFile = new File(getExternalCacheDir(), "/" + logo);
                Uri imgUri;
                // Picks the URI form the same way startCarmera did: FileProvider from API 24, a
                // file URI below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imgUri = FileProvider.getUriForFile(this, "com.talnono.vvmanager.fileprovider", mLogoFile);
                } else {
                    imgUri = Uri.fromFile(mLogoFile);
                }
                Bitmap bitmap1 = PhotoUtils.getBitmapFromUri(imgUri, context);
                if (bitmap1!=null) {
                    mHeadImg.setImageBitmap(BitmapHandler.createRoundBitmap(bitmap1));
                    uploadStream(bitmap1);
                }
                break;
            // 取得裁剪后的图片
            case REQ_CUTE:
                // The crop result carries the bitmap in the "data" extra because startPhotoZoom
                // asks for return-data.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The cropped image is also written to logo.jpg in the external cache at JPEG
                    // quality 70.
                    File cropFile = new File(getExternalCacheDir() + "/logo.jpg");
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(
                                    cropFile));
                            photo.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }

                        if (photo != null) {
                            mHeadImg.setImageBitmap(BitmapHandler.createRoundBitmap(photo));
                            uploadStream(photo);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Compression to JPEG quality 70 and the network call both run on a new thread so the UI
     * thread is not blocked; uploadImg reports its own failures through uploadFailed.
     */
    public void uploadStream(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                try {
                    uploadImg(isBm);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Requests a square 1:1 crop scaled to 250 by 250 pixels, returned as a bitmap in the result
     * extras under REQ_CUTE.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        //加强兼容性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("circleCrop", "true");
        // 设置裁剪
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQ_CUTE);
    }

    /**
     * 上传图片
     */

    private void uploadImg(InputStream inputStream) throws IOException {
        // Sends the raw JPEG bytes as a POST body with the user's token in the query string, reads
        // the whole reply as text and expects JSON with a boolean "success" and a "content" field.
        try {

            URL url = new URL("https://shop-api.example/api.php?op=shop_center&a=UpdateHeadic&isandroid=1&token="+MyApplication.user.getToken());

            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();

            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);
            // 允许Input、Output，不使用Cache
            httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            // 使用POST方法
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type",
                    "image/jpeg");
            DataOutputStream dos = new DataOutputStream(
                    httpURLConnection.getOutputStream());

            InputStream fis = inputStream;
            // Copies the image to the request in 8 KB blocks until the stream ends.
            byte[] buffer = new byte[8192]; // 8k
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
            }
            fis.close();
            // The request body is flushed and closed before getInputStream, which waits for the
            // server's reply.
            dos.flush();
            dos.close();

            // 读取服务器返回结果
            StringBuilder result = new StringBuilder("");
            InputStreamReader isr = new InputStreamReader(
                    httpURLConnection.getInputStream());

            BufferedReader reader = new BufferedReader(isr);

            String inputLine = null;
            while ((inputLine = reader.readLine()) != null) {
                result.append(inputLine).append("\n");
            }
            reader.close();
            isr.close();
            httpURLConnection.disconnect();

            String ret = result.toString();
            // An empty reply counts as failure.
            if (TextUtils.isEmpty(ret)) {
                uploadFailed("图片上传失败");
            } else {
                try {
                    JSONObject json = new JSONObject(ret);
                    // A missing or non-boolean "success" throws and falls to the generic failure
                    // message below.
                    boolean suc = json.getBoolean("success");
                    if (suc) {
                        JSONObject content = json.getJSONObject("content");
                        String pics = content.getString("icon");
                        // Saving the returned icon makes later setting() calls load it as an
                        // address when it is longer than 10 characters.
                        MyApplication.user.setIcon(pics);
                        x.image().bind(mHeadImg, pics, MyApplication.imageOptions);

                    } else {
                        // When success is false, "content" holds the message shown to the user.
                        String con = json.getString("content");
                        uploadFailed(con);
                    }
                } catch (Exception e) {
                    uploadFailed("图片上传失败");
                }
            }
        } catch (Exception e) {
            // Any exception, from the network or the JSON, ends in the same generic failure
            // message.
            uploadFailed("图片上传失败");
        }
    }

    /**
     * 上传失败：在主线程提示，并换回已保存的头像
     */
    private void uploadFailed(final String message) {
        // Called from the upload thread, so the toast and the view reset are posted to the UI
        // thread; setting() replaces the preview with the icon still stored in MyApplication.user.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyTost.showCenterToast(context, message, 50);
                setting();
            }
        });
    }

    //启动相机
    private void startCarmera() {
        // The name is the MD5 of the current milliseconds plus ".jpg", so each capture gets a new
        // file; REQ_CAMERA reads it back through logo.
        logo = MD5.md5("" + System.currentTimeMillis()) + ".jpg";
        File mLogoFile = new File(getExternalCacheDir(), logo);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            // From API 24 the camera gets a FileProvider content URI; below that a plain file URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.talnono.vvmanager.fileprovider", mLogoFile));
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mLogoFile));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQ_CAMERA);
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen matches the requestCode and calls the method annotated with
        // PermissionSuccess or PermissionFail for it.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    /**
     * Android 6.下的动态权限
     * 权限申请成功或失败监听
     */
    @PermissionSuccess(requestCode = REQUEST_PERMISSION_CAMARE)
    public void onCameraSuccessed(){
        // Called once camera and storage access are granted.
        startCarmera();
    }
    /**
     * Any refused permission in the camera request lands here with a hint to enable it in
     * settings.
     */
    @PermissionFail(requestCode = REQUEST_PERMISSION_CAMARE)
    public void onCameraFailed(){
        MyTost.showBigToast(context,"你拒绝访问相机,若要使用相机，请在设置中打开", 50, 0);

    }
    /**
     * Album access granted, so the picker opens with REQ_ABLUM.
     */
    @PermissionSuccess(requestCode = REQUEST_PERMISSION_ALBUM)
    public void onAblumSuccessed(){
        PhotoUtils.openPic(this, REQ_ABLUM);
    }
    /**
     * Storage access refused; the album is not opened.
     */
    @PermissionFail(requestCode = REQUEST_PERMISSION_ALBUM)
    public void onAblumFailed(){
        MyTost.showBigToast(context,"你拒绝访问相册,若要使用，请在设置中打开", 50, 0);
    }
}
