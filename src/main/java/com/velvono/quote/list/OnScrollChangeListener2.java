/*
 * Receives the new scroll position together with the previous one.
 */
package com.velvono.quote.list;

/**
 * 滚动位置变化监听回调接口
 */
public interface OnScrollChangeListener2 {

    void onScrollChanged(int x, int y, int oldX, int oldY);
}
