/*
 * Re-issues the trade-day request for the captured MarketInfo and listener. It passes retryCount -
 * 1, so a count of 2 becomes 1 on the repeat.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity2.MarketInfo

internal class TradeDayRetry(
        private val presenter: NewQuotationPresenter,
        private val reqId: String?,
        private val info: MarketInfo,
        private val listener: IUpdatable<String>?,
        private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        presenter.requestTradeDay(reqId, info, listener, retryCount - 1)
    }
}
