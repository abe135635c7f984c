/*
 * A deferred retry for a global search: invoking it calls requestSearchAll with the captured
 * markets, blocks, request id, search text, limit, desc, derivative, option and listener, with
 * retryCount reduced by one.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSymbol

internal class SearchAllRetryTask(private val presenter: NewQuotationPresenter, private val markets: IntArray?, private val blocks: IntArray?, private val reqId: String, private val searchContent: String, private val limit: Int, private val desc: Int, private val derivative: Int, private val option: Int, private val listener: IUpdatable<ViewSymbol>?, private val retryCount: Int) : Function0<Unit> {
    override fun invoke() {
        presenter.requestSearchAll(markets, blocks, reqId, searchContent, limit, desc, derivative, option, listener, retryCount - 1)
    }
}
