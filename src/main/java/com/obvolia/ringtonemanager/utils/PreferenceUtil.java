/*
 * Stores values in the app's private SharedPreferences file, named after the package; objects are
 * kept as JSON strings through JSONUtil. Writes use commit, so they complete before the method
 * returns.
 */
package com.obvolia.ringtonemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;

public class PreferenceUtil {

	public static void putString(Context context, String name, String value) {
		SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public static String getString(Context context, String name, String defValue) {
		SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return spf.getString(name, defValue);
	}

	public static void putObject(Context context, String name, Object object) {
		SharedPreferences sp = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE);
		// The whole object is replaced by its current JSON form on every call.
		sp.edit().putString(name, JSONUtil.objectToJson(object)).commit();
	}

    public static <T> T getObject(Context context, String name, Type type) {
        SharedPreferences sp = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key yields an empty string, and Gson returns null for empty input, so callers
        // must handle a null result.
        String json = sp.getString(name, "");
        return JSONUtil.fromJson(json, type);
    }
}
