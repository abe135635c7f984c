/*
 * Retry task from AhSymbolResponseAdapter that captures reqId, paging, sort order and listener as
 * a no-argument function.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewAh

internal class RetryAhSymbolList(
    private val presenter: NewQuotationPresenter,
    private val reqId: String?,
    private val begin: Int,
    private val count: Int,
    private val desc: Int,
    private val listener: IUpdatable<ViewAh>?,
    private val retryCount: Int
) : () -> Unit {
    /**
     * The same arguments are reused and only the retry count shrinks by one, e.g. 1 is passed on
     * as 0.
     */
    override fun invoke() {
        presenter.requestAHSymbolList(
            reqId,
            begin,
            count,
            desc,
            listener,
            retryCount - 1
        )
    }


}
