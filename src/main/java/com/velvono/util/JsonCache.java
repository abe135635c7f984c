/*
 * Stores one string per cache name in a private SharedPreferences file under the fixed key
 * "names"; write ignores null or empty content, and read returns null until something has been
 * written.
 */
package com.velvono.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 将请求的响应缓存到SharedPreferences中。
 * 当用户再次打开该界面时，将直接从该缓存中读取到旧的界面信息。
 */
public class JsonCache {
    private final Context mContext;
    private final String mName;
    private final String mDirectoryPath;

    public JsonCache(Context context, String name) {
        this(context, name, null);
    }

    public JsonCache(Context context, String cacheFileName, String cacheDir) {
        mContext = context;
        // An empty or null name falls back to "JsonCache", so such instances share one preferences
        // file.
        mName = TextUtils.isEmpty(cacheFileName) ? JsonCache.class.getSimpleName() : cacheFileName;
        mDirectoryPath = TextUtils.isEmpty(cacheDir) ? context.getFilesDir().getPath() : cacheDir;
    }

    public String read() {
        return readFromSP();
    }

    public void write(String content) {
        if (TextUtils.isEmpty(content)) return;
        writeToSP(content);
    }

    private void writeToSP(String content) {
        SharedPreferences pref = mContext.getSharedPreferences(mName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("names", content);
        // commit writes synchronously before returning; its success result is ignored.
        editor.commit();
    }

    private String readFromSP() {
        SharedPreferences pref = mContext.getSharedPreferences(mName,
                Context.MODE_PRIVATE);
        SharedPreferences result = pref;
        String number = result.getString("names", null);

        return number;
    }
}
