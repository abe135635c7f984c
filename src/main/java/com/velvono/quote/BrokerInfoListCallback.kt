/*
 * Handles one broker-info response. onNewDataReceived passes the response and its dataList to the
 * presenter's doReceive, which maps items with ViewBrokerInfo.create for the listener. onOpen asks
 * the presenter to retry with the same request id and retryCount - 1.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewBrokerInfo
import dz.app.quote.model.DZBrokerInfoResp

class BrokerInfoListCallback(
    private val reqId: String?,
    private val listener: IUpdatable<ViewBrokerInfo>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZBrokerInfoResp>(reqId, listener) {


    override fun onNewDataReceived(response: DZBrokerInfoResp?) {
        presenter.doReceive("经纪名称席位信息", response, response?.dataList, listener) { ViewBrokerInfo.create(it) }
    }

    override fun onOpen(id: String?) {
        presenter.retry(retryCount) { presenter.requestBrokerInfoList(reqId, listener, retryCount - 1) }
    }
}
