/*
 * Contract for objects whose touch-event interception the caller can switch on or off.
 */
package com.velvono.quote.chart;

public interface Intercept {
    // 配置是否需要拦截触摸事件
    void setNeedIntercept(boolean need);
}
