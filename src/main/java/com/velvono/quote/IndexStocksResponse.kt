/*
 * Receives the one-shot reply that lists an index's constituent stocks and maps each one to a
 * ViewQuotation through the presenter's doReceive. It keeps all the paging and sorting arguments
 * so that a reopened connection can re-send the identical request.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.extra.DZIndexResp

class IndexStocksResponse(private val reqId: String?,
                          private val listener: IUpdatable<ViewQuotation>?,
                          private val presenter: NewQuotationPresenter,
                          private val retryCount: Int,
                          private val fields: List<String>?,
                          private val stock: ViewSimpleStock,
                          private val sortField: String,
                          private val begin: Int,
                          private val count: Int,
                          private val desc: Int) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZIndexResp>(reqId, listener) {
    override fun onOpen(reason: String?) {
        // Unlike the other responses, this one runs the base adapter's onOpen before it schedules
        // the retry.
        super.onOpen(reason)
        presenter.retry(retryCount) {
            // begin, count and desc pass through unchanged, so a retry fetches the same page in
            // the same order.
            presenter.requestIndexStocks(reqId, fields, stock, sortField, begin, count, desc, listener, retryCount - 1)
        }
    }

    override fun onNewDataReceived(resp: DZIndexResp?) {
        presenter.doReceive("指数成分股", resp, resp?.dataList, listener) {
            ViewQuotation.create(it)
        }
    }
}
