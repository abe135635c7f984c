/*
 * Turns a broker holding-rate response into a single HoldingRate snapshot and chooses the data,
 * empty or error callback by response code. When onOpen is called, it retries with the same
 * market, code, paging and language.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewBrokerAnalysis
import dz.app.quote.model.DZBrokerHoldingRateResp

internal class BrokerHoldingRateResponseAdapter(
    private val reqId: String?,
    private val listener: IUpdatable<ViewBrokerAnalysis.HoldingRate>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val market: Int,
    private val code: String,
    private val pageNum: Int,
    private val pageSize: Int,
    private val language: String
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZBrokerHoldingRateResp>(
    reqId,
    listener
) {
    override fun onNewDataReceived(response: DZBrokerHoldingRateResp) {
        presenter.log("经纪商持股比例")
        // Only code 0 counts as success; any other code goes straight to onUpdateError with the
        // server message.
        when (response.code) {
            0 -> {
                // A null or empty outer list reports empty. A first entry whose own dataList is
                // empty still reaches onUpdateDataList, with an empty HoldingRate.
                if (response.dataList.isNullOrEmpty()) {
                    listener?.onUpdateEmptyList(response.message)
                } else {
                    // Only the first entry of the response is shown
                    val vr = response.dataList[0]
                    // Each row becomes one broker entry: bid is turned into text, and the fifth
                    // argument is always Double.NaN here.
                    val list = vr.dataList.map { one ->
                        ViewBrokerAnalysis.create(
                            one.name,
                            "${one.bid}",
                            one.share_holding_ratio,
                            Double.NaN,
                            one.share_holding,
                            one.stk_code
                        )
                    }
                    // The result is always a one-element list, e.g. three outer entries yield one
                    // HoldingRate dated with the first entry's calcDay.
                    val data = arrayListOf(
                        ViewBrokerAnalysis.HoldingRate(
                            vr.calcDay,
                            list
                        )
                    )
                    listener?.onUpdateDataList(data, response.code, response.message)
                }
            }
            else -> {
                listener?.onUpdateError(response.code, response.message)
            }
        }
    }

    override fun onOpen(address: String?) {
        presenter.retry(retryCount,
            RetryBrokerHoldingRate(
                presenter,
                market,
                code,
                pageNum,
                pageSize,
                language,
                listener,
                retryCount
            )
        )
    }
}
