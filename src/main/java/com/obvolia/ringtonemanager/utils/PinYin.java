package com.obvolia.ringtonemanager.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Index letters of names: the upper-case first letter of the first character's pinyin.
 */
public class PinYin {

	public static String getHeadPinYin(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = name.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			c = pinyin[0].charAt(0);
		}
		return String.valueOf(c).toUpperCase();
	}
}
