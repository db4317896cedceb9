/*
 * Fetches a URL with an HTTP GET, either on an AsyncTask with an optional progress dialog or
 * blocking on the caller's thread when isInThread is set. When a file name is given, the bytes go
 * to the path that FileUtils.getFilePath builds from dir and fileName, after any old file there is
 * deleted. Without a file name, the AsyncTask returns the body as a string. Subclasses override
 * onSuccess, onProcess and onFailure, which the AsyncTask calls on the main thread; the blocking
 * path calls none of them. The setters return this, so configuration chains before start.
 */
package com.talnono.vvmanager.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile {
	private String dir = "/download/";
	private String fileName = "";
	private ProgressDialog downloadDialog;
	private String url = "";
	private Context context = null;
	/**
	 * Zero means the dialog never gets progress updates. It becomes non-zero only through
	 * initDialog.
	 */
	private int dialogType = 0;
	private boolean isInThread = false;

	public DownloadFile(Context context) {
		this.context = context;
	}

	public DownloadFile(Context context, String strUrl) {
		this.context = context;
		// The URL is trimmed on construction; a null strUrl throws NullPointerException here.
		this.url = getUrl(strUrl);
	}

	public DownloadFile(Context context, String strUrl, String fileName) {
		this.context = context;
		this.url = getUrl(strUrl);
		this.fileName = fileName;
	}

	public DownloadFile(Context context, String strUrl, String dir,
			String fileName) {
		this.context = context;
		this.url = getUrl(strUrl);
		this.dir = dir;
		this.fileName = fileName;
	}

	// 去除地址首尾空白
	private String getUrl(String strUrl) {
		return strUrl.trim();
	}

	// 初始化对话框，type 为 -1 或 1 时使用水平进度条
	public DownloadFile initDialog(String title, String msg, int type) {
		downloadDialog = new ProgressDialog(context);
		downloadDialog.setMessage(msg);
		dialogType = type;
		if (type == -1 || type == 1) {
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setProgress(0);
			downloadDialog.setTitle(title);
			downloadDialog.setCancelable(false);
		}
		return this;
	}

	protected void onSuccess(String response, String path) {

	}

	protected void onProcess(String curLen, String totalLen) {

	}

	protected void onFailure(String path) {

	}

	/**
	 * A dialog that is already showing is dismissed before a new run starts. When none was
	 * configured, a default horizontal one of type -1 is built.
	 */
	public void start(boolean showDownloadDialog) {
		if (!isInThread) {
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
			if (showDownloadDialog) {
				if (downloadDialog == null) {
					initDialog("下载文件", "正在下载文件,请稍等...", -1);
				}
				downloadDialog.show();
			}
			new DownloadRequest().execute("");
		} else {
			// Runs on the caller's thread and blocks until the transfer ends. Android disallows
			// this network call on the main thread.
			threadDownladAction();
		}
	}

	public void start() {
		start(true);
	}

	// 线程下载操作
	private void threadDownladAction() {
		URL url;
		HttpURLConnection conn = null;
		try {
			try {
				url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();// 打开连接
				conn.setConnectTimeout(10000);// 设置超时间为10秒
				conn.setRequestMethod("GET");// 设置请求方式
				conn.setDoOutput(false);
				// Asking for identity encoding stops transparent gzip, so the bytes read match the
				// content length used for progress.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.connect();

				// This path always writes to dir plus fileName. An IOException is only printed,
				// and no result reaches the caller.
				String path = FileUtils.getFilePath(dir, fileName);
				FileUtils.deleteFile(path);
				File outputFile = new File(path);
				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = conn.getInputStream();
				byte[] buff = new byte[1024];
				int len = -1;
				while ((len = is.read(buff)) != -1) {
					if (fos != null) {
						fos.write(buff, 0, len);
					}
				}
				if (fos != null) {
					fos.close();
				}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String getDir() {
		return dir;
	}

	public DownloadFile setDir(String dir) {
		this.dir = dir;
		return this;
	}

	public String getFileName() {
		return fileName;
	}

	public DownloadFile setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public boolean isInThread() {
		return isInThread;
	}

	public DownloadFile setInThread(boolean isInThread) {
		this.isInThread = isInThread;
		return this;
	}

	class DownloadRequest extends AsyncTask<String, String, String> {
		/**
		 * In string mode a chunk is kept only while the running total stays below 2,097,152 bytes
		 * (2 MiB). Later chunks are dropped, so a larger body comes back cut short.
		 */
		private int maxLength = 2 * 1024 * 1024;

		@Override
		protected String doInBackground(String... params) {
			URL url;
			HttpURLConnection conn = null;
			try {
				try {
					url = new URL(DownloadFile.this.url);
					conn = (HttpURLConnection) url.openConnection();// 打开连接
					conn.setConnectTimeout(10000);// 设置超时间为10秒
					conn.setRequestMethod("GET");// 设置请求方式
					conn.setDoOutput(false);
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					int totalLength = 0;
					// The server reports -1 when the length is unknown. The total then stays 0,
					// which becomes the dialog's maximum.
					if (conn.getContentLength() != -1) {
						totalLength = conn.getContentLength();
					}
					FileOutputStream fos = null;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (!fileName.equals("")) {
						String path = FileUtils.getFilePath(dir, fileName);
						FileUtils.deleteFile(path);
						File outputFile = new File(path);
						fos = new FileOutputStream(outputFile);
					}
					InputStream is = conn.getInputStream();
					byte[] buff = new byte[1024];
					int len = -1, curLen = 0;
					while ((len = is.read(buff)) != -1) {
						curLen += len;
						// curLen is increased before the check, so the chunk that crosses the
						// limit is already excluded. For example, 2,096,000 bytes plus a
						// 1,024-byte chunk gives 2,097,024, which is kept, while the next chunk is
						// not.
						if (fileName.equals("") && curLen < maxLength) {
							baos.write(buff, 0, len);
						}
						// Progress is published only in file mode, once per chunk before that
						// chunk is written.
						if (fos != null) {
							publishProgress(String.valueOf(curLen),
									String.valueOf(totalLength));
							fos.write(buff, 0, len);
						}
					}
					String str = "";
					if (fileName.equals("")) {
						// ByteArrayOutputStream.toString decodes with the platform default
						// charset.
						str = baos.toString();
					}
					baos.close();
					if (fos != null) {
						fos.close();
					}
					is.close();
					// File mode returns "" and string mode returns the body. Both count as success
					// in onPostExecute.
					return str;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Null is reached only after an IOException, and onPostExecute turns it into
			// onFailure.
			return null;
		}

		protected void onProgressUpdate(String... values) {
			DownloadFile.this.onProcess(values[0], values[1]);
			if (downloadDialog != null && dialogType != 0) {
				// The progress values travel as strings and are parsed back to int here, on the
				// main thread.
				downloadDialog.setProgress(Integer.valueOf(values[0]));
				downloadDialog.setMax(Integer.valueOf(values[1]));
			}
		}

		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
			String path = "";
			// In string mode the path passed to the callbacks is "".
			if (!fileName.equals("")) {
				path = FileUtils.getFilePath(dir, fileName);
			}
			// An empty body is still a success; only null means failure.
			if (response == null) {
				onFailure(path);
			} else {
				onSuccess(response, path);
			}
		}
	}
}
