/*
 * Performs a blocking HTTP GET and interprets the body as a JSON envelope for subclasses.
 * getHttpResponse runs the request on a new thread and parks the caller on a shared lock until the
 * worker flags completion, yielding the body text or an empty string on failure. doCmd feeds that
 * text through the envelope check: a state other than "0" goes to onResponseError, and the data
 * field goes to parseResult, whose code becomes doCmd's result.
 */
package com.obvolia.sdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpCmd {
	
	private static final String TAG = HttpCmd.class.getSimpleName();
	
	protected String mUrl = "";
	protected String mResult = "";

	/**
	 * Blocks the calling thread until the worker finishes; an exception inside the worker leaves
	 * the result as the empty string.
	 */
	public static String getHttpResponse(final String url) {
		Log.d(TAG, "getHttpResponse - url = " + url);
		// Holder lets the anonymous thread write back through a final reference. The done flag is
		// only touched under lock.
		class Result {
			String result = "";
			boolean done = false;
		}
		final Result result = new Result();
		final Object lock = new Object();
		Thread thread = new Thread() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				//设置utf-8编码
				httpClient.getParams().setParameter(
						"http.protocol.content-charset", "UTF-8");
				httpClient.getParams().setParameter(
						"http.protocol.element-charset", "UTF-8");
				try {
					HttpGet httpGet = new HttpGet(url);
					//执行请求
					HttpResponse response = httpClient.execute(httpGet);
					//获取输入流
					InputStream inputStream = response.getEntity().getContent();
					StringBuilder sb = new StringBuilder();
					String line = null;
					//字符缓冲输入流逐行读取数据
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					// readLine drops line terminators, so lines are joined with nothing between
					// them: a body of "a\nb" comes back as "ab".
					line=reader.readLine();
					while (line != null) {
						sb.append(line);
						line=reader.readLine();
					}
					result.result = sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// closes the connection that the response's stream held
					httpClient.getConnectionManager().shutdown();
				}
				
				// Reached after the catch and finally, so the waiter is woken even when the
				// request threw an exception.
				synchronized (lock) {
					result.done = true;
					lock.notify();
				}
				
			}
		};
		thread.start();
		
		synchronized (lock) {
			try {
				// the worker may already have finished before we get here
				while (!result.done) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "getHttpResponse - response = " + result.result);
		return result.result;
	}

	public HttpCmd(String url) {
		this.mUrl = url;
	}

	/**
	 * Returns -1 for an empty response, a top level that is not a JSON object, a missing state,
	 * message or data key, or a state other than "0"; otherwise returns parseResult's code.
	 * Example: {"state":"0","message":"","data":"x"} calls parseResult("x").
	 */
	public final int doCmd() {
		mResult = HttpCmd.getHttpResponse(this.mUrl);
		if (mResult.equals("")) {
			return -1;
		}
		
		try {
			JSONTokener jsonParser = new JSONTokener(mResult);
			JSONObject mainObj = (JSONObject) jsonParser.nextValue();
			String state = mainObj.getString("state");
			String message = mainObj.getString("message");
			if (!state.equals("0")) {
				onResponseError(state, message);
				return -1;
			}

			String data = mainObj.getString("data");
			int resultParse = parseResult(data);
			if (resultParse == 0) {
				Log.d(TAG, "parseResult done");
			} else {
				Log.d(TAG, "parseResult failed");
			}
			return resultParse;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Hook called with the envelope's state and message just before doCmd returns -1; the base
	 * version does nothing.
	 */
	protected void onResponseError(String state, String errorMsg){
		
	}

	protected int parseResult(String result) {
		return 0;
	}
}
