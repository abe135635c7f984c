/*
 * Replays a US-stock trend request as a no-argument function. It differs from the trend-data retry
 * only in passing a range string instead of a last trade day and a day count.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewUSTrendDataSet

/**
 * 重试美股分时数据请求
 */
class RetryUSTrendDataRequest(private val presenter: NewQuotationPresenter,
                              private val reqId: String?,
                              private val fields: List<String>?,
                              private val stock: ViewSimpleStock,
                              private val range: String?,
                              private val listener: IUpdatable<ViewUSTrendDataSet>?,
                              private val retryCount: Int
) : () -> Unit {
    /**
     * Each replay passes retryCount - 1, so the same listener is reused while the count drops by
     * one per attempt.
     */
    override fun invoke() {
        presenter.requestUSTrendDataImpl(reqId, fields, stock, range, listener, retryCount - 1)
    }

}
