/*
 * Handles the one-shot reply to a sorted ranking request. Received data goes to the presenter, and
 * RankingSortMapper turns each entry into a ViewQuotation. A reconnect schedules a RankingRetry
 * that carries every original request argument.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.util.LogUtils

import dz.app.quote.model.DZQuoteDataSortResp

class RankingListResponse(
        private val reqId: String?, private val listener: IUpdatable<ViewQuotation>?,
        private val presenter: NewQuotationPresenter,
        private val retryCount: Int,
        private val list: List<ViewSimpleStock>,
        private val fields: List<String>?,
        private val sortField: String,
        private val begin: Int,
        private val count: Int,
        private val desc: Int
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQuoteDataSortResp>(reqId, listener) {
    /**
     * The retry is handed to the presenter before the log line. It gets the current retryCount,
     * and RankingRetry lowers that count by one itself.
     */
    override fun onOpen(addr: String?) {
        presenter.retry(retryCount, RankingRetry(
                presenter, list, fields,
                reqId, sortField, begin, count, desc,
                listener, retryCount))
        LogUtils.DEBUG.e("行情库>>回包快照列表", "网络重连成功：$addr")
    }

    override fun onNewDataReceived(resp: DZQuoteDataSortResp) {
        // Nothing is delivered when listener is null, because doReceive is only called inside let
        // with the non-null listener.
        listener?.let { presenter.doReceive("排序", resp, resp.dataList, it, RankingSortMapper) }
    }
}
