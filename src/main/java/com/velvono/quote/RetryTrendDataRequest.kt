/*
 * Holds every argument of a trend-data request as a no-argument function. It can then be handed to
 * NewQuotationPresenter.retry and replayed unchanged except for the retry count.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewTrendDataSet

class RetryTrendDataRequest(private val presenter: NewQuotationPresenter,
                            private val reqId: String?,
                            private val fields: List<String>?,
                            private val stock: ViewSimpleStock,
                            private val lastTradeDay: String?,
                            private val dayCount: Int,
                            private val listener: IUpdatable<ViewTrendDataSet>?,
                            private val retryCount: Int
) : () -> Unit {
    /**
     * Calls requestTrendDataImpl with the same stock, fields, last trade day, day count and
     * listener but one fewer retry. Each replay shrinks the remaining count; 2 becomes 1.
     */
    override fun invoke() {
        presenter.requestTrendDataImpl(reqId, fields, stock, lastTradeDay, dayCount, listener, retryCount - 1)
    }

}
