package com.velvono.common;

import android.view.View;

/**
 * Item 选中监听事件
 */
public interface OnItemSelectedListener<T> {
    /**
     * @param view show view
     * @param data data
     * @param position 有些Adapter 回调是负数
     */
    void onItemSelected(View view, T data, int position);
}
