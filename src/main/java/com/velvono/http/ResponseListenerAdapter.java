/*
 * Forwards HttpUtils' results to a ResponseListener: error passes the VolleyError to
 * onErrorResponse, and response passes the JSONObject to onResponse. With a null listener, both
 * are dropped silently.
 */
package com.velvono.http;

import hk.android.volley.Response;
import hk.android.volley.VolleyError;

import org.json.JSONObject;

public class ResponseListenerAdapter {

  private static final String DEBUG_TAG = "HttpUtils>>ResponseListenerAdapter";

  private final ResponseListener mListener;

  ResponseListenerAdapter(ResponseListener listener) {

    this.mListener = listener;
  }

  void error(String url, VolleyError error, String params) {

    Response.ErrorListener listener = this.mListener;
    if (listener != null) {
      listener.onErrorResponse(error);
    }
  }

  void response(String url, String params, JSONObject response) {

    if (mListener != null) {
      mListener.onResponse(response);
    }
  }
}
