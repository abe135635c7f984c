/*
 * A deferred retry for an index-service snapshot request: invoking it calls
 * requestSymbolDetailByIndexService again with the captured arguments and a retry count one lower,
 * so a task built with 3 requests with 2.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock

internal class IndexServiceRetryTask(private val presenter: NewQuotationPresenter, private val reqId: String?, private val stocks: List<ViewSimpleStock>, private val fields: List<String>?, private val listener: IUpdatable<ViewQuotation>?, private val retryCount: Int) : Function0<Unit> {
    override fun invoke() {
        presenter.requestSymbolDetailByIndexService(reqId, stocks, fields, listener, retryCount - 1)
    }
}
