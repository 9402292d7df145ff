/*
 * Holds the app's push message permission name as a string constant.
 */
package com.obvolia.ringtonemanager;

public final class Manifest {
	public static final class permission {
		/* 接收JPush消息时的权限 */
		public static final java.lang.String JPUSH_MESSAGE = "com.obvolia.ringtonemanager.permission.JPUSH_MESSAGE";
    }
}
