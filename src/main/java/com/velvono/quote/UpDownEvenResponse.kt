/*
 * Handles one reply for index up, down and equal counts: data rows are converted by
 * UpDownEvenSnapshotsMapper through presenter.doReceive, and onOpen schedules an UpDownEvenRetry
 * for the same stocks.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewUpDownEven
import com.velvono.quote.extra.DZIndexResp

internal class UpDownEvenResponse(
    private val reqId: String?,
    private val listener: IUpdatable<ViewUpDownEven>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val stocks: List<ViewSimpleStock>
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZIndexResp>(reqId, listener) {
    override fun onOpen(msg: String?) {
        // Runs the base adapter's onOpen handling first, then hands presenter.retry the current
        // count and a retry holding the original request arguments.
        super.onOpen(msg)
        presenter.retry(
            retryCount,
            UpDownEvenRetry(presenter, reqId, stocks, listener, retryCount)
        )
    }

    override fun onNewDataReceived(response: DZIndexResp?) {
        presenter.doReceive(
            "指数涨跌家数",
            response,
            response?.dataList,
            listener,
            UpDownEvenSnapshotsMapper
        )
    }
}
