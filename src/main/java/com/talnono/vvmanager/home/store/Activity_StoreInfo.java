/*
 * Shows a store's name, business type and logo fetched from the server, opens editor screens for
 * the name and business type, and replaces the logo with a picture from the album or camera. Each
 * resume calls getData, and the isFirst and isFinish flags, the handler and the request callbacks
 * together decide whether the loading spinner, the network-error view or the content is visible. A
 * new logo goes through the popup, a PermissionGen check on API 23+, the album or camera activity,
 * onActivityResult, the system crop activity, and then a background upload whose success calls
 * getData again. The logo field carries the camera file name from startCamera into
 * onActivityResult.
 */
package com.talnono.vvmanager.home.store;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.login.Activity_RegisterPerson;
import com.talnono.vvmanager.tools.MyDialogTools;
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
 * 门店信息
 */
@ContentView(R.layout.activity_storeinfo)
public class Activity_StoreInfo extends ActivityBase implements View.OnClickListener {

	/**
	 * Views are filled by x.view().inject in onCreate and stay null before that call.
	 */
	@ViewInject(R.id.headView_title)
	private TextView mTitle;

	@ViewInject(R.id.storeinfo_logoImg)
	private ImageView mLogo;

	@ViewInject(R.id.storeinfo_nameTv)
	private TextView mName;

	@ViewInject(R.id.storeinfo_buniessTypeTv)
	private TextView mBusiness;

	/**
	 * Loading spinner, network-error placeholder and content container; the last two change
	 * visibility only while isFirst is true.
	 */
	@ViewInject(R.id.firstLoading)
	private View mLoading;
	@ViewInject(R.id.item_netwrong)
	private View mNetWrong;
	@ViewInject(R.id.mains)
	private View mMains;

	/**
	 * Root view used as the anchor when the photo popup is shown at the bottom.
	 */
	@ViewInject(R.id.main)
	private View mMain;

	/**
	 * isFirst stays true until a request succeeds, so failures before that show the full-screen
	 * error view and later failures show a toast.
	 */
	boolean isFirst = true;
	boolean isFinish = true;

	/**
	 * The message number is ignored; the spinner is shown only when isFinish is false at the
	 * moment the message arrives.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!isFinish) {
				mLoading.setVisibility(View.VISIBLE);
				mLoading.startAnimation(mRoating);
			}
			// Returning false lets Handler.handleMessage run as well, which does nothing by
			// default.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initViews, which writes to mTitle.
		x.view().inject(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes changes saved in the name and business editors appear
		// when the user comes back.
		getData();
	}

	private void getData() {
		// On the first load the content and error views are hidden and the spinner is delayed by
		// 500 ms, so a quick response never shows it.
		if(isFirst){
			mMains.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(1, 500);
			mNetWrong.setVisibility(View.GONE);
		}

		RequestParams param = new RequestParams("https://shop.example/api.php?op=shop_infor&a=ShopInfo");
		param.addBodyParameter("token", MyApplication.user.getToken());
		x.http().post(param, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The first success reveals the content; later successes only update the texts and
				// the logo.
				if(isFirst){
					isFirst = false;
					mMains.setVisibility(View.VISIBLE);
				}

				try {
					JSONObject object = new JSONObject(result);
					// When success is true, content is a JSON string that is parsed a second time;
					// otherwise content is a message string.
					if (object.getBoolean("success")) {
						JSONObject contentObject = new JSONObject(object.getString("content"));
						mName.setText(contentObject.getString("sname"));
						mBusiness.setText(contentObject.getString("corebusiness"));
						// The logo address is kept in icon so showPicsDialog can load the same
						// image.
						icon = contentObject.getString("logo");
						Log.e("---------","--------"+icon);
						if (!TextUtils.isEmpty(icon)) {
							x.image().bind(mLogo, icon, MyApplication.shopLogoimageOptions);
						}
					} else {
						String content = object.getString("content");
						// A message equal to any of the three resource strings is treated as an
						// ended session, and confirming the dialog calls MyApplication.exit.
						if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
								|| TextUtils.equals(getResources().getString(R.string.lock), content)
								|| TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
							MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
								@Override
								public void sure() {
									MyApplication.exit(context);
								}
							});
						} else {
							MyTost.showCenterToast(context, object.getString("content"), 50);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Because isFirst stays true after a failure, every resume until the first success
				// repeats the full-screen error path.
				if(isFirst){
					mNetWrong.setVisibility(View.VISIBLE);
				}else{
					MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Runs after success or error alike, so the spinner is always stopped and hidden.
				isFinish = true;
				mLoading.clearAnimation();
				mLoading.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		isDark(true, R.color.colorTrans, R.color.colorDark);
		mTitle.setText("门店信息");
	}

	/**
	 * xUtils binds clicks on these four ids to this private method.
	 */
	@Event({R.id.headView_back, R.id.storeinfo_logo, R.id.storeinfo_name, R.id.storeinfo_buniessType})
	private void onClickMethod(View view) {
		Intent iName;
		Intent iBuniess;
		switch (view.getId()) {
			case R.id.headView_back:
				onBackPressed();
				break;
			case R.id.storeinfo_logo:
				showPop() ;
				break;
			case R.id.storeinfo_name:
				// The current text is passed as the extra "name" or "business" so the editor opens
				// with it filled in.
				iName = new Intent(context, Activity_StoreChangeName.class);
				iName.putExtra("name", mName.getText().toString());
				startActivity(iName);
				break;
			case R.id.storeinfo_buniessType:
				iBuniess = new Intent(context, Activity_StoreBuniess.class);
				iBuniess.putExtra("business", mBusiness.getText().toString());
				startActivity(iBuniess);
				break;
			default:
				break;
		}
	}
	String icon ;
	Dialog mDialog ;
	ImageView imageView;
	/**
	 * Builds the dialog and its single ImageView on the first call and reuses them later, binding
	 * the current icon each time.
	 */
	private void showPicsDialog(){
		if (mDialog == null){
			mDialog = new Dialog(context) ;
			imageView = new ImageView(context);
			mDialog.setContentView(imageView);
		}
		x.image().bind(imageView,icon);
		mDialog.show() ;
	}

	private View mPopAblum;
	private View mPopPhoto;
	private MyPopupwindow mPop;
	private void showPop() {

		// The popup and its listeners are created once and kept in mPop for later calls.
		if(mPop == null) {
			View mViews = LayoutInflater.from(context).inflate(R.layout.pop_photo, null);
			mPop = new MyPopupwindow(context, mViews);
			mPopAblum = mViews.findViewById(R.id.pop_manager_photo);
			mPopPhoto = mViews.findViewById(R.id.pop_manager_takephoto);

			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Dismissal sends message 1 to mHandler and sets the window alpha back to 1.0.
					mHandler.sendEmptyMessage(1);
					WindowBackgroundAlphaUtils.backgroundAlpha(Activity_StoreInfo.this, 1.0f);
				}
			});
			// The album and camera buttons are handled by this activity's onClick.
			mPopPhoto.setOnClickListener(this);
			mPopAblum.setOnClickListener(this);
			mViews.findViewById(R.id.popm_cancle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop.dismiss();
				}
			});
		}
		// The window is dimmed to half alpha while the popup is open.
		WindowBackgroundAlphaUtils.backgroundAlpha(Activity_StoreInfo.this, 0.5f);
		setBarColor(R.color.colorTrans);
		mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
	}


	@Override
	public void onClick(View v) {
		// The popup is dismissed first, so its listener restores the alpha before another screen
		// opens.
		if(v == mPopAblum){
			mPop.dismiss();
			// On API 23+ READ_EXTERNAL_STORAGE is requested through PermissionGen, and the result
			// reaches onAlbumSuccess or onAlbumFail; older versions open the album directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					PermissionGen.needPermission(Activity_StoreInfo.this, REQUEST_PERMISSION_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE);
				} else {
					PhotoUtils.openPic(Activity_StoreInfo.this, REQ_ABLUM);
				}
			} else {
				PhotoUtils.openPic(Activity_StoreInfo.this, REQ_ABLUM);
			}
		}else if(v == mPopPhoto){
			mPop.dismiss();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The camera path needs both storage read and camera permission before startCamera
				// runs.
				PermissionGen.needPermission(Activity_StoreInfo.this, REQUEST_PERMISSION_CAMARE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
			} else {
				startCamera();
			}
		}
	}

	/**
	 * Name of the file the last camera capture was written to; REQ_CAMERA handling rebuilds the
	 * path from it.
	 */
	public String logo = "";
	/**
	 * 开启相机
	 */
	private void startCamera() {
		// The name is the MD5 hex of the current milliseconds plus ".jpg", so each capture gets a
		// new file in the external cache dir.
		logo = MD5.md5(System.currentTimeMillis() + "") + ".jpg";
		File file = new File(getExternalCacheDir(), logo);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(Activity_StoreInfo.this, "com.talnono.vvmanager.fileprovider", file));
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		// Lets the camera app use the URI passed in EXTRA_OUTPUT.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * PermissionGen request codes, separate from the activity result codes below.
	 */
	public static final int REQUEST_PERMISSION_ALBUM = 29;
	public static final int REQUEST_PERMISSION_CAMARE = 30;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// PermissionGen sends the result to the method annotated with the matching requestCode.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@PermissionSuccess(requestCode = REQUEST_PERMISSION_ALBUM)
	public void onAlbumSuccess() {
		PhotoUtils.openPic(Activity_StoreInfo.this, REQ_ABLUM);
	}

	@PermissionFail(requestCode = REQUEST_PERMISSION_ALBUM)
	public void onAlbumFail() {
		MyTost.showCenterToast(context, "您拒绝访问相册", 50);
	}

	@PermissionSuccess(requestCode = REQUEST_PERMISSION_CAMARE)
	public void onCameraSuccess() {
		startCamera();
	}

	@PermissionFail(requestCode = REQUEST_PERMISSION_CAMARE)
	public void onCameraFail() {
		MyTost.showCenterToast(context, "您拒绝访问相机", 50);
	}

	/**
	 * 调用系统相机和相册的请求码
	 */
	private final static int REQ_CUTE = 111;
	/**
	 * Result codes for the album and the camera; REQ_CUTE is the crop result.
	 */
	private final static int REQ_ABLUM = 222;
	private final static int REQ_CAMERA = 333;

	private static final String IMAGE_UNSPECIFIED = "image/*";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, such as a cancelled pick or crop, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_CUTE:
					// Because the crop asks for return-data, the cropped bitmap arrives in the
					// "data" extra and is written to logo.jpg in the external cache at JPEG
					// quality 70 before it is uploaded.
					Bundle extras = data.getExtras();
					File file = new File(getExternalCacheDir() + "/logo.jpg");
					if (extras != null) {
						final Bitmap photo = extras.getParcelable("data");
						BufferedOutputStream bos = null;
						try {
							bos = new BufferedOutputStream(new FileOutputStream(file));
							if (photo != null) {
								photo.compress(Bitmap.CompressFormat.JPEG, 70, bos);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						if (photo != null) {
							uploadStream(photo);
						} else {
							MyTost.showBigToast(context, "获取头像失败,请重试", 50, 0);
						}
					}
					break;
				// Turns the picked URI into a file path, then into a file URI, and on API 24+ into
				// a FileProvider URI before cropping.
				case REQ_ABLUM:
					if (data != null) {
						if (Activity_RegisterPerson.hasSdcard()) {
							cropImageUri = Uri.fromFile(fileCropUri);
							Uri newUri = null;
							if (data != null) {
								Uri uri = data.getData();
								String path = null;
								// A URI with an authority is resolved through the MediaStore DATA
								// column; one without an authority is used through its own path.
								if (!TextUtils.isEmpty(uri.getAuthority())) {
									Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
									if (null == cursor) {
										MyTost.showCenterToast(Activity_StoreInfo.this, "图片没找到", 50);
										return;
									}
									// Only the first row of the query is read.
									cursor.moveToFirst();
									path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
									cursor.close();
								}else {
									path = uri.getPath();
								}
								if(!TextUtils.isEmpty(path)){
									newUri = Uri.fromFile(new File(path));
								}
							}
							if (newUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								newUri = FileProvider.getUriForFile(Activity_StoreInfo.this, "com.talnono.vvmanager.fileprovider", new File(newUri.getPath()));
							}

							if (newUri != null) {
								startPhotoZoom(newUri);
							}
						} else {
							MyTost.showCenterToast(context, "设备没有SD卡！", 50);
						}
					}
					break;
				case REQ_CAMERA:
					// Rebuilds the capture file from the name stored in logo by startCamera.
					File picture = new File(getExternalCacheDir(), "/" + logo);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Uri contentUri = FileProvider.getUriForFile(Activity_StoreInfo.this, "com.talnono.vvmanager.fileprovider", picture);
						startPhotoZoom(contentUri);
					} else {
						startPhotoZoom(Uri.fromFile(picture));
					}
					break;
				default:
					break;
			}
		}
	}

	private Uri cropImageUri;
	private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photos.jpg");

	/**
	 * Sends the generic CROP intent for a 1:1 crop scaled to 250x250 and asks for the bitmap in
	 * the result extras, which comes back under REQ_CUTE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Lets the crop app read a FileProvider URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("circleCrop", "true");
		intent.putExtra("aspectY", 1);
		intent.putExtra("aspectX", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQ_CUTE);
	}

	/**
	 * The bitmap is compressed again in memory and sent on a new thread, because network calls on
	 * the main thread throw NetworkOnMainThreadException.
	 */
	public void uploadStream(final Bitmap bitmap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream isBm = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				isBm = new ByteArrayInputStream(baos.toByteArray());
				try {
					uploadImg(isBm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * POSTs the raw JPEG bytes as the request body, with the token and isandroid=1 in the query
	 * string, reads the whole reply as text and calls getData on success; exceptions are caught
	 * and dropped.
	 */
	private void uploadImg(InputStream imageStream) throws IOException {
		try {
			URL url = new URL("https://shop.example/api.php?op=shop_infor&a=UploadShop&isandroid=1"
					+"&token=" + MyApplication.user.getToken());
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();

			SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, null, null);
			// Chunked streaming with 128 KiB chunks lets the body be sent without knowing its
			// length in advance.
			int bufferSize = 128 * 1024;
			httpURLConnection.setChunkedStreamingMode(bufferSize);
			// 允许输入流
			httpURLConnection.setDoInput(true);
			// 允许输出流
			httpURLConnection.setDoOutput(true);
			// 不允许使用缓存
			httpURLConnection.setUseCaches(false);
			// 使用POST方式
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type", "image/jpeg");

			DataOutputStream dos = new DataOutputStream(
					httpURLConnection.getOutputStream());

			InputStream fis = imageStream;
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			// Copies the image in 8 KiB blocks until read returns -1 at end of stream.
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();
			dos.flush();
			dos.close();

			StringBuilder result = new StringBuilder("");
			InputStreamReader isr = new InputStreamReader(
					httpURLConnection.getInputStream());
			BufferedReader reader = new BufferedReader(isr);
			String inputLine = null;
			while ((inputLine = reader.readLine()) != null) {
				// Each line is added back with a newline, so any reply with at least one line is
				// non-empty.
				result.append(inputLine).append("\n");
			}

			reader.close();
			isr.close();
			httpURLConnection.disconnect();

			String response = result.toString();

			if (TextUtils.isEmpty(response)) {
				MyTost.showCenterToast(context, "图片上传失败", 50);
				return;
			}
			Log.e("------","--------上传结果="+result);

			try {
				JSONObject json = new JSONObject(response);
				// Here content is expected as a JSON object holding logo, unlike getData, where
				// content is a string that is parsed again.
				if (json.getBoolean("success")) {
					JSONObject content = json.getJSONObject("content");
                    String pics = content.getString("logo");
					getData();
				} else {
					MyTost.showCenterToast(context, json.getString("content"), 50);
				}
			} catch (Exception e) {
				// malformed response is ignored
			}

		} catch (Exception e) {
			// upload errors are ignored
		}
	}
}
