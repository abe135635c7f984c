/*
 * Base ResponseListener that turns Volley callbacks into onSuccessCode and onErrorCode. A non-null
 * JSONObject goes to onSuccessCode, a null one becomes ERR_RESPONSE with "response is null", and a
 * VolleyError is logged and mapped to a code by VolleyUtils.getCodeBy. It also carries a settable
 * code, message and tag, starting at 0, "" and null.
 */
package com.velvono.http;

import android.util.Log;

import hk.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class VolleyCompleteListener implements ResponseListener {

  private String message = "";
  private int code = 0;

  protected Object tag;

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.e("VolleyResponseListener", "", error);
    Log.e("VolleyResponseListener", "request take time: " + error.getNetworkTimeMs());
    onErrorCode(VolleyUtils.getCodeBy(error), error.toString());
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

  public VolleyCompleteListener setTag(Object tag) {

    this.tag = tag;
    return this;
  }

  @Override
  public void onResponse(final JSONObject response) {

    if (response != null) {
      onSuccessCode(response);
    } else {
      onErrorCode(ERR_RESPONSE, "response is null");
    }
  }
}
