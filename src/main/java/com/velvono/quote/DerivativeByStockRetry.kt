/*
 * A function object that, when invoked, asks the presenter for derivatives of the stored market
 * and code, with the same listener and retryCount - 1.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import dz.app.quote.bean.DZDerivativeType

class DerivativeByStockRetry(
    private val presenter: NewQuotationPresenter,
    private val marketId: Int,
    private val code: String,
    private val listener: IUpdatable<DZDerivativeType>?,
    private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        presenter.requestDerivativeByStock(marketId, code, listener, retryCount - 1)
    }
}
