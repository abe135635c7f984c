/*
 * Rebuilds the up/down count request from its markets, viewModelType, isMarket and listener, with
 * no request id, and passes retryCount minus one, so each retry uses up one attempt.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewUpDownEven

internal class UpDownNumRetry(
    private val presenter: NewQuotationPresenter,
    private val markets: IntArray,
    private val viewModelType: Int,
    private val isMarket: Boolean,
    private val listener: IUpdatable<ViewUpDownEven>?,
    private val retryCount: Int
) : (() -> Unit) {
    override fun invoke() {
        presenter.requestUpDownNum(
            markets,
            viewModelType,
            isMarket,
            listener,
            retryCount - 1
        )
    }
}
