/*
 * A callback that, while retryCount is positive, gives presenter.retry an
 * OptionSymbolListByRetryTask for the captured request id, option code, expiry date and listener;
 * the string argument is not used.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewOptionSymbol

internal class OptionSymbolListRetryHandler(private val retryCount: Int, private val presenter: NewQuotationPresenter, private val reqId: String?, private val optionCode: String, private val expireDate: String, private val listener: IUpdatable<ViewOptionSymbol>?) : Function1<String?, Unit> {
    override fun invoke(p1: String?) {
        if (retryCount > 0) {
            presenter.retry(OptionSymbolListByRetryTask(presenter, reqId, optionCode, expireDate, listener, retryCount))
        }
    }
}
