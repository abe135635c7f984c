/*
 * Handles one reply for a stock's US intraday trend data in a given range: received data goes to
 * presenter.doResponse with a USTrendDataReceiver, and onOpen schedules a RetryUSTrendDataRequest
 * built from the same request arguments.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewUSTrendDataSet
import dz.app.quote.model.DZQuoteUSTrendResp

internal class USTrendDataResponse(
    private val reqId: String?,
    private val listener: IUpdatable<ViewUSTrendDataSet>?,
    private val presenter: NewQuotationPresenter,
    private val range: String?,
    private val retryCount: Int,
    private val fields: List<String>?,
    private val stock: ViewSimpleStock
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQuoteUSTrendResp>(reqId, listener) {
    /**
     * Passes the response and its dataList to the presenter, either of which may be null, under a
     * label tagged with the requested range.
     */
    override fun onNewDataReceived(response: DZQuoteUSTrendResp?) {
        presenter.doResponse(
            "美股分时数据[$range]",
            response,
            response?.dataList,
            listener,
            USTrendDataReceiver(range, listener)
        )
    }

    override fun onOpen(msg: String?) {
        presenter.retry(
            retryCount,
            RetryUSTrendDataRequest(presenter, reqId, fields, stock, range, listener, retryCount)
        )
    }
}
