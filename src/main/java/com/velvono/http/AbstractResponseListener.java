/*
 * Turns a Volley JSON reply into either onSuccessCode or onErrorCode, and records the last code
 * and message for getCode and getMessage. The JSON field names come from getKeys, in the order
 * status, message, data.
 */
package com.velvono.http;

import hk.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class AbstractResponseListener implements ResponseListener {
    private int code = -1;
    private String message;

    public final int getCode() {
        return code;
    }

    /**
     * Subclasses may override this with their own field names. A null array, or one with fewer
     * than three entries, falls back to these defaults.
     */
    protected String[] getKeys() {
        return new String[] { "status", "msg", "data" };
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        code = VolleyUtils.getCodeBy(error);
        message = error.toString();
        onErrorCode(code, message);
    }

    @Override
    public void onResponse(JSONObject json) {
        String[] keys = getKeys();
        if (keys == null || keys.length < 3) {
            keys = new String[] { "status", "msg", "data" };
        }
        // A missing or non-numeric status reads as -1 and takes the error branch. Only 0 reaches
        // onSuccessCode, whose data is null when that field is absent or not an object.
        int code = json.optInt(keys[0], -1);
        this.code = code;
        this.message = json.optString(keys[1]);

        if (code == 0) {
            JSONObject data = json.optJSONObject(keys[2]);
            onSuccessCode(data);
        } else {
            String msg = json.optString(keys[1]);
            onErrorCode(code, msg);
        }
    }
}
