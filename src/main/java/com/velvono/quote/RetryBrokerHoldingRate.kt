/*
 * Retry task from BrokerHoldingRateResponseAdapter that captures market, code, page, page size,
 * language and listener as a no-argument function.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewBrokerAnalysis

internal class RetryBrokerHoldingRate(
    private val presenter: NewQuotationPresenter,
    private val market: Int,
    private val code: String,
    private val pageNum: Int,
    private val pageSize: Int,
    private val language: String,
    private val listener: IUpdatable<ViewBrokerAnalysis.HoldingRate>?,
    private val retryCount: Int
) : () -> Unit {
    /**
     * Passes the same page and language, so a retry fetches the same page again; the count drops
     * by one, e.g. 3 becomes 2.
     */
    override fun invoke() {
        presenter.requestBrokerHoldingRateList(
            market,
            code,
            pageNum,
            pageSize,
            language,
            listener,
            retryCount - 1
        )
    }
}
