/*
 * Handles one deal-statistics response for a single stock. onNewDataReceived lets the presenter's
 * doReceive map the dataList items with ViewDealStats.create and deliver them to the listener.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewDealStats
import com.velvono.quote.entity.ViewSimpleStock
import dz.app.quote.model.DZDealStatsResp

class DealStatisticsCallback(
    private val reqId: String?,
    private val listener: IUpdatable<ViewDealStats>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val stock: ViewSimpleStock
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZDealStatsResp>(reqId, listener) {


    override fun onNewDataReceived(response: DZDealStatsResp?) {
        presenter.doReceive("成交统计", response, response?.dataList, listener) { ViewDealStats.create(it) }
    }

    override fun onOpen(id: String?) {
        // The retry action repeats the request for the same stock, request id and listener,
        // passing retryCount - 1 to the new request.
        presenter.retry(retryCount) {
            presenter.requestDealStatisticsList(
                reqId, stock, listener, retryCount - 1
            )
        }
    }
}
