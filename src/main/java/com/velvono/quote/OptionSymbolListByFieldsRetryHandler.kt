/*
 * A callback taking an optional string that, while retryCount is positive, hands presenter.retry a
 * task repeating the option symbol list request by fields with the same arguments.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewOptionSymbol

internal class OptionSymbolListByFieldsRetryHandler(private val retryCount: Int, private val presenter: NewQuotationPresenter, private val market: Int, private val code: String, private val expireDate: String, private val fields: List<String>, private val listener: IUpdatable<ViewOptionSymbol>?) : Function1<String?, Unit> {
    override fun invoke(p1: String?) {
        // At zero or below nothing is scheduled, which ends the retry chain.
        if (retryCount > 0) {
            presenter.retry(OptionSymbolListByFieldsRetryTask(presenter, market, code, expireDate, fields, listener, retryCount))
        }
    }
}
