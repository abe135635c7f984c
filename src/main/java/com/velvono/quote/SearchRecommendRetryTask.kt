/*
 * A deferred retry that repeats requestSearchRecommend with the same integer request id, ID, count
 * and listener, and with retryCount minus one; a task built with 2 requests with 1.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSymbol

internal class SearchRecommendRetryTask(private val presenter: NewQuotationPresenter, private val reqId: Int, private val ID: String?, private val count: Int, private val listener: IUpdatable<ViewSymbol>?, private val retryCount: Int) : Function0<Unit> {
    override fun invoke() {
        presenter.requestSearchRecommend(reqId, ID, count, listener, retryCount - 1)
    }
}
