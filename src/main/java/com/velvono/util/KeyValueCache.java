/*
 * Stores string values by key in one named, private SharedPreferences file per instance. get and
 * put each look that file up by the name given at construction, so instances sharing a name see
 * the same data.
 */
package com.velvono.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 自定义 KV 缓存，每个实例存在一个单独的 SharedPreferences 实例
 * 
 */
public class KeyValueCache {
    protected final Context mContext;
    private final String    mName; // SharedPreferences Name

    public KeyValueCache(Context context, String name) {

        // A null or empty name is refused with a NullPointerException, so mName is never empty
        // afterwards.
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("name must not be null");
        }

        mContext = context;
        mName = name;

    }

    public String get(String key) {

        String value = null;
        try {
            if (!TextUtils.isEmpty(key)) {
                SharedPreferences editor = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
                // Returns null for an empty key or a key that was never stored.
                value = editor.getString(key, null);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return value;
    }

    public void put(String key, String value) {

        try {

            // An empty key or value is ignored, so an empty string is never stored and put cannot
            // remove an existing entry.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                SharedPreferences preferences = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, value);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
