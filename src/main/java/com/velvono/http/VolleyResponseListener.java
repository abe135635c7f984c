/*
 * Base class for Volley JSON callbacks that turns a server envelope into a single callback. A
 * response whose "code" is 0 goes to onSuccessCode with the unwrapped "result". Any other code, or
 * a transport error, goes to onErrorCode with a code and a message. Before dispatching, onResponse
 * stores the code and message in fields, which getCode and getMessage return.
 * analyzeResponseForResult normalises the result: an object result is passed as is, an array or
 * non-empty string is wrapped under "data", and anything else becomes an empty object.
 */
package com.velvono.http;

import android.text.TextUtils;
import android.util.Log;

import com.velvono.util.LogUtils;

import hk.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VolleyResponseListener implements ResponseListener {
    private String message = "";
    /**
     * Last envelope code; it stays 0 until a response arrives, and onErrorResponse leaves it
     * unchanged.
     */
    private int code = 0;
    protected Object tag;

    /**
     * Wraps an array result, so {"result":[1,2]} becomes {"data":[1,2]}. Failures are caught and
     * return an empty object, so callers never receive null.
     */
    private JSONObject analyzeResponse(JSONObject response) {
        try {
            JSONObject temp = new JSONObject();
            JSONArray array = response.optJSONArray("result");
            if (array == null) {
                return handleOtherObjectType(response);
            } else {
                temp.put("data", array);
                return temp;
            }
        } catch (Exception e) {
            LogUtils.ERROR.e(getClass().getSimpleName(), "解析response异常>>" + e.toString());
            return new JSONObject();
        }
    }

    private JSONObject handleOtherObjectType(JSONObject response) {
        // optString returns "" when the key is missing, which leads to an empty object. A
        // non-string value is turned into text, so {"result":5} becomes {"data":["5"]}.
        String result = response.optString("result");
        if (!TextUtils.isEmpty(result)) {
            // 将字符串形式的result重新封装为data数组
            JSONObject newResponse = new JSONObject();
            JSONArray ja = new JSONArray();
            ja.put(result);
            try {
                newResponse.put("data", ja);
            } catch (Exception e) {
                LogUtils.ERROR.e(getClass().getSimpleName(), "重新封包异常>>" + e.toString());
            }
            return newResponse;
        } else return new JSONObject();
    }

    protected JSONObject analyzeResponseForResult(JSONObject response) {
        JSONObject newResponse = response.optJSONObject("result");
        if (newResponse == null) {
            return analyzeResponse(response);
        } else return newResponse;
    }

    /**
     * A missing or non-numeric code gives -1, so onResponse treats the response as an error.
     */
    protected int analyzeCode(JSONObject response) {
        return response.optInt("code", -1);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("VolleyResponseListener", "", error);
        Log.e("VolleyResponseListener", "request take time: " + error.getNetworkTimeMs());
        // The error code comes from VolleyUtils.getCodeBy; the message is the error's toString.
        onErrorCode(VolleyUtils.getCodeBy(error), error.toString());
    }

    @Override
    public void onResponse(JSONObject response) {
        // A null response triggers neither callback.
        if (response != null) {
            int code = analyzeCode(response);
            message = response.optString("message");
            this.code = code;
            JSONObject newResponse = analyzeResponseForResult(response);
            if (code == 0) {
                onSuccessCode(newResponse);
            } else {
                // Falls back to "load failed." when the key is absent; in that case the message
                // field holds "", because optString returned its default.
                onErrorCode(code, response.optString("message", "load failed."));
            }
        }
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns this, so the tag can be set while constructing the listener inline.
     */
    public VolleyResponseListener setTag(Object tag) {
        this.tag = tag;
        return this;
    }
}
