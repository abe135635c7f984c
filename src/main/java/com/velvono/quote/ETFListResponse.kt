/*
 * Receives the one-shot reply to a filtered ETF list query and maps each entry to a ViewQuotation
 * through the presenter's shared doReceive path. When the connection opens, it re-issues the
 * request with the same params.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import dz.app.quote.model.DZQueryETFReq
import dz.app.quote.model.DZQueryETFResp

class ETFListResponse(private val reqId: String?, private val listener: IUpdatable<ViewQuotation>?,
                      private val presenter: NewQuotationPresenter,
                      private val retryCount: Int,
                      private val params: DZQueryETFReq.DZETFParams) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQueryETFResp>(reqId, listener) {

    override fun onNewDataReceived(resp: DZQueryETFResp?) {
        presenter.doReceive("香港ETF筛选商品列表", resp, resp?.dataList, listener) {
            ViewQuotation.create(it)
        }
    }

    override fun onOpen(reason: String?) {
        // The re-sent request carries retryCount - 1, so each re-issue hands the presenter a
        // smaller count.
        presenter.retry(retryCount) {
            presenter.requestETFList(reqId, params, listener, retryCount - 1)
        }
    }
}
