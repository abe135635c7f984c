/*
 * Handles one reply for a stock's volume ratio over a number of days, reporting to the listener
 * directly rather than through presenter.doReceive. Code 0 delivers the list or an empty notice,
 * -2022 hands off to presenter.retry with a VolumeRateByStockAndDayCountRetry, and any other code
 * is reported as an error.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewVolumeRate
import com.velvono.quote.extra.DZVolumeRateIndexResp

internal class VolumeRateByStockAndDayCountResponse(
    private val reqId: String?,
    private val listener: IUpdatable<ViewVolumeRate>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val market: Int,
    private val stockCode: String,
    private val lastDay: Int,
    private val dayCount: Int
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZVolumeRateIndexResp>(reqId, listener) {
    override fun onNewDataReceived(response: DZVolumeRateIndexResp?) {
        presenter.log("商品N日量比")
        // A null reply is reported as an error with code 202101, and no retry is attempted.
        if (response == null) {
            listener?.onUpdateError(202101, "response is null")

            return
        }
        when (response.code) {
            0 -> {
                if (!response.dataList.isNullOrEmpty()) {
                    // Each item is stamped with the market and stock code this request was made
                    // for, which changes the response's own items before the listener receives
                    // them.
                    response.dataList.forEach {
                        it.marketId = market
                        it.code = stockCode
                    }
                    listener?.onUpdateDataList(response.dataList, response.code, response.message)
                } else {
                    // A code 0 reply whose list is null or empty reaches onUpdateEmptyList with
                    // the server message.
                    listener?.onUpdateEmptyList(response.message)
                }
            }

            // this code is answered with another attempt
            -2022 -> {
                // Only -2022 leads to another attempt, and presenter.retry is given the remaining
                // retry count. Once none remain, the code is reported as an error.
                presenter.retry(
                    retryCount,
                    VolumeRateByStockAndDayCountRetry(
                        presenter,
                        reqId,
                        market,
                        stockCode,
                        lastDay,
                        dayCount,
                        listener,
                        retryCount
                    )
                )
                if (retryCount <= 0) listener?.onUpdateError(response.code, response.message)
            }

            else -> {
                listener?.onUpdateError(response.code, response.message)
            }
        }
    }
}
