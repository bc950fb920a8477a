/*
 * Downloads an update package into the download cache folder and reports through a Callback. run
 * checks that the folder exists and has room, then starts an AsyncTask that streams the HTTP body
 * to a file. The UI-thread steps of the task forward start, throttled progress, stop and the final
 * result. Errors in the background step are reported at once and flagged, so onPostExecute adds
 * only the interrupted-download case.
 */
package com.zaldefen.sdk.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zaldefen.sdk.debug.dbg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApkDownloader implements Runnable {
	private String url;
	private String md5;
	private String cacheDir;
	private long apkSize;

	/**
	 * Codes passed to Callback.onError: the first two come from run, the rest from the task.
	 */
	public final static int ERR_CACHE_EMPTY = 16;
	public final static int ERR_NOT_ENOUGH_SPACE = 17;
	public final static int ERR_DOWNLOAD_INTERRUPT = 18;
	public final static int ERR_IO_EXCEPTION = 19;
	public final static int ERR_NETWORK_UNREACHABLE = 20;

	Callback mCallback;

	public ApkDownloader(Context context, VersionInfo vi,
			Callback callback) {
		this(context, vi.apkUrl, vi.apkSize, vi.appMD5, callback);
	}

	public ApkDownloader(Context context, String url, long apkSize, String md5,
			Callback callback) {
		this.url = url;
		this.md5 = md5;
		this.mCallback = callback;
		this.cacheDir = ApkUpdater.getCachePath(ApkUpdater.PathTag.download);
		this.apkSize = apkSize;
	}

	/**
	 * Each call builds a new client with a 6-second connect timeout and a 10-second read timeout.
	 * doInBackground shuts its connection manager down when it finishes.
	 */
	final HttpClient getHttpClient() {
		/* 取得HttpClient实例 */
		HttpParams httpParams = new BasicHttpParams();

		/* 设置连接超时 */
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		/* 设置读取超时 */
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		HttpClient client = new DefaultHttpClient(httpParams);

		return client;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(cacheDir)) {
			if (mCallback != null) {
				mCallback.onError(ERR_CACHE_EMPTY);
			}
			return;
		}

		long freeSize = ApkUpdater.getCacheFreeSize(cacheDir);
		// Both sides are whole MiB with the package size rounded down: a 5,500,000-byte package
		// needs 5, so it passes when getCacheFreeSize reports 5.
		long needSize = apkSize / 1024 / 1024L;
		if (freeSize < needSize) {
			if (mCallback != null) {
				mCallback.onError(ERR_NOT_ENOUGH_SPACE);
			}
			return;
		}

		// The target is the cache folder plus the address's last path segment, so an address
		// ending in /app-2.apk saves as app-2.apk. The size travels as a string because every task
		// parameter is a String.
		new LoadFileTask(md5).execute(url, cacheDir + new File(String.valueOf(url)).getName(),
				String.valueOf(apkSize));
	}

	/**
	 * onError may be called from the worker thread inside doInBackground; the other methods run on
	 * the UI thread.
	 */
	public interface Callback {
		public void onStartNotification();

		public void onStopNotification();

		public void onProgressUpdate(int percent);

		public void onError(int errorType);

		public void onDownloadComplete(String localPath, String apkMD5);
	}

	class LoadFileTask extends AsyncTask<String, Integer, String> {
		/**
		 * Only every 20th publishProgress call reaches the callback, so with reads of up to 4096
		 * bytes at most 80 KiB arrive between two reports.
		 */
		private final static int FREQUENCY = 20;

		private String md5;

		public LoadFileTask(String md5) {
			dbg.e("task start=");
			this.md5 = md5;
		}

		private int tmpProgress = 0;
		/**
		 * Set once an error has been sent to the callback, so onPostExecute does not send a second
		 * one.
		 */
		private boolean bErr = false;

		@Override
		protected void onPreExecute() {
			if (mCallback != null) {
				mCallback.onStartNotification();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			/* 指定欲存放的檔案位置 */
			String path = params[1];

			/* 取得檔案長度 */
			long totalSize = Long.parseLong(params[2]);

			File file = new File(path);
			dbg.e(String.format("url=%s p=%s size=%d", url, path, totalSize));
			if (url == null || path == null) {
				return null;
			}

			/* 删除檔案 */
			if (file.exists())
				file.delete();

			HttpClient client = null;
			HttpGet get = null;
			InputStream is = null;
			RandomAccessFile writer = null;

			try {
				client = getHttpClient();
				get = new HttpGet(url);

				try {
					/* 加入断点位置 */
					get.addHeader(new BasicHeader("Range", "bytes=0-" + totalSize));
					HttpResponse response = client.execute(get);

					int responseCode = response.getStatusLine().getStatusCode();
					if (responseCode == HttpStatus.SC_OK
							|| responseCode == HttpStatus.SC_PARTIAL_CONTENT) {
						/* 取得网络檔案 */
						is = response.getEntity().getContent();

						int blockSize = 4096;
						byte buf[] = new byte[blockSize];

						float current = 0;
						// Percent is measured against the expected size, not the response length:
						// 2,048,000 bytes read of 4,096,000 gives 50.
						float finish = current + totalSize;

						/* 存下檔案 */
						writer = new RandomAccessFile(file, "rw");
						writer.seek(0);

						while (true) {
							int byteCount = is.read(buf);
							if (byteCount == -1)
								break;

							writer.write(buf, 0, byteCount);

							current += byteCount;
							int percent = (int) ((current / finish) * 100);
							publishProgress(percent);
							if (isCancelled()) {
								path = null;
								break;
							}
						}

						is.close();
						writer.close();
					} else {
						bErr = true;

						if (mCallback != null) {
							mCallback
									.onError(ApkDownloader.ERR_NETWORK_UNREACHABLE);
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
					bErr = true;

					if (mCallback != null) {
						mCallback.onError(ApkDownloader.ERR_IO_EXCEPTION);
					}
				}

			} finally {
				// Runs on every exit. The success path may already have closed the streams;
				// closing them again is allowed, and any failure here is dropped.
				if (null != client)
					client.getConnectionManager().shutdown();
				try {
					if (null != writer) writer.close();
					if (null != is) is.close();
				} catch (IOException e) {
				}
			}

			if (bErr) {
				path = null; // 置空路径返回，错误已报告，onPostExecute 不再报告下载中断
			}

			return path;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			tmpProgress++;
			if (tmpProgress == FREQUENCY) {
				if (mCallback != null) {
					mCallback.onProgressUpdate(values[0]);
				}
				tmpProgress = 0;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result without bErr means no path came back and no error was reported yet, so
			// it becomes ERR_DOWNLOAD_INTERRUPT. The file is not hashed here; the expected MD5 is
			// handed on with the path.
			if (mCallback != null) {
				mCallback.onStopNotification();

				if (result != null) {
					mCallback.onDownloadComplete(result, md5);
				} else if (!bErr) {
					mCallback
							.onError(ApkDownloader.ERR_DOWNLOAD_INTERRUPT);
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
