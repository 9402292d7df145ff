/*
 * Accepts a phone number only when it is non-null and exactly eleven characters long.
 */
package com.obvolia.ringtonemanager.utils;

public class CheckUtil {
	
	/**
	 * 检查手机号码
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && phone.length() == 11;
	}

}
