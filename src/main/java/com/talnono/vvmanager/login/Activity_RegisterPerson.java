/*
 * Collects the display name and avatar for a new account, then forwards them with the phone, code
 * and number received from the previous screen to ActivityRegisterDetails. The avatar starts as a
 * random built-in head image. Tapping it opens a bottom popup that offers the album or the camera,
 * and from API 23 each choice first asks PermissionGen for runtime permissions, whose annotated
 * callbacks carry the flow on. Both sources end in startPhotoZoom, whose crop result under
 * REQ_CUTE replaces bitmap and the circular image on screen. carmeraPath ties startCarmera to the
 * REQ_CAMERA result, which rebuilds the same file name from it.
 */
package com.talnono.vvmanager.login;

import android.Manifest;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.talnono.vvmanager.tools.BitmapHandler;
import com.talnono.vvmanager.tools.GetUserPics;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.tools.PhotoUtils;
import com.talnono.vvmanager.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvmanager.views.ActivityBase;
import com.talnono.vvmanager.views.MyPopupwindow;

import java.io.File;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_registerperson)
public class Activity_RegisterPerson extends ActivityBase implements View.OnClickListener {

    /**
     * Built lazily on the first avatar tap in shoPops and reused on every later tap.
     */
    MyPopupwindow mPop;
    @ViewInject(R.id.registerPerson_img)
    private ImageView mHeadImg;
    @ViewInject(R.id.registerPerson_icon)
    private ImageView mIcon;
    @ViewInject(R.id.item_buttom_sure)
    private Button mNext;
    @ViewInject(R.id.registerPerson_name)
    private EditText mName;
    @ViewInject(R.id.main)
    private View mMain;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    /**
     * 上传头像地址
     */
    private String headPic = "";

    public static final int REQ_CAMERA = 22;
    public static final int REQ_CUTE = 24;
    public static final int REQ_ABLUM = 23;
    public static final int REQUEST_PERMISSION_ALBUM = 29;//相册权限请求
    public static final int REQUEST_PERMISSION_CAMARE = 30;//相机权限请求
    /**
     * Compared by identity in onClick to tell the popup's album and camera rows apart.
     */
    private View mPopCamera, mPopAblum;
    /**
     * Bare file name (MD5 hex of the current millis plus ".jpg") inside the external cache dir,
     * set by startCarmera and read back when the camera returns.
     */
    public String carmeraPath = "";
    /**
     * 裁剪后的图片Uri
     */
    private Uri cropImageUri;
    //选择类型
    private final static String IMAGE_UNSPECIFIED = "image/*";
    private File fileCropUri = new File(Environment.getExternalStorageDirectory()
            .getPath() + "/crop_photos.jpg");
    private File fileUri = new File(Environment.getExternalStorageDirectory()
            .getPath() + "/photo.jpg");
    private Uri imageUri;
    private static final int OUTPUT_X = 480;
    private static final int OUTPUT_Y = 480;
    /**
     * Index 0 to 6 of the default head image; forwarded as the "icon" extra even after a cropped
     * photo has replaced it.
     */
    int icon;
    private String phone;
    private String code;
    private String number;
    /**
     * Square avatar passed on as the "photo" extra: first the circle-cut default, then the raw
     * crop result, which is only rounded for display.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event handler; must run before initViews, which
        // dereferences mTitle, mNext and mName.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        MyApplication.addTempAty(this);
        mTitle.setText("设置个人资料");
        mNext.setText("下一步");
        // Next stays disabled until the name field holds text; the watcher below flips it on every
        // edit.
        mNext.setEnabled(false);
        // Math.random() is in [0,1), so the product truncates to 0..6; e.g. 0.93 * 7 = 6.51 gives
        // 6.
        icon = (int) (Math.random() * 7);
        bitmap = BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), GetUserPics.getUserHeadRes(icon)));
        mHeadImg.setImageBitmap(bitmap);
        Intent intent = getIntent();
        // Extras from the previous step, passed through unchanged by startIntent; each is null if
        // the sender omitted it.
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        number = intent.getStringExtra("number");
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isEmpty only checks length, so a name of spaces still enables Next.
                if (TextUtils.isEmpty(s.toString())) {
                    mNext.setEnabled(false);
                } else {
                    mNext.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * xUtils routes clicks on these three ids here; the popup rows live in a separately inflated
     * view and use onClick instead.
     */
    @Event({R.id.headView_back, R.id.registerPerson_img, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.registerPerson_img:
                shoPops();
                break;
            case R.id.item_buttom_sure:
                startIntent();
                break;
        }
    }

    /**
     * The name is read at tap time, so it reflects the field's current text; the Bitmap travels as
     * a Parcelable extra.
     */
    public void startIntent() {
        Intent iDetails = new Intent(context, ActivityRegisterDetails.class);
        iDetails.putExtra("phone", phone);
        iDetails.putExtra("code", code);
        iDetails.putExtra("headPic", headPic);
        iDetails.putExtra("number", number);
        iDetails.putExtra("name", mName.getText().toString());
        iDetails.putExtra("photo", bitmap);
        iDetails.putExtra("icon", icon);
        startActivity(iDetails);
    }

    private void shoPops() {
        if (mPop == null) {
            // Inflated with a null parent because the view is handed to the popup rather than
            // attached to this layout.
            View mViews = LayoutInflater.from(context).inflate(R.layout.pop_photo, null);
            mPop = new MyPopupwindow(context, mViews);
            mPopAblum = mViews.findViewById(R.id.pop_manager_photo);
            mPopCamera = mViews.findViewById(R.id.pop_manager_takephoto);
            mPopAblum.setOnClickListener(this);
            mPopCamera.setOnClickListener(this);
            // Every dismissal path, the cancel row included, restores full window opacity here.
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(Activity_RegisterPerson.this, 1.0f);
                }
            });
            mViews.findViewById(R.id.popm_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPop.dismiss();
                }
            });
        }
        // Dims the window to half opacity while the popup is shown; the dismiss listener undoes
        // it.
        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
        mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Undoes the addTempAty registration made in initViews.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mPopAblum) {
            // From API 23 storage access needs a runtime grant, and PermissionGen then calls
            // onAblumSuccess or onAblumFail; on older versions the picker opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionGen.needPermission(this, REQUEST_PERMISSION_ALBUM, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                PhotoUtils.openPic(Activity_RegisterPerson.this, REQ_ABLUM);
            }
            mPop.dismiss();

        } else if (v == mPopCamera) {
            mPop.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //直接请求相机权限
                PermissionGen.needPermission(this, REQUEST_PERMISSION_CAMARE, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE});
            } else {
                startCarmera();
            }
        }
    }

    private void startCarmera() {
        // Millisecond timestamp hashed with MD5, so each capture gets a new file name.
        carmeraPath = MD5.md5(System.currentTimeMillis() + "") + ".jpg";
        File file = new File(getExternalCacheDir(), carmeraPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.talnono.vvmanager.fileprovider", file));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQ_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only RESULT_OK proceeds; a cancelled capture leaves the avatar as it was.
            case REQ_CAMERA: if (resultCode == RESULT_OK) {
                // Rebuilds the capture file from carmeraPath; the leading "/" just joins it to the
                // cache directory.
                File picture = new File(getExternalCacheDir(), "/" + carmeraPath);
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, "com.talnono.vvmanager.fileprovider", picture);
                    startPhotoZoom(uri);
                } else {
                    uri = Uri.fromFile(picture);
                    startPhotoZoom(uri);
                }
            }
            break;
            case REQ_ABLUM:
                // The album path only proceeds when external storage reports MEDIA_MOUNTED;
                // otherwise a toast is shown.
                if (hasSdcard()) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    Uri newUri = null;
                    if (data != null) {
                        Uri uri = data.getData();
                        String path = null;
                        // A URI with an authority is resolved to a file path through the DATA
                        // column; a missing cursor, row or column shows a toast and aborts. A URI
                        // without an authority is used as a plain path.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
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
                        if (!TextUtils.isEmpty(path)) {
                            newUri = Uri.fromFile(new File(path));
                        }
                    }
                    // On API 24+ the resolved file is re-wrapped as a FileProvider URI before it
                    // goes to the crop app.
                    if (newUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newUri = FileProvider.getUriForFile(this, "com.talnono.vvmanager.fileprovider", new File(newUri.getPath()));
                    }
                    // With no data or an empty path, newUri stays null and nothing happens.
                    if (newUri != null && !TextUtils.isEmpty(newUri.toString())) {
                        startPhotoZoom(newUri);
                    }
                } else {
                    MyTost.showCenterToast(this, "设备没有SD卡！", 50);
                }
                break;
            case REQ_CUTE:
                // The crop app returns the image inline under "data" because startPhotoZoom set
                // return-data; a cancelled crop leaves data or the extra absent and the avatar
                // unchanged.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bitmap = extras.getParcelable("data");
                        if (bitmap != null) {
                            mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(bitmap));
                            // Hides the mIcon overlay once a user photo is shown.
                            mIcon.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Implicit crop action; startActivityForResult throws ActivityNotFoundException if no
        // installed app handles it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("circleCrop", "true");
        // 1:1 aspect scaled to 200x200, small enough to come back inside the result Intent.
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQ_CUTE);
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; read-only media report a different state and give false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to PermissionGen, which calls the annotated method whose requestCode
        // matches.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = REQUEST_PERMISSION_ALBUM)
    public void onAblumSuccess() {
        // Any exception from opening the picker is caught and ignored, so the screen just stays as
        // it was.
        try {
            PhotoUtils.openPic(Activity_RegisterPerson.this, REQ_ABLUM);
        } catch (Exception e) {

        }
    }

    @PermissionFail(requestCode = REQUEST_PERMISSION_ALBUM)
    public void onAblumFail() {
        MyTost.showCenterToast(context, "您拒接访问相册", 50);
    }

    @PermissionSuccess(requestCode = REQUEST_PERMISSION_CAMARE)
    public void onCameraSuccess() {
        // Reached only after the camera and storage grants succeed; older versions call
        // startCarmera directly from onClick.
        startCarmera();
    }

    @PermissionFail(requestCode = REQUEST_PERMISSION_CAMARE)
    public void onCameraFail() {
        MyTost.showCenterToast(context, "您拒接访问相机", 50);
    }
}
