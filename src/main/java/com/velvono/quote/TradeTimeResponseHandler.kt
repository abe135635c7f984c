/*
 * Handles a single trade-time response for NewQuotationPresenter. Received data goes to
 * presenter.doResponse, labelled as the trade-time schedule, with a TradeTimeDataReceiver for the
 * success path. An onOpen callback instead schedules a RetryTradeTimeRequest built from the
 * original arguments. newReqId goes only to the base adapter, while reqId is kept for the retry.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable

import dz.app.quote.bean.DZTradeTime
import dz.app.quote.model.DZTradeTimeResp

class TradeTimeResponseHandler(newReqId: String?,
                               private val listener: IUpdatable<DZTradeTime>?,
                               private val presenter: NewQuotationPresenter,
                               private val retryCount: Int,
                               private val reqId: String?,
                               private val market: Int,
                               private val tradeTimeId: Int
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZTradeTimeResp>(newReqId, listener) {
    /**
     * When the response itself is null, the data list is null too; doResponse receives both.
     */
    override fun onNewDataReceived(newResp: DZTradeTimeResp?) {
        val result: MutableList<DZTradeTime>? = newResp?.dataList
        presenter.doResponse("交易时间安排", newResp, result,
                listener,
                TradeTimeDataReceiver(presenter, listener))
    }

    /**
     * The retry carries the current count; the decrement happens only when RetryTradeTimeRequest
     * runs.
     */
    override fun onOpen(msg: String?) {
        presenter.retry(retryCount, RetryTradeTimeRequest(presenter, reqId, market, tradeTimeId, listener, retryCount))
    }
}
