/*
 * Builds a JSON request body around one JSONObject. The put overloads add typed fields, get
 * exposes that object and toString serializes it. A put with an existing field name overwrites the
 * earlier value. version is kept beside the JSON and is never written into it.
 */
package com.velvono.http;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpContentParams {

    public static final String VERSION = "2.0";
    private String version = VERSION;
    private final JSONObject rootObject;

    public HttpContentParams(){
        rootObject = new JSONObject();
    }

    public HttpContentParams(String field, String value) {
        this();
        this.put(field, value);
    }

    /**
     * Each put swallows JSONException after printing the stack trace, so a rejected field, such as
     * one with a null name, is simply missing from the result.
     */
    public void put(String field, String value) {
        try {
            rootObject.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String field, int value) {
        try {
            rootObject.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject throws for NaN or infinite numbers, so such a field is dropped.
     */
    public void put(String field, double value) {
        try {
            rootObject.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String field, boolean value) {
        try {
            rootObject.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void put(String field, Object value) {
        try {
            rootObject.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String field, float value) {
        try {
            rootObject.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null param throws NullPointerException from param.get(), which the catch does not handle.
     */
    public void put(String field, HttpContentParams param) {
        try {
            rootObject.put(field, param.get());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the backing object itself, so changes made through it affect this builder.
     */
    public JSONObject get() {
        return rootObject;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        if (null != this.rootObject) {
            return this.rootObject.toString();
        } else {
            return super.toString();
        }
    }
}
