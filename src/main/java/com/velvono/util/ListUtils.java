/*
 * Provides list helpers for items that carry a string key through KeyMark: merging without
 * duplicate keys, looking up an item by key and building a key map. It also offers order-free
 * comparison, copying an array to a list, and null-safe checks.
 */
package com.velvono.util;

import android.text.TextUtils;

import com.velvono.common.KeyMark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {

    public static <T extends KeyMark> List<T> appendMore(List<T> list,
                                                         List<T> more) {

        // Same merge as the three-argument form, without sorting.
        return appendMore(list, more, null);
    }

    public static <T extends Comparable<T>>

    boolean compare(List<T> src, List<T> dst) {

        // Compares the lists as multisets: sorted copies are compared item by item, so [2,1,2]
        // equals [1,2,2] but not [1,1,2]. The input lists keep their order.
        if (null == src || null == dst || src.size() != dst.size()) { // 长度不一致
            return false;
        }

        List<T> canCompare = new ArrayList<>(src);
        List<T> aimCompare = new ArrayList<>(dst);
        Collections.sort(canCompare);
        Collections.sort(aimCompare);
        for (int i = 0; i < canCompare.size(); i++) { // 每个都相等
            T t = canCompare.get(i);
            T t2 = aimCompare.get(i);

            if (!t.equals(t2)) {

                return false;
            }
        }
        return true;
    }

    /**
     * 判断列表中是否包含带有特定key的项目
     * 
     * @param items
     * @param key
     * @return 小于0表示不存在
     */

    public static <T extends KeyMark> int
    indexOf(List<? extends
            KeyMark> items, T key) {
        if (items == null || items.size() == 0) { return -1; }

        for (int i = 0, s = items.size(); i < s; i++) {
            // TextUtils.equals treats two null keys as equal; the key argument itself must be
            // non-null.
            if (TextUtils.equals(key.getKey(), items.get(i).getKey())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 数组转List
     * 
     * @param arrays
     * @return
     */

    public static <T> List<T> toList(T[] arrays) {

        if (arrays == null || arrays.length == 0) {
            // The empty result is immutable, while a non-empty one is a new, modifiable ArrayList.
            return Collections.emptyList(); // 不可改变
        }

        List<T> list = new ArrayList<>(arrays.length);
        list.addAll(Arrays.asList(arrays));
        return list;
    }

    @SuppressWarnings("unchecked")

    public static Map<String, ? super KeyMark>
    toMap(List<? extends
            KeyMark> keyMarks) {
        Map<String, KeyMark> _map = new HashMap<>(keyMarks.size());
        for (KeyMark km : keyMarks) {
            // When a key repeats, the map keeps the last item with that key.
            _map.put(km.getKey(), km);
        }

        return (Map<String, ? super KeyMark>) _map;
    }

    public static <T extends KeyMark> List<T>

    appendMore(List<T> list,
               List<T> more, Comparator<T> comparator) {

        // Every item of list stays, even with repeated keys. An item of more is appended only when
        // its key is absent from list. cacheMap is not updated while appending, so two items in
        // more with the same new key are both added: list keys [a,b] and more [b,c,c] give
        // [a,b,c,c].
        List<T> appended = new ArrayList<>(list.size() + more.size());

        Map<String, T> cacheMap = new HashMap<>();

        for (T km1 : list) {
            cacheMap.put(km1.getKey(), km1);
        }

        appended.addAll(list);

        for (T km2 : more) {
            if (!cacheMap.containsKey(km2.getKey())) {
                appended.add(km2);
            }

        }
        // Sorting, when a comparator is given, runs on the merged copy and leaves the inputs
        // untouched.
        if (null != comparator) {
            Collections.sort(appended, comparator);
        }

        return appended;
    }

    public static <T> boolean isNullOrEmpty(List<T> ts) {
        return null == ts || ts.isEmpty();
    }

    public static <T> void sort(List<T> ts, Comparator<T> comparator) {
        // Sorts the given list in place.
        Collections.sort(ts, comparator);
    }
}
