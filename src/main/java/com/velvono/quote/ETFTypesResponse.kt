/*
 * Receives the one-shot reply for ETF filter conditions and maps each entry to ViewETFTypes
 * through the presenter's doReceive.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewETFTypes
import dz.app.quote.model.DZQueryETFTypeResp

/**
 * 香港ETF筛选条件
 */
class ETFTypesResponse(private val reqId: String?, private val listener: IUpdatable<ViewETFTypes>?,
                       private val presenter: NewQuotationPresenter,
                       private val retryCount: Int) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQueryETFTypeResp>(reqId, listener) {
    override fun onNewDataReceived(resp: DZQueryETFTypeResp?) {
        presenter.doReceive("香港ETF筛选条件", resp, resp?.dataList, listener) {
            ViewETFTypes.create(it)
        }
    }

    override fun onOpen(reason: String?) {
        // When the connection opens, the request is re-sent through presenter.retry with one fewer
        // retry. It needs only reqId and listener because this query takes no parameters.
        presenter.retry(retryCount) {
            presenter.requestETFTypes(reqId, listener, retryCount - 1)
        }
    }
}
