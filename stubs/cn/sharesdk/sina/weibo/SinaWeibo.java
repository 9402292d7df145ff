/* Stand-in for ShareSDK's Sina Weibo platform class (the SDK is not served here): its name only. */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
