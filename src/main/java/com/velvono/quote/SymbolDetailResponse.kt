/*
 * Handles the one-shot reply to a snapshot request for a list of stocks. Snapshot data goes to the
 * presenter, mapped by SnapshotQuotationMapper. An error reports code 100 and the address to the
 * listener, if there is one. A reconnect schedules SymbolDetailNewRetryTask with the same stocks
 * and fields.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock

import dz.app.quote.model.DZQuoteSnapshotResp

class SymbolDetailResponse(
        private val reqId: String?,
        private val listener: IUpdatable<ViewQuotation>?,
        private val presenter: NewQuotationPresenter,
        private val retryCount: Int,
        private val list: List<ViewSimpleStock>,
        private val fields: List<String>?
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQuoteSnapshotResp>(reqId, listener) {
    override fun onNewDataReceived(resp: DZQuoteSnapshotResp) {
        // Unlike the ranking response, the listener is passed on even when it is null, so
        // doReceive handles that case.
        presenter.doReceive("快照", resp, resp.dataList, listener, SnapshotQuotationMapper)
    }

    override fun onError(addr: String?, t: Exception?) {
        listener?.onUpdateError(100, addr)
    }

    override fun onOpen(addr: String?) {
        presenter.retry(retryCount, SymbolDetailNewRetryTask(presenter, reqId, list, fields, listener, retryCount))
    }
}
