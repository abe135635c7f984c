/*
 * Receives one A/H list page and routes its dataList through the presenter's doReceive with
 * AhSymbolMapper. When onOpen is called, it asks the presenter to retry with a RetryAhSymbolList.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewAh
import dz.app.quote.model.DZQueryAhResp

internal class AhSymbolResponseAdapter(
    private val reqId: String?,
    private val listener: IUpdatable<ViewAh>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val begin: Int,
    private val count: Int,
    private val desc: Int,
) :
    NewQuotationPresenter.QuotationResponseOnceAdapter<DZQueryAhResp>(
        reqId,
        listener
    ) {
    override fun onNewDataReceived(response: DZQueryAhResp) {
        presenter.doReceive(
            "AH列表",
            response,
            response.dataList,
            listener,
            AhSymbolMapper
        )
    }

    /**
     * Unlike the A/H/ADR adapter, this retry task also carries reqId, so the repeated request
     * reuses the same id along with begin, count and desc.
     */
    override fun onOpen(address: String?) {
        presenter.retry(
            retryCount,
            RetryAhSymbolList(
                presenter,
                reqId,
                begin,
                count,
                desc,
                listener,
                retryCount
            )
        )
    }
}
