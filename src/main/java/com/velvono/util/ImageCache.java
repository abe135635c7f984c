/*
 * Process-wide bitmap store keyed by string: getInstance lazily creates the one instance with
 * double-checked locking, and its constructor builds the shared CacheMap with argument 10, to
 * which get and put delegate.
 */
package com.velvono.util;

import android.graphics.Bitmap;

public final class ImageCache {

    private static CacheMap<Bitmap> map;

    private static ImageCache mCache;

    public static ImageCache getInstance() {
        if (mCache == null) {
            synchronized (ImageCache.class) {
                if (mCache == null) {
                    mCache = new ImageCache();
                }
            }
        }
        return mCache;
    }

    private ImageCache() {
        map = new CacheMap<>(10);
    }

    public Bitmap get(String key) {
        return map.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        map.put(key, bitmap);
    }
}
