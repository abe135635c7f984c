/*
 * Receives one linked A/H/ADR response for a market and code and routes its dataList through the
 * presenter's shared doReceive path with AhAdrMapper. When onOpen is called, it hands the
 * presenter's retry helper a RetryAhAdrByStock.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQueryAhAdr
import dz.app.quote.model.DZQueryAhAdrResp

internal class AhAdrResponseAdapter(
    private val reqId: String?,
    private val listener: IUpdatable<ViewQueryAhAdr>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val market: Int,
    private val code: String,
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQueryAhAdrResp>(reqId, listener) {

    override fun onNewDataReceived(response: DZQueryAhAdrResp) {
        presenter.doReceive(
            "个股关联A/H/ADR",
            response,
            response.dataList,
            listener,
            AhAdrMapper
        )
    }

    /**
     * The retry task keeps market, code and listener but not reqId, and reissues with one less
     * retry, e.g. 2 becomes 1.
     */
    override fun onOpen(address: String?) {
        presenter.retry(
            retryCount,
            RetryAhAdrByStock(
                presenter,
                market,
                code,
                listener,
                retryCount
            )
        )
    }
}
