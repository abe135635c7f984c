/*
 * Reissues the per-stock N-day volume ratio request with the same reqId, market, stock code, last
 * day, day count and listener, lowering the retry count by one, so a count of 3 is sent on as 2.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewVolumeRate

internal class VolumeRateByStockAndDayCountRetry(
    private val presenter: NewQuotationPresenter,
    private val reqId: String?,
    private val market: Int,
    private val stockCode: String,
    private val lastDay: Int,
    private val dayCount: Int,
    private val listener: IUpdatable<ViewVolumeRate>?,
    private val retryCount: Int
) : (() -> Unit) {
    override fun invoke() {
        presenter.requestVolumeRateListByStockAndDayCount(
            reqId,
            market,
            stockCode,
            lastDay,
            dayCount,
            listener,
            retryCount - 1
        )
    }
}
