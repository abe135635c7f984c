/*
 * String-keyed map whose methods all synchronize on the instance; empty keys and null values are
 * ignored, so a null from get means absent or an empty key.
 */
package com.velvono.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CacheMap<V> {

    // default init size is 10
    private final Map<String, V> map;

    public CacheMap(int initSize) {
	// A non-positive initSize is replaced by the default capacity.
	if (initSize > 0) {
	    map = new HashMap<String, V>(initSize);
	} else {
	    map = new HashMap<String, V>(10);
	}
    }

    public synchronized void clear() {
	map.clear();
    }

    public synchronized V get(String name) {
	if (!TextUtils.isEmpty(name)) {
	    return map.get(name);
	}
	return null;
    }

    public synchronized void put(String name, V v) {
	if (!TextUtils.isEmpty(name) && v != null) {
	    map.put(name, v);
	}
    }
}
