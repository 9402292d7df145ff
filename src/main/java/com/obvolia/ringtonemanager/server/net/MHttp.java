/*
 * Provides the one static async HTTP client used by the services. It resolves relative paths
 * against a server base, tags each handler with an MD5 of URL plus params, and starts the GET or
 * POST. The client is configured once in the static block and reused by every call.
 */
package com.obvolia.ringtonemanager.server.net;

import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MHttp {
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Key names of the JSON response envelope: status code, message and payload.
	 */
	public final static String RESPONSE_CODE = "state";
	public final static String RESPONSE_MSG = "message";
	public final static String RESPONSE_DATA = "data";
	public static HttpCache httpCache = new HttpCache();
	static {
		// Sets a 30-second timeout and allows one retry after a one-second wait.
		client.setTimeout(30 * 1000);
		client.setMaxRetriesAndTimeout(1, 1000);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		url = getAbsoluteUrl(url);
		LogUtil.d("-------------MHttp(get url)--------------- \n" + url + "\n-----    " + params);
		// The tag is the MD5 of the absolute URL plus the params' string form, so identical
		// requests share a tag; null params contribute "null".
		responseHandler.setTag(CommonUtil.getMD5(url + params));
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		url = getAbsoluteUrl(url);
		LogUtil.d("-------------MHttp(post url)--------------- \n" + url + "\n-----    " + params);
		responseHandler.setTag(CommonUtil.getMD5(url + params));
		client.post(url, params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		String host = relativeUrl.startsWith("http://") ? "" : System.getProperty("ringserver.url", "http://203.0.113.9:18181/v2/");
		return host + relativeUrl;
	}
}
