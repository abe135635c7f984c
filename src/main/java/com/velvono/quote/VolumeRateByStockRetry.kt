/*
 * Reissues the per-stock volume ratio request through requestVolumeRateListByStock with the same
 * Int reqId, market, stock code and listener, and one fewer retry remaining.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewVolumeRate

internal class VolumeRateByStockRetry(
    private val presenter: NewQuotationPresenter,
    private val reqId: Int,
    private val market: Int,
    private val stockCode: String,
    private val listener: IUpdatable<ViewVolumeRate>?,
    private val retryCount: Int
) : (() -> Unit) {
    override fun invoke() {
        presenter.requestVolumeRateListByStock(
            reqId,
            market,
            stockCode,
            listener,
            retryCount - 1
        )
    }
}
