/*
 * File helpers rooted at external storage: building and creating directory paths, deleting files
 * and directory trees, writing strings, and reading assets. They also decode images downscaled
 * toward a target size, either returned as bitmaps, re-encoded to Base64 JPEG, or written back
 * into the same file. getFilePath is shared by DownloadFile and DeleteFiles and creates the
 * directory as a side effect. DeleteFiles passes a directory's entries to an overridable hook,
 * running inline off the main thread or on an AsyncTask from it.
 */
package com.talnono.vvmanager.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * 获得文件完整路径
	 * 
	 * @param dirPath
	 *            文件目录
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static String getFilePath(String dirPath, String fileName) {
		// No separator is added. With root R, dirPath "/download/" and fileName "a.apk", the
		// result is R + "/download/a.apk". dirPath therefore needs a leading and trailing "/".
		String rootPath = Environment.getExternalStorageDirectory().toString();
		// A dirPath that already starts with the storage root is taken as it is; any other is
		// appended to the root.
		if (dirPath.indexOf(rootPath) != 0) {
			rootPath += dirPath;
		} else {
			rootPath = dirPath;
		}
		File file = new File(rootPath);
		if (!file.exists()) {
			// Missing directories are created on demand. The path is returned whether or not
			// mkdirs succeeds.
			file.mkdirs();
		}
		return rootPath + fileName;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param str
	 *            文件夹路径 eg:/code/1314/17
	 * @return
	 */
	public static String createFileDir(String str) {
		String tmpFilePath = Environment.getExternalStorageDirectory()
				.toString();
		// Splitting "/code/1314/17" gives "", "code", "1314", "17". Empty parts are skipped, and
		// the levels are created in order with mkdir, so each parent exists before its child.
		String[] tmpStrArr = str.split("/");
		for (int i = 0; i < tmpStrArr.length; i++) {
			String tmpStr = tmpStrArr[i];
			if (!tmpStr.equals("")) {
				tmpFilePath += File.separator + tmpStr;
				File file = new File(tmpFilePath);
				if (!file.exists()) {
					file.mkdir();
				}
			}
		}
		return tmpFilePath + File.separator;
	}

	/**
	 * A missing path is a no-op.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Replaces any existing file with the string's bytes in the platform default charset. Write
	 * errors are only printed.
	 */
	public static void saveToFile(String code, String path) {
		File file = new File(path);
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(code.getBytes());
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The storage root and fileName are joined directly, so fileName must start with a separator.
	 */
	public static String getFullPath(String fileName) {
		return Environment.getExternalStorageDirectory().toString() + fileName;
	}

	/**
	 * 根据指定的图像路径和大小来获取缩略图 只适合加载本地图片
	 * 
	 * @param context
	 * @param path
	 *            图像路径
	 * @param size
	 *            指定size
	 * @return
	 */
	public static Bitmap getBitmapFromImage(Context context, String path,
			int size) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// The first pass only reads the image size, without allocating pixels.
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmpFactoryOptions);
		// For 4000x3000 with size 1000, the ratio is max(3, 4) = 4, which gives about 1000x750;
		// the decoder may round the sample size down to a power of two. size must be non-zero or
		// the division throws. An unreadable file yields a sample size of 1 and a null bitmap.
		int heightRatio = Math.max(
				bmpFactoryOptions.outHeight / size,
				bmpFactoryOptions.outWidth / size);

		if (heightRatio > 1) {
			bmpFactoryOptions.inSampleSize = heightRatio;
		} else {
			bmpFactoryOptions.inSampleSize = 1;
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, bmpFactoryOptions);
		return bmp;
	}

	public static Bitmap getBitmapFromImageByHeightExact(Context context,
			String path, int size) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmpFactoryOptions);
		int imgW = bmpFactoryOptions.outWidth;
		int imgH = bmpFactoryOptions.outHeight;
		// Only the height sets the sample size, and the result is then scaled to exactly size
		// pixels high. For 4000x3000 with size 600, the width becomes 600*4000/3000 = 800, using
		// the original dimensions for the aspect ratio.
		int heightRatio = Math.max(
				bmpFactoryOptions.outHeight / size, 1);
		bmpFactoryOptions.inSampleSize = heightRatio;
		bmpFactoryOptions.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, bmpFactoryOptions);
		if (bmp != null) {
			int newImgW = (int) (size * 1.0 * imgW / imgH);
			Bitmap tmpBmp = bmp;
			bmp = Bitmap.createScaledBitmap(bmp, newImgW, size, true);
			// The intermediate bitmap is recycled once the scaled copy exists; when it already had
			// the size, the scaling returns it as it is and it is kept.
			if (tmpBmp != bmp) {
				tmpBmp.recycle();
			}
			tmpBmp = null;
		}
		return bmp;
	}

	public static String getStringFromImage(Context context, String path,
			int size) {
		Bitmap bmp = getBitmapFromImage(context, path, size);
		// Null means the file could not be decoded as an image.
		if (bmp == null) {
			return null;
		}
		String str = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 90 and recycles the bitmap before encoding the bytes.
		// Base64.DEFAULT inserts line breaks into the output.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}
		byte[] byteArrayStreamToByteArray = byteArrayOutputStream
				.toByteArray();
		if (byteArrayOutputStream != null) {
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		str = Base64.encodeToString(byteArrayStreamToByteArray,
				Base64.DEFAULT);
		return str;
	}

	/**
	 * Overwrites the image at path with a downscaled JPEG at quality 90. The file is left
	 * unchanged when it cannot be decoded.
	 */
	public static void campressCameraFile(Context context, String path,
			int size) {
		Bitmap bmp = getBitmapFromImage(context, path, size);
		if (bmp == null) {
			return;
		}
		File file = new File(path);
		try {
			OutputStream outputStream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.flush();
			outputStream.close();
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		} catch (Exception e) {
			Log.e("File", "Erreur Camera compress : " + e.toString());
		}
	}

	public static class DeleteFiles {
		private String dir = "/download/";
		private String fileName = "";
		private boolean isInThread = false;
		private Context context = null;

		private String successMsg = "\ufffd\ufffd\ufffd\u0633\u0279\ufffd";
		private String failureMsg = "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd!";

		public DeleteFiles(Context context, String dirPath) {
			this.context = context;
			this.dir = dirPath;
		}

		public DeleteFiles(Context context, String dirPath, String fileName) {
			this.context = context;
			this.dir = dirPath;
			this.fileName = fileName;
		}

		public DeleteFiles(Context context, String dirPath, String fileName,
				String successMsg, String failureMsg) {
			this.context = context;
			this.dir = dirPath;
			this.fileName = fileName;
			if (successMsg != null) {
				this.successMsg = successMsg;
			}
			if (failureMsg != null) {
				this.failureMsg = failureMsg;
			}
		}

		/**
		 * Off the main thread the work runs inline and the toasts are suppressed. On the main
		 * thread it runs on an AsyncTask, and the result is handled in onPostExecute.
		 */
		public void start() {
			isInThread = context.getMainLooper().getThread() != Thread
					.currentThread();
			if (isInThread) {
				String result = handleDeleteFiles(dir, fileName);
				HandleResult(result);
			} else {
				new DelteFilesAction().execute(new String[] { "" });
			}
		}

		/**
		 * The default hook does nothing, so nothing is removed unless a subclass deletes the file
		 * it receives.
		 */
		protected void onHandlerFile(File file) {

		}

		protected void onSuccess() {
			if (!isInThread) {
				Toast.makeText(context, successMsg, Toast.LENGTH_LONG).show();
			}
		}

		protected void onFailure() {
			if (!isInThread) {
				Toast.makeText(context, failureMsg, Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * An empty dir yields "". A path that is missing or is not a directory still yields
		 * "success". Only direct children reach onHandlerFile, without recursion.
		 */
		private String handleDeleteFiles(String dir, String fileName) {
			String result = "";
			if (!dir.equals("")) {
				try {
					File file = new File(FileUtils.getFilePath(dir, fileName));
					if (file != null) {
						if (file.isDirectory()) {
							File[] fileList = file.listFiles();
							if (fileList != null) {
								for (File fileitem : fileList) {
									onHandlerFile(fileitem);
								}
							}
						}
					}
					result = "success";
				} catch (Exception e) {
					e.printStackTrace();
					result = "failure";
				}
			}
			return result;
		}

		private void HandleResult(String result) {
			if (result.equals("success")) {
				onSuccess();
			} else if (result.equals("failure")) {
				onFailure();
			} else if (result.equals("") && !isInThread) {
				Toast.makeText(context, "\ufffd\u06b4\u6cbb\ufffd\ufffdsdcard!", Toast.LENGTH_LONG)
				.show();
			}
		}

		class DelteFilesAction extends AsyncTask<String, String, String> {
			@Override
			protected String doInBackground(String... params) {
				String result = handleDeleteFiles(dir, fileName);
				return result;
			}

			// 执行后
			protected void onPostExecute(String result) {
				HandleResult(result);
			}
		}
	}

	/**
	 * Deletes depth-first, so each directory is empty when its own delete runs. Only the outcome
	 * for dir itself is returned, so a missing dir returns false. If listFiles returns null, true
	 * is returned and nothing is deleted.
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Lines are joined with no separator, so "a\nb" becomes "ab". Any error, including a missing
	 * asset, gives "".
	 */
	public static String getFromAssets(Context context, String fileName) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
}
