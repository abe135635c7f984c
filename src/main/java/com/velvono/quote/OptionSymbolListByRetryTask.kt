/*
 * A no-argument function object that, when run, asks the presenter again for the option symbols of
 * the same request id, code, expiry and listener.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewOptionSymbol

/**
 * Retry action handed to the presenter; each invocation reissues the symbol request with
 * retryCount one lower.
 */
internal class OptionSymbolListByRetryTask(
    private val presenter: NewQuotationPresenter,
    private val reqId: String?,
    private val optionCode: String,
    private val expireDate: String,
    private val listener: IUpdatable<ViewOptionSymbol>?,
    private val retryCount: Int
) : (() -> Unit) {
    override fun invoke() {
        // This task checks no bound itself, so a task made with retryCount 3 asks again with 2.
        presenter.requestOptionSymbolListBy(reqId, optionCode, expireDate, listener, retryCount - 1)
    }
}
