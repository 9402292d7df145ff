/*
 * Sends debug, warning and error lines to android.util.Log under the single tag RingtoneManager.
 */
package com.obvolia.ringtonemanager.utils;

import android.util.Log;

/**
 * Logs under one tag.
 */
public class LogUtil {
	private static final String TAG = "RingtoneManager";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text null instead of passing null to Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}
}
