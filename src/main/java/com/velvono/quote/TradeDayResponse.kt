/*
 * Handles the one-shot reply to a trade-day request for one market. The day list goes through
 * doResponse along with a TradeDayListMapper bound to the same listener. A reconnect schedules
 * TradeDayRetry for the same MarketInfo.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity2.MarketInfo

import dz.app.quote.model.DZTradeDayResp

class TradeDayResponse(private val reqId: String?,
                       private val listener: IUpdatable<String>?,
                       private val presenter: NewQuotationPresenter,
                       private val retryCount: Int,
                       private val info: MarketInfo
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZTradeDayResp>(reqId, listener) {
    override fun onNewDataReceived(resp: DZTradeDayResp?) {
        // A new mapper is built for each reply. When invoked, it passes the list to the listener
        // with the reply's code and message.
        presenter.doResponse("交易日列表", resp, resp?.dataList, listener, TradeDayListMapper(listener))
    }

    override fun onOpen(addr: String?) {
        presenter.retry(retryCount, TradeDayRetry(presenter, reqId, info, listener, retryCount))

    }
}
