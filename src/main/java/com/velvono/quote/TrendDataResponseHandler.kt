/*
 * Handles one trend-data response for NewQuotationPresenter. Incoming data goes to doResponse with
 * the trend-data label and a TrendDataReceiver as the success step, while onOpen asks
 * presenter.retry to replay the request through RetryTrendDataRequest. Unlike the trade-time
 * handler, the same reqId serves both the base adapter and the retry. The stock, fields, last
 * trade day and day count are held only so a retry can rebuild the call.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewTrendDataSet

import dz.app.quote.bean.DZQuoteTrend
import dz.app.quote.model.DZQuoteTrendResp

/**
 * 分时数据请求
 */
class TrendDataResponseHandler(private val reqId: String?,
                               private val listener: IUpdatable<ViewTrendDataSet>?,
                               private val presenter: NewQuotationPresenter,
                               private val retryCount: Int,
                               private val fields: List<String>?,
                               private val stock: ViewSimpleStock,
                               private val lastTradeDay: String?,
                               private val dayCount: Int
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQuoteTrendResp>(reqId, listener) {
    /**
     * A null response yields a null list, and both are handed to doResponse unchanged.
     */
    override fun onNewDataReceived(newResp: DZQuoteTrendResp?) {
        val result: MutableList<DZQuoteTrend>? = newResp?.dataList
        presenter.doResponse("分时数据", newResp, result,
                listener,
                TrendDataReceiver(listener))
    }

    /**
     * Passes the current retryCount both to retry and into the request object, which subtracts one
     * when it runs.
     */
    override fun onOpen(msg: String?) {
        presenter.retry(retryCount, RetryTrendDataRequest(presenter, reqId, fields, stock, lastTradeDay, dayCount, listener, retryCount))
    }


}
