/*
 * Reads the common header fields of a quote JSON response and sends status 0 to onSuccessCode with
 * the whole object, and any other status to onErrorCode with the message. Transport failures also
 * reach onErrorCode, with a code from VolleyUtils. Both entry points are final, so subclasses
 * implement only the two hooks.
 */
package com.velvono.quote;

import com.velvono.http.ResponseListener;
import com.velvono.http.VolleyUtils;

import hk.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 行情使用到的请求回调
 *
 * @see ResponseListener
 *
 */
public abstract class QuotationResponseListener implements ResponseListener {
    private final String mUrl;
    private int status;
    private int requestType;
    private int requestId;
    private String message;
    private String serverTime;

    public QuotationResponseListener(String url) {
        this.mUrl = url;
    }

    @Override
    public final void onResponse(JSONObject origin) {
        // A missing field defaults to -2018, so a response without a status goes to the error
        // path. The getters keep the last parsed response, because transport errors do not update
        // them.
        status = origin.optInt("status", -2018);
        requestType = origin.optInt("reqtype", -2018);
        requestId = origin.optInt("reqid", -2018);
        message = origin.optString("msg");
        serverTime = origin.optString("servertime");

        if (status == 0) {
            onSuccessCode(origin);
        } else {
            onErrorCode(status, message);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        onErrorCode(VolleyUtils.getCodeBy(error), error.toString());
    }

    public String getMessage() {
        return message;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getServerTime() {
        return serverTime;
    }

    public int getStatus() {
        return status;
    }
}
