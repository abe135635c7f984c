/*
 * Captures a block-list-by-stock request's id, market, code, type, level and listener as a
 * no-argument function that repeats that request.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewBlock

internal class RetryBlockListByStock(
    private val presenter: NewQuotationPresenter,
    private val reqId: Int,
    private val market: Int,
    private val code: String,
    private val type: Int,
    private val level: Int,
    private val listener: IUpdatable<ViewBlock>?,
    private val retryCount: Int
) : () -> Unit {
    /**
     * Each invocation reissues with retryCount - 1; e.g. a task built with 2 requests with 1.
     */
    override fun invoke() {
        presenter.requestBlockListByStock(
            reqId,
            market,
            code,
            type,
            level,
            listener,
            retryCount - 1
        )
    }
}
