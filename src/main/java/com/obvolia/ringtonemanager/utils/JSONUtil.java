/*
 * Converts objects to and from JSON through one shared Gson instance, built once in the static
 * initializer. Also reads org.json fields, catching JSONException and returning a fallback value
 * instead.
 */
package com.obvolia.ringtonemanager.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	private static Gson gson = null;
	private static JSONUtil instance = null;

	static {
		// Dates are written and parsed as fourteen digits with no separators, following
		// yyyyMMddHHmmss.
		gson = new GsonBuilder().setDateFormat("yyyyMMddHHmmss").create();
	}

	public static JSONUtil getInstance() {
		if (instance == null) {
			instance = new JSONUtil();
		}
		return instance;
	}

	/**
	 * 序列化:将对象转换为JSON字符串
	 * 
	 * @param obj
	 * @return
	 */
	public static String objectToJson(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * 反序列化:将json字符串转换成实体对象
	 * 
	 * @param <T>
	 * @param json
	 * @param type
	 * @return
	 */
	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	/**
	 * 
	 * 获取JSONObject对象的int属性，如果是该属性null或无 则返回-1.
	 * 
	 * @param jo
	 * @param key
	 * @return
	 */
	public static int getInt(JSONObject jo, String key) {
		// A missing key gives -1, so a stored -1 cannot be told apart from a missing one.
		int value = -1;
		try {
			value = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 
	 * 获取JSONObject对象的String属性，如果是该属性null或无 则返回null.
	 * 
	 * @param jo
	 * @param key
	 * @return
	 */
	public static String getString(JSONObject jo, String key) {
		// A missing key gives null; org.json's getString turns non-string values such as numbers
		// into their text form.
		String value = null;
		try {
			value = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
}
