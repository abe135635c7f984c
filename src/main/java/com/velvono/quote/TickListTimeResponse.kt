/*
 * Handles the one-shot reply to a tick list request that is anchored at one time with a count and
 * an isFirstTime flag. A non-null reply goes to doReceiveTickList. A reconnect schedules
 * TickListTimeRetry with all of these arguments.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewTick

import dz.app.quote.model.DZQuoteTickResp

class TickListTimeResponse(
        private val reqId: String?,
        private val listener: IUpdatable<ViewTick>?,
        private val presenter: NewQuotationPresenter,
        private val retryCount: Int,
        private val stock: ViewSimpleStock,
        private val time: String,
        private val count: Int,
        private val tickType: Int,
        private val isFirstTime: Boolean
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQuoteTickResp>(reqId, listener) {
    override fun onNewDataReceived(resp: DZQuoteTickResp?) {
        // A null reply is ignored, so the listener hears nothing for it.
        resp?.let { presenter.doReceiveTickList(it, listener) }
    }

    override fun onOpen(addr: String?) {
        presenter.retry(retryCount, TickListTimeRetry(
                presenter, reqId, stock, time, count, tickType, isFirstTime, listener, retryCount))
    }
}
