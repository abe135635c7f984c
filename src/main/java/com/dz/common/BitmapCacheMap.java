/*
 * A two-level bitmap cache. Memory is the inherited CacheMap keyed by string, optionally backed by
 * image files under the activity's cache directory. A preferences file maps each key to its file
 * path. put stores in memory first and, when local caching is on, writes the file and records the
 * path; get checks memory, then loads the recorded file and puts it back in memory. GIFs skip
 * memory and are kept only as files, found through the same key-to-path entries.
 */
package com.dz.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velvono.util.BitmapLoader;
import com.velvono.util.CacheMap;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.FileUtils;
import com.velvono.util.IOUtil;
import com.velvono.util.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapCacheMap extends CacheMap<Bitmap> {

    /**
     * When false, only memory is used, and the file and preference steps are skipped.
     */
    private final boolean needLocalCache;

    private final String strSectionPath;

    /**
     * Changing this after entries exist means earlier key-to-path records are no longer found.
     */
    private String strPreferencesName;

    public BitmapCacheMap(int cacheSize, boolean needLocalCache) {
        super(cacheSize);
        this.needLocalCache = needLocalCache;
        strSectionPath = "picture";
        strPreferencesName = "sp_name";
    }

    /**
     * 获取相应bitmap,如果manager中没有,从本地取，默认不降采样
     *
     * @param activity activity
     * @param key      bitmap对应的key
     * @return 读取的bitmap
     */
    public synchronized Bitmap get(Activity activity, String key) {
        return get(activity, key, false);
    }

    /**
     * Returns a file only when the recorded path ends with ".gif" and that file still exists;
     * every other case yields null.
     */
    public synchronized File getGif(Activity activity, String key) {
        if (activity != null && needLocalCache && !TextUtils.isEmpty(key)) {
            String path = getCacheFilePath(activity, key);
            if (!TextUtils.isEmpty(path) && path.endsWith(".gif")) {
                File file = new File(path);
                if (file.exists()) {
                    return file;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public synchronized void put(Activity activity, String key, Bitmap bitmap, String format) {
        // The memory store happens before any check, so the bitmap is cached in memory even
        // without an activity or local caching.
        put(key, bitmap);

        if (!needLocalCache || activity == null) {
            return;
        }

        String filePath = getCachePath(activity, getSectionPath());
        // The timestamped name is used only when the key has no recorded path. A known key reuses
        // its earlier file, which is then overwritten; format only affects new names.
        String newFilePath = filePath + DateTimeUtils.getTimeWithYMDHMSS() + "." + format;
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            String file = getCacheFilePath(activity, key);
            if (!TextUtils.isEmpty(file)) {
                newFilePath = file;
            }
            // The path is recorded only when writeBitmap reports success, so a failed write leaves
            // no record pointing at it.
            if (BitmapLoader.writeBitmap(bitmap, newFilePath)) {
                PreferencesUtils.putString(activity, getPreferencesName(), key, newFilePath);
            }
        }
    }

    /**
     * A key without a recorded path gets a new timestamped ".gif" file. The stream is closed here
     * once written, and the path is recorded whatever the write did.
     */
    public synchronized File putGif(Activity activity, String key, InputStream in) {
        if (!needLocalCache || activity == null || TextUtils.isEmpty(key) || in == null) {
            return null;
        }
        File file = null;
        String path = getCacheFilePath(activity, key);
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        } else {
            file = FileUtils.getFileDir(activity, DateTimeUtils.getTimeWithYMDHMSS() + ".gif");
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileUtils.writeFile(file, in);
        IOUtil.closeSafely(in);
        PreferencesUtils.putString(activity, getPreferencesName(), key, file.getAbsolutePath());
        return file;
    }

    /**
     * @param activity   activity
     * @param key        key
     * @param isSampling 是否降采样
     * @return 读取的bitmap
     */
    public synchronized Bitmap get(Activity activity, String key, boolean isSampling) {
        // A memory hit returns at once without touching the disk.
        Bitmap bitmap = get(key);
        if (bitmap == null && activity != null && needLocalCache) {
            String path = getCacheFilePath(activity, key);
            if (!TextUtils.isEmpty(path)) {
                if (isSampling) {
                    // isSampling passes a factor of 2 to readBitmap; otherwise the file is read
                    // with the single-argument call.
                    bitmap = BitmapLoader.readBitmap(path, 2);
                } else {
                    bitmap = BitmapLoader.readBitmap(path);
                }
            }

            if (bitmap != null) {
                // The single-argument put refills memory only, so a disk read never writes the
                // file again.
                put(key, bitmap);
            }
        }
        return bitmap;
    }

    private String getCacheFilePath(Activity activity, String key) {
        return PreferencesUtils.getString(activity, getPreferencesName(), key);
    }

    /**
     * 获取缓存路径
     *
     * @param activity    act
     * @param subDir     缓存路径子目录
     * @return 缓存目录
     */
    private static String getCachePath(Activity activity, String subDir) {
        // For example, cache dir "/c" and subDir "picture" give "/c/picture/". The trailing slash
        // lets put append the file name directly, and a null activity gives "/picture/".
        return (activity != null ? activity.getCacheDir() : "") + "/" + subDir + "/";
    }

    /**
     * 获取对应该cacheMap对象的SP name
     */
    protected String getPreferencesName() {
        // Protected, so a subclass may override it to use its own preferences file.
        return strPreferencesName;
    }

    /**
     * 获取对应该cacheMap对象的本地存储路径
     */
    protected String getSectionPath() {
        return strSectionPath;
    }

    /**
     * 设置缓存bitmap的sp数据对应的name
     */
    public void setPreferencesName(String preferencesName) {
        strPreferencesName = preferencesName;
    }
}
