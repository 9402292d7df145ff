/*
 * Parses a JSON envelope from an xUtils request and hands the result to two abstract callbacks. A
 * "state" of 0 sends the "data" field, converted to the subclass's type argument, to onSuccess(T);
 * any other state, or an unparsable body, goes to onFailure(int, String). When the request itself
 * fails, a body cached by HttpUtils for the same URL is replayed through the same parsing, unless
 * enabledCache() returns false.
 */
package com.obvolia.ringtonemanager.server.net;

import com.obvolia.ringtonemanager.utils.JSONUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class HttpCallBack<T> extends RequestCallBack<String> {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        String result = responseInfo.result;
        LogUtils.d("--------------------response result------------------------\n" + result);
        try {
            JSONObject jo = new JSONObject(result);
            // Nonzero states pass the server's own code and "message" through; a parse or
            // conversion error is reported as code -1.
            int code = JSONUtil.getInt(jo, "state");
            switch (code) {
                case 0: {
                    T data = processResult(JSONUtil.getString(jo, "data"));
                    onSuccess(data);
                    break;
                }
                default: {
                    onFailure(code, JSONUtil.getString(jo, "message"));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(-1, "数据格式错误");
        }
    }


    private T processResult(String json) {
        // T is read from the direct superclass, so the runtime class must extend HttpCallBack with
        // a concrete argument, as in new HttpCallBack<User>(){}, where User is built by
        // JSONUtil.fromJson.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof Class) {
            // For HttpCallBack<String> the "data" text is returned unparsed.
            if (String.class.getName().equals(((Class) type).getName())) {
                return (T) json;
            }
        }
        return JSONUtil.fromJson(json, type);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        LogUtils.w(msg, error);
        // On a cache hit the stored body is handled as if it had just arrived.
        String result = HttpUtils.sHttpCache.get(getRequestUrl());
        if (result != null && enabledCache()) {
            //加载本地数据
            onSuccess(result);
        } else {
            onFailure(error.getExceptionCode(), msg);
        }
    }

    /**
     * Private, so that a subclass with a String result, whose onSuccess(String) implements
     * onSuccess(T), is not handed the whole cached envelope here.
     */
    private void onSuccess(String result) {
        LogUtils.d("--------------------cache response result------------------------\n" + result);
        try {
            JSONObject jo = new JSONObject(result);
            int code = JSONUtil.getInt(jo, "state");
            switch (code) {
                case 0: {
                    T data = processResult(JSONUtil.getString(jo, "data"));
                    onSuccess(data);
                    break;
                }
                default: {
                    onFailure(code, JSONUtil.getString(jo, "message"));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(int code, String msg);

    /**
     * Returning false makes every failure reach onFailure(int, String) instead of replaying a
     * cached body.
     */
    public boolean enabledCache() {
        return true;
    }

}
