/*
 * A deferred retry that, when invoked, calls requestOptionSymbolListBy with the captured market,
 * code, expiry date, fields and listener, and with retryCount minus one, so 2 becomes 1.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewOptionSymbol

internal class OptionSymbolListByFieldsRetryTask(private val presenter: NewQuotationPresenter, private val market: Int, private val code: String, private val expireDate: String, private val fields: List<String>, private val listener: IUpdatable<ViewOptionSymbol>?, private val retryCount: Int) : Function0<Unit> {
    override fun invoke() {
        presenter.requestOptionSymbolListBy(market, code, expireDate, fields, listener, retryCount - 1)
    }
}
