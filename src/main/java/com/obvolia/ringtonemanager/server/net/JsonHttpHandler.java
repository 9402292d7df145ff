package com.obvolia.ringtonemanager.server.net;

import com.obvolia.ringtonemanager.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * Reads the server's reply {state, message, data}: state 0 hands data, as the handler's type
 * argument (a String gets the raw data), to onSuccess; any other state goes to onFailure(state,
 * message), and no usable reply to onFailure(0, …). With useCache, the last good reply of the
 * request answers instead when the network fails.
 */
public abstract class JsonHttpHandler<T> extends AsyncHttpResponseHandler {
	private static final Gson gson = new Gson();
	private final boolean useCache;
	/** The cache key: the library holds a tag only weakly, and nothing else holds this one. */
	private Object tag;

	public JsonHttpHandler() {
		this(false);
	}

	public JsonHttpHandler(boolean useCache) {
		this.useCache = useCache;
	}

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	public abstract void onSuccess(T data);

	public abstract void onFailure(int errCode, String msg);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String body;
		try {
			body = new String(responseBody, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		if (!deliver(body) && !deliverCached()) {
			onFailure(0, "数据错误");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogUtil.w("request failed: " + statusCode + " " + error);
		if (!deliverCached()) {
			onFailure(0, String.valueOf(error));
		}
	}

	private boolean deliverCached() {
		String body = useCache && getTag() != null ? MHttp.httpCache.get(getTag().toString()) : null;
		return body != null && deliver(body);
	}

	/**
	 * False when the body is no reply at all.
	 */
	@SuppressWarnings("unchecked")
	private boolean deliver(String body) {
		int state;
		String message;
		T data;
		try {
			JsonObject reply = new JsonParser().parse(body).getAsJsonObject();
			state = reply.get(MHttp.RESPONSE_CODE).getAsInt();
			JsonElement msg = reply.get(MHttp.RESPONSE_MSG);
			message = msg == null || msg.isJsonNull() ? "" : msg.getAsString();
			JsonElement json = reply.get(MHttp.RESPONSE_DATA);
			Type type = dataType();
			if (json == null || json.isJsonNull()) {
				data = null;
			} else if (type == String.class) {
				data = (T) (json.isJsonPrimitive() ? json.getAsString() : json.toString());
			} else {
				data = gson.fromJson(json, type);
			}
		} catch (RuntimeException e) {
			LogUtil.e("bad reply: " + body, e);
			return false;
		}
		if (state != 0) {
			onFailure(state, message);
			return true;
		}
		if (useCache && getTag() != null) {
			MHttp.httpCache.put(getTag().toString(), body);
		}
		onSuccess(data);
		return true;
	}

	private Type dataType() {
		Class<?> c = getClass();
		while (c.getSuperclass() != JsonHttpHandler.class) {
			c = c.getSuperclass();
		}
		Type t = c.getGenericSuperclass();
		return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : Object.class;
	}
}
