/*
 * Handles the one-shot reply to a tick list request bounded by a begin and end time. A non-null
 * reply goes to doReceiveTickList for the listener. A reconnect schedules TickListRetry with the
 * same stock, time range and tick type.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewTick

import dz.app.quote.model.DZQuoteTickResp

class TickListResponse(
        private val reqId: String?,
        private val listener: IUpdatable<ViewTick>?,
        private val presenter: NewQuotationPresenter,
        private val retryCount: Int,
        private val stock: ViewSimpleStock,
        private val beginTime: String,
        private val endTime: String,
        private val tickType: Int
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQuoteTickResp>(reqId, listener) {
    override fun onNewDataReceived(resp: DZQuoteTickResp?) {
        // A null reply is dropped without notifying the listener.
        resp?.let { presenter.doReceiveTickList(it, listener) }
    }

    override fun onOpen(addr: String?) {
        presenter.retry(retryCount, TickListRetry(
                presenter, reqId, stock, beginTime, endTime, tickType, listener, retryCount))
    }
}
