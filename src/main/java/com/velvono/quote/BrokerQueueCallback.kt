/*
 * Handles one broker-queue response for a list of stocks. onNewDataReceived passes the response
 * and its dataList through the presenter's doReceive, which maps items with ViewBrokerQueue.create
 * for the listener. onOpen asks the presenter to retry by requesting the same stocks again with
 * the same request id and retryCount - 1.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewBrokerQueue
import com.velvono.quote.entity.ViewSimpleStock
import dz.app.quote.model.DZBrokerQueueResp

class BrokerQueueCallback(
    private val reqId: String?,
    private val listener: IUpdatable<ViewBrokerQueue>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val stockList: List<ViewSimpleStock>
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZBrokerQueueResp>(reqId,listener){
    override fun onNewDataReceived(response: DZBrokerQueueResp?) {
        presenter.doReceive("经纪队列",response,response?.dataList, listener) { ViewBrokerQueue.create(it) }
    }

    override fun onOpen(id: String?) {
        presenter.retry(retryCount){ presenter.requestBrokerQueue(reqId,stockList,listener,retryCount-1) }
    }
}
