/*
 * Handles the one-shot reply to a raw tick request. The reply's tick list goes to doReceive with
 * TickSourceMapper, so the listener gets DZQuoteTick objects instead of ViewTick. A reconnect
 * schedules TickSourceRetry.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock

import dz.app.quote.bean.DZQuoteTick
import dz.app.quote.model.DZQuoteTickResp

class TickSourceResponse(
        private val reqId: String?,
        private val listener: IUpdatable<DZQuoteTick>?,
        private val presenter: NewQuotationPresenter,
        private val retryCount: Int,
        private val stock: ViewSimpleStock,
        private val time: String,
        private val count: Int,
        private val tickType: Int
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQuoteTickResp>(reqId, listener) {

    override fun onNewDataReceived(resp: DZQuoteTickResp?) {
        // resp may be null here. Both a null reply and a null list are passed on to doReceive
        // without a check.
        presenter.doReceive("历史分笔原生", resp, resp?.dataList, listener, TickSourceMapper)
    }

    override fun onOpen(addr: String?) {
        presenter.retry(retryCount, TickSourceRetry(
                presenter, reqId, stock, time, count, tickType, listener, retryCount))
    }
}
