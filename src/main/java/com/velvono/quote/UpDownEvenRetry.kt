/*
 * Reissues the up/down/even request with the same reqId, stocks and listener, passing one fewer
 * retry, so a count of 2 is sent on as 1.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewUpDownEven

internal class UpDownEvenRetry(
    private val presenter: NewQuotationPresenter,
    private val reqId: String?,
    private val stocks: List<ViewSimpleStock>,
    private val listener: IUpdatable<ViewUpDownEven>?,
    private val retryCount: Int
) : (() -> Unit) {
    override fun invoke() {
        presenter.requestUpDownEven(reqId, stocks, listener, retryCount - 1)
    }
}
