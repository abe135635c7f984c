/*
 * Handles one reply for a warrant and CBBC symbol list: rows go through presenter.doReceive with
 * WarrantSymbolMapper, and onOpen schedules a WarrantSymbolRetry that resends the same request
 * object.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import dz.app.quote.model.DZQueryWarrantCBBCReq
import dz.app.quote.model.DZQueryWarrantCBBCResp

internal class WarrantSymbolResponse(
    private val resId: String?,
    private val listener: IUpdatable<ViewQuotation>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val req: DZQueryWarrantCBBCReq,
    private val isAll: Boolean
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQueryWarrantCBBCResp>(resId, listener) {
    /**
     * Unlike the other handlers, this one takes a non-null response, so dataList is read without a
     * safe call.
     */
    override fun onNewDataReceived(response: DZQueryWarrantCBBCResp) {
        presenter.doReceive(
            "窝轮牛熊商品列表",
            response,
            response.dataList,
            listener,
            WarrantSymbolMapper
        )
    }

    override fun onOpen(msg: String?) {
        presenter.retry(
            retryCount,
            WarrantSymbolRetry(presenter, req, resId, isAll, listener, retryCount)
        )
    }
}
