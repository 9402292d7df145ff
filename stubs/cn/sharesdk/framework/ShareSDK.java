/*
 * Stand-in for ShareSDK's entry class (the SDK is not served here). It knows the platforms the app
 * names and hands out one Platform object per name; there is no share server behind it.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final String[] NAMES = {"SinaWeibo", "QQ", "WechatMoments"};
	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		synchronized (PLATFORMS) {
			for (String name : NAMES) {
				if (!PLATFORMS.containsKey(name)) {
					PLATFORMS.put(name, new Platform(name));
				}
			}
		}
	}

	/** Returns null for a platform name it does not know. */
	public static Platform getPlatform(Context context, String name) {
		initSDK(context);
		synchronized (PLATFORMS) {
			return PLATFORMS.get(name);
		}
	}
}
