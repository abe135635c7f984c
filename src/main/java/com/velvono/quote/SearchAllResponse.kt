/*
 * Handles replies to a global symbol search. Received responses go through presenter.doReceive
 * with SearchResultMapper. On open, a SearchAllRetryTask that repeats the search with every
 * captured filter is handed to the presenter.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSymbol
import dz.app.quote.model.DZSearchResp

class SearchAllResponse(private val reqId: String,
                        private val listener: IUpdatable<ViewSymbol>?,
                        private val presenter: NewQuotationPresenter,
                        private val retryCount: Int,
                        private val markets: IntArray?,
                        private val blocks: IntArray?,
                        private val searchContent: String,
                        private val limit: Int,
                        private val desc: Int,
                        private val derivative: Int,
                        private val option: Int) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZSearchResp>(reqId, listener) {

    /**
     * Here the response parameter is non-null, so dataList is read directly rather than through a
     * safe call.
     */
    override fun onNewDataReceived(response: DZSearchResp) {
        presenter.doReceive("全局搜索", response, response.dataList, listener, SearchResultMapper)
    }

    /**
     * This override does not call super.onOpen, unlike the index and derivative responses, so the
     * base adapter's open handling does not run for searches.
     */
    override fun onOpen(value: String?) {
        presenter.retry(retryCount, SearchAllRetryTask(presenter, markets, blocks, reqId, searchContent, limit, desc, derivative, option, listener, retryCount))
    }
}
