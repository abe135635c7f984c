/*
 * Handles replies to an index-service snapshot request for the given stocks and fields. Received
 * snapshots go to the presenter's receive path, which converts them with IndexSnapshotMapper for
 * the listener.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.extra.DZIndexResp

class IndexServiceResponse(
    private val reqId: String?,
    private val listener: IUpdatable<ViewQuotation>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val stocks: List<ViewSimpleStock>,
    private val fields: List<String>?
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZIndexResp>(reqId, listener) {

    override fun onOpen(value: String?) {
        super.onOpen(value)
        // On open, hands the presenter a task that repeats this index request with retryCount
        // reduced by one; presenter.retry also receives the current count.
        presenter.retry(retryCount, IndexServiceRetryTask(presenter, reqId, stocks, fields, listener, retryCount))
    }

    override fun onNewDataReceived(resp: DZIndexResp?) {
        presenter.doReceive("指数服务快照", resp, resp?.dataList, listener, IndexSnapshotMapper)
    }
}
