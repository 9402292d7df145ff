/*
 * Finds a resource id by reflection on the generated R inner class named className in the app's
 * package. Returns 0 if the class or field is missing or cannot be read.
 */
package com.obvolia.ringtonemanager.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResUtil {

	// 通过成员名取得int
	public static int getId(Context context, String className,
			String resourceName) {
		int id = 0;
		try {
			Class<?> type = Class.forName(context.getPackageName() + ".R$"
					+ className);
			Field field = type.getField(resourceName);
			// The field is static, so the object passed to getInt is ignored.
			id = field.getInt(resourceName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

}
