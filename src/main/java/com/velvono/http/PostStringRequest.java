package com.velvono.http;

import hk.android.volley.NetworkResponse;
import hk.android.volley.Request;
import hk.android.volley.Response;
import hk.android.volley.toolbox.HttpHeaderParser;
import hk.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

/**
 * A POST request that sends the given string as its body and returns the response body as a
 * plain string.
 */
public class PostStringRequest extends JsonRequest<String> {

    public PostStringRequest(String url, String requestBody, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
