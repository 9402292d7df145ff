/*
 * Downloads one URL over HTTP GET to a local path. It writes first to the path plus ".tmp" and
 * renames that file only after the whole body has been read. download blocks the calling thread,
 * reports running byte counts to the optional observer after every chunk, and stops early when the
 * thread is interrupted.
 */
package com.obvolia.sdk.ringtone;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class FileDownloader {
	private final static String TAG = FileDownloader.class.getSimpleName();

	private String mUrl;
	private String mPath;
	/**
	 * May be null, in which case no progress is reported.
	 */
	DownloadProgressObserver mObserver;

	public interface DownloadProgressObserver {
		public void onUpdateProgress(String url, String path, int nMaxLen,
				int nCurrLen);
	}

	public FileDownloader(String url, String path,
			DownloadProgressObserver observer) {
		mUrl = url;
		mPath = path;
		mObserver = observer;
	}

	/*
	 * Return 0 if success, -1 for error
	 */
	public int download() {
		int fileLength = 0, totalLength = 0;
		boolean isGzip = false, isInterrupted = false;
		HttpURLConnection httpUrlConnection = null;
		InputStream is = null;
		OutputStream os = null;

		Log.d(TAG, "download");

		try {
			URL url = new URL(mUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			// This sets a 30 second read timeout only; no connect timeout is set.
			httpUrlConnection.setReadTimeout(30 * 1000);
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");

			Log.d(TAG, "connect to url: " + mUrl);
			httpUrlConnection.connect();
			Log.d(TAG, "connect to url done");

			// Decompression is turned on if any header's value list, in its string form, contains
			// "gzip"; the check is not tied to one header name.
			Map<String, List<String>> map = httpUrlConnection.getHeaderFields();
			if (map != null) {
				Iterator<String> ite = map.keySet().iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					String value = map.get(key).toString();
					if (value.indexOf("gzip") != -1) {
						Log.d(TAG, "found gzip format");
						isGzip = true;
						break;
					}
				}
			}

			int code = httpUrlConnection.getResponseCode();
			// A status other than 200 is only logged. fileLength then stays 0, and the observer
			// receives 0 as nMaxLen.
			if (code == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "getResponseCode = 200");
				// This is -1 when the server sends no length.
				fileLength = httpUrlConnection.getContentLength();
				Log.d(TAG, "file length is: " + fileLength);
			} else {
				Log.d(TAG, "getResponseCode failed");
			}

			Log.d(TAG, "start to download data");
			is = httpUrlConnection.getInputStream();
			if (isGzip) {
				is = new GZIPInputStream(is);
			}

			// Any leftover temp file from an earlier run is replaced.
			File file = new File(mPath + ".tmp");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			os = new FileOutputStream(file);

			byte buf[] = new byte[4096];
			for (;;) {
				int len = is.read(buf, 0, buf.length);
				if (len == -1) { // End of file reached
					break;
				}
				totalLength += len;
				os.write(buf, 0, len);

				if (mObserver != null) {
					mObserver.onUpdateProgress(mUrl, mPath, fileLength,
							totalLength);
				}

				// Thread.interrupted clears the flag. It is checked only after a read returns, so
				// an interrupt is noticed at the next chunk.
				if (Thread.interrupted()) {
					isInterrupted = true;
					break;
				}
			}
			os.close();
			is.close();
			httpUrlConnection.disconnect();
			Log.d(TAG, "downloaded length is " + totalLength);

			if (isInterrupted) {
				// The finally block still runs and deletes the partial temp file.
				return -1;
			}

			// After a rename, the temp file is gone, so the delete in finally finds nothing to
			// remove.
			file.renameTo(new File(mPath));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			// The finally block runs on every exit, including the returns above, so the connection
			// and output stream may be closed a second time.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			new File(mPath + ".tmp").delete();
		}

		Log.d(TAG, "download done");
		return 0;
	}
}
