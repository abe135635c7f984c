/*
 * Volley GET request that delivers the raw response body as a String, decoded with the charset
 * named in the response headers and cached according to its cache headers.
 */
package com.velvono.http;

import hk.android.volley.NetworkResponse;
import hk.android.volley.Request;
import hk.android.volley.Response;
import hk.android.volley.toolbox.HttpHeaderParser;
import hk.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GetStringRequest extends JsonRequest<String> implements HttpUtilsFactory.ContentType {

    Map<String, String> mapHeader;

    /**
     * A null map falls back to Volley's default headers. A map set through setMapHeader is used as
     * it is, in place of those defaults.
     */
    @Override
    public Map<String, String> getHeaders() {
        if (mapHeader == null) {
            return super.getHeaders();
        } else {
            return mapHeader;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        String parsed;
        try {
            // parseCharset takes the charset from Content-Type. If the runtime does not support
            // it, the platform default charset is used instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Always returns a success result; no status or JSON check happens here.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    public GetStringRequest(String url, String requestBody, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, requestBody, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    public void setMapHeader(Map<String, String> mapHeader) {
        this.mapHeader = mapHeader;
    }

}
