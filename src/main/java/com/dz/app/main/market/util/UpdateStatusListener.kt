/*
 * Declares the two queries a screen answers about its quote-update state.
 */
package com.dz.app.main.market.util

/**
 * 行情更新状态Listener
 */
interface UpdateStatusListener {
    /**
     * @return 当前界面的行情状态
     */
    fun getQuoteStatus(): Int

    fun isUpdateEnable(): Boolean
}
