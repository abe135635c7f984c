/*
 * Re-issues the time-and-count tick list request. It calls the requestTickList overload that takes
 * time, count and isFirstTime instead of a begin and end time.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewTick

internal class TickListTimeRetry(
        private val presenter: NewQuotationPresenter,
        private val reqId: String?,
        private val stock: ViewSimpleStock,
        private val time: String,
        private val count: Int,
        private val tickType: Int,
        private val isFirstTime: Boolean,
        private val listener: IUpdatable<ViewTick>?,
        private val retryCount: Int
) : () -> Unit {
    /**
     * The count drops by one on each pass, for example from 1 to 0.
     */
    override fun invoke() {
        presenter.requestTickList(reqId, stock, time, count, tickType, isFirstTime, listener, retryCount - 1)
    }
}
