package com.dz.app.main.web.presenter

/**
 * 当前页面滚动事件消费监听器
 */
interface ScrollEventConsumeListener {
    /**
     * @param isConsumed 是否已经消费掉滚动事件
     * @param direction 当前滚动方向
     */
    fun onScrollingConsumed(isConsumed: Boolean, direction: Int)
}
