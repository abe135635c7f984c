package com.velvono.http;

import hk.android.volley.NetworkResponse;
import hk.android.volley.Request;
import hk.android.volley.Response;
import hk.android.volley.toolbox.JsonRequest;

/**
 * A POST request that sends the given string as its body and returns the response body as a
 * plain string.
 */
public class PostStringRequest extends JsonRequest<String> {

    public PostStringRequest(String url, String requestBody, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        // JsonRequest is used for its string body. The result type is String, not a parsed JSON
        // value.
        super(Request.Method.POST, url, requestBody, listener, errorListener);
    }

    /** Decodes the body as {@link GetStringRequest} does (the headers' charset, else the default). */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // This throwaway request only reuses the decoding of GetStringRequest. It is never queued,
        // so its null listeners are never called.
        return new GetStringRequest(getUrl(), null, null, null).parseNetworkResponse(response);
    }
}
