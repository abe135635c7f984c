/*
 * A deferred retry that reissues requestQueryStockByDerivative with the captured request id,
 * market, code and listener, passing retryCount minus one; a task built with 1 requests with 0.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock

internal class QueryStockByDerivativeRetryTask(private val presenter: NewQuotationPresenter, private val reqId: String?, private val market: Int, private val code: String, private val listener: IUpdatable<ViewSimpleStock>?, private val retryCount: Int) : Function0<Unit> {
    override fun invoke() {
        presenter.requestQueryStockByDerivative(reqId, market, code, listener, retryCount - 1)
    }
}
