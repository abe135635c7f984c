/*
 * Handles one reply for rising, falling and flat counts: rows go through presenter.doReceive with
 * UpDownNumMapper, and onOpen schedules an UpDownNumRetry that holds the markets, the view model
 * type and the isMarket flag.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewUpDownEven
import dz.app.quote.model.DZUpDownResp

/**
 * reqId goes only to the base adapter, and the retry rebuilds the request without it.
 */
internal class UpDownNumResponse(
    private val listener: IUpdatable<ViewUpDownEven>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val markets: IntArray,
    private val viewModelType: Int,
    private val isMarket: Boolean,
    reqId: String?
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZUpDownResp>(reqId, listener) {
    override fun onNewDataReceived(response: DZUpDownResp?) {
        presenter.doReceive(
            "涨家跌家平家数",
            response,
            response?.dataList,
            listener,
            UpDownNumMapper
        )
    }

    override fun onOpen(msg: String?) {
        presenter.retry(
            retryCount,
            UpDownNumRetry(
                presenter,
                markets,
                viewModelType,
                isMarket,
                listener,
                retryCount
            )
        )
    }
}
