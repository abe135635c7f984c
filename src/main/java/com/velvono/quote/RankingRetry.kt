/*
 * Re-issues a ranking request with the same stocks, fields, sort field, begin, count and desc
 * values. It passes retryCount - 1, so each repeat carries a count one lower than the response
 * that scheduled it.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock

internal class RankingRetry(
        private val presenter: NewQuotationPresenter,
        private val list: List<ViewSimpleStock>,
        private val fields: List<String>?,
        private val reqId: String?,
        private val sortField: String,
        private val begin: Int,
        private val count: Int,
        private val desc: Int,
        private val listener: IUpdatable<ViewQuotation>?,
        private val retryCount: Int
) : () -> Unit {
    /**
     * Example: a response built with retryCount 3 schedules this task, which calls
     * requestSymbolRankingListNew with 2.
     */
    override fun invoke() {
        presenter.requestSymbolRankingListNew(
                list, fields, reqId, sortField, begin, count, desc, listener, retryCount - 1)
    }
}
