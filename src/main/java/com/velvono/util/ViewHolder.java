/*
 * Caches a row view's children by id: getView checks the SparseArray first, calls findViewById
 * only on a miss, and casts the result to the caller's requested type.
 */
package com.velvono.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    private final SparseArray<View> views;
    private final View convertView;

    public ViewHolder(View convertView) {
        views = new SparseArray<View>();
        this.convertView = convertView;
    }

    public <T extends View> T getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = convertView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }
}
