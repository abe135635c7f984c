/*
 * Re-issues a time-range tick list request with the captured stock, begin time, end time, tick
 * type and listener.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewTick

internal class TickListRetry(
        private val presenter: NewQuotationPresenter,
        private val reqId: String?,
        private val stock: ViewSimpleStock,
        private val beginTime: String,
        private val endTime: String,
        private val tickType: Int,
        private val listener: IUpdatable<ViewTick>?,
        private val retryCount: Int
) : () -> Unit {
    /**
     * Passes retryCount - 1, so a count of 2 in the scheduling response becomes 1 here.
     */
    override fun invoke() {
        presenter.requestTickList(reqId, stock, beginTime, endTime, tickType, listener, retryCount - 1)
    }
}
