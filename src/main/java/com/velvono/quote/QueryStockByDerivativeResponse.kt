/*
 * Handles replies to a query for the stock behind a derivative identified by market and code. When
 * the channel opens, a retry is handed to the presenter. Received lists are passed to
 * presenter.doReceive with QueryStockByDerivativeMapper and the listener.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import dz.app.quote.model.DZQueryStockByDerivativeResp

class QueryStockByDerivativeResponse(private val reqId: String?,
                                     private val listener: IUpdatable<ViewSimpleStock>?,
                                     private val presenter: NewQuotationPresenter,
                                     private val retryCount: Int,
                                     private val market: Int,
                                     private val code: String) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQueryStockByDerivativeResp>(reqId, listener) {

    override fun onOpen(value: String?) {
        super.onOpen(value)
        // The retry task repeats the same query with retryCount minus one.
        presenter.retry(retryCount, QueryStockByDerivativeRetryTask(presenter, reqId, market, code, listener, retryCount))
    }

    override fun onNewDataReceived(resp: DZQueryStockByDerivativeResp?) {
        // resp may be null; the safe call then passes a null list, so doReceive decides what
        // happens with an empty reply.
        presenter.doReceive("衍生品查正股", resp, resp?.dataList, listener, QueryStockByDerivativeMapper)
    }
}
