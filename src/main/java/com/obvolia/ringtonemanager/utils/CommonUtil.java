/*
 * Static helpers with no shared state. Most use the application context from App.context, so App
 * must be set up before they are called. The music cache helper deletes files under the external
 * cache's music folder but leaves those whose names start with journal.
 */
package com.obvolia.ringtonemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obvolia.ringtonemanager.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers of the screens: toasts, sizes, hashes, files, times, the music cache, the
 * soft keyboard and the network state.
 */
public class CommonUtil {

	public static void showToast(String msg) {
		Toast.makeText(App.context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId) {
		Toast.makeText(App.context, resId, Toast.LENGTH_SHORT).show();
	}

	public static int dp2px(float dp) {
		return dp2px(App.context, dp);
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from printing as ffffffxx, so each byte
				// gives exactly two lower-case hex digits and the result is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are both required on the platform, so these checked exceptions are
			// turned into unchecked ones.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Overwrites to if it already exists. Both streams are closed even when a read or write
	 * throws, with the output closed first.
	 */
	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Seconds as m:ss, e.g. 215 as "3:35".
	 */
	public static String getFormatTime(int sec) {
		// Minutes are not wrapped into hours: 3725 seconds gives 62:05.
		return String.format("%d:%02d", sec / 60, sec % 60);
	}

	/**
	 * Deletes the cached ring files (MusicCache's entries; its journal stays) and returns the
	 * megabytes freed.
	 */
	public static float cleanMusicCache() {
		long bytes = 0;
		// listFiles returns null when the folder does not exist, which here means nothing is
		// freed.
		File[] files = new File(App.context.getExternalCacheDir(), "music").listFiles();
		if (files != null) {
			for (File f : files) {
				// The size is read before the delete because a deleted file reports length 0. Only
				// files that were actually deleted are counted.
				long len = f.length();
				if (!f.getName().startsWith("journal") && f.delete()) {
					bytes += len;
				}
			}
		}
		// For example, 3145728 bytes freed gives 3.0.
		return bytes / (1024f * 1024f);
	}

	public static void showInput(View view) {
		// The view is focused first because the keyboard is shown for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideInput(Activity activity) {
		// Uses the focused view's window token, and does nothing when no view has focus.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isNetConnected() {
		ConnectivityManager cm = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network.
		return info != null && info.isConnected();
	}
}
