/*
 * A deferred retry for a symbol detail request: invoking it calls requestSymbolDetailNew with the
 * captured request id, stock list, fields and listener, passing retryCount minus one, so 3 becomes
 * 2.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock

internal class SymbolDetailNewRetryTask(private val presenter: NewQuotationPresenter, private val reqId: String?, private val list: List<ViewSimpleStock>, private val fields: List<String>?, private val listener: IUpdatable<ViewQuotation>?, private val retryCount: Int) : Function0<Unit> {
    override fun invoke() {
        presenter.requestSymbolDetailNew(reqId, list, fields, listener, retryCount - 1)
    }
}
