/*
 * Captures the arguments of a trade-time request as a no-argument function, so the request can be
 * replayed later through the presenter.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable

import dz.app.quote.bean.DZTradeTime

class RetryTradeTimeRequest(private val presenter: NewQuotationPresenter,
                            private val reqId: String?,
                            private val market: Int,
                            private val tradeTimeId: Int,
                            private val listener: IUpdatable<DZTradeTime>?,
                            private val retryCount: Int
) : () -> Unit {

    /**
     * Re-issues the request with retryCount - 1, so a request begun with 3 replays with 2.
     */
    override fun invoke() {
        presenter.requestTradeTime(reqId, market, tradeTimeId, listener, retryCount - 1)
    }

}
