/*
 * Keeps an in-memory list of items identified by their KeyMark key, and subclasses supply file
 * persistence per user id through readFileCache and writeFileCache. Every public method except
 * removeImpl locks on the cache instance, so callers on different threads share one consistent
 * list. copy hands out a separate list that can be iterated outside the lock. isFromCache records
 * whether the current contents were loaded from the cache, and callers set it through
 * setFromCache.
 */
package com.velvono.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存Bean 列表数据
 */
public abstract class BeanCache<T extends KeyMark> {

    /**
     * Backing store. removeImpl is the one accessor without its own lock, and both remove
     * overloads call it while holding the instance lock.
     */
    protected final ArrayList<T> beanList = new ArrayList<>();
    // 是否为缓存数据
    protected boolean isFromCache = false;

    /**
     * Subclass hook that loads the saved items for the given user id into this cache.
     */
    public abstract void readFileCache(Context context,String keyUserId);

    public abstract void writeFileCache(Context context,String keyUserId);

    /**
     * Scans the whole list for an item with the same key. A null item or a duplicate key returns
     * false and leaves the list unchanged, so adding two items with key "a" keeps only the first.
     */
    public synchronized boolean add(T t) {
        boolean isExist = false;
        for (T model : beanList) {
            if (t != null && TextUtils.equals(t.getKey(), model.getKey())) {
                isExist = true;
            }
        }
        if (!isExist && t != null) {
            return beanList.add(t);
        }
        return false;
    }

    public synchronized void addAll(List<T> list, boolean isClear) {
        if (list != null) {
            if (!isClear) {
                beanList.clear();
            }
            beanList.addAll(list);
        }
    }

    public synchronized void clear() {
        beanList.clear();
    }

    /**
     * An empty or null key never matches, even when a stored item also has an empty key.
     */
    public synchronized boolean contains(String key) {
        for (T model : beanList) {
            if (!TextUtils.isEmpty(key) && TextUtils.equals(key, model.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list holding the same item references, so callers can iterate it without
     * holding the cache lock.
     */
    public synchronized List<T> copy() {
        List<T> temp = new ArrayList<T>(beanList.size());
        temp.addAll(beanList);
        return temp;
    }

    /**
     * Bounds-checked lookup: an index below 0, or at or past the size, returns null instead of
     * throwing.
     */
    public synchronized T getItem(int position) {
        if (position >= 0 && position < beanList.size()) {
            return beanList.get(position);
        }
        return null;
    }

    /**
     * Removes by key rather than by identity, so a different object with the same key is removed.
     * A null t throws when getKey is called.
     */
    public synchronized boolean remove(T t) {
        return remove(t.getKey());
    }

    /**
     * Finds the first item whose key equals the non-empty key and removes that object. An empty
     * key or no match returns false.
     */
    public boolean removeImpl(String key) {
        T temp = null;
        for (T model : beanList) {
            if (!TextUtils.isEmpty(key) && TextUtils.equals(key, model.getKey())) {
                temp = model;
                break;
            }
        }
        if (temp != null) {
            return beanList.remove(temp);
        }
        return false;
    }

    /**
     * Swaps in the given items without deduplicating keys. A null list leaves the current contents
     * untouched.
     */
    public synchronized void replace(List<T> list) {
        if (list != null) {
            beanList.clear();
            beanList.addAll(list);
        }
    }

    public synchronized void setFromCache(boolean fromCache) {
        this.isFromCache = fromCache;
    }

    public synchronized boolean remove(String key) {
        return removeImpl(key);
    }

    public synchronized boolean isEmpty() {
        return beanList.isEmpty();
    }

    public synchronized boolean isFromCache() {
        return isFromCache;
    }
}
