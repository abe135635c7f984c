/*
 * Listener called with the View and its data item when a check state changes.
 */
package com.velvono.common;

import android.view.View;

public interface OnCheckChangeListener<T> {
    void onCheckChanged(View view, T data);
}
