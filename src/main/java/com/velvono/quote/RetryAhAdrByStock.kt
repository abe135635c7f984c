/*
 * Retry task built by AhAdrResponseAdapter that captures the original market, code and listener as
 * a no-argument function.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQueryAhAdr

internal class RetryAhAdrByStock(
    private val presenter: NewQuotationPresenter,
    private val market: Int,
    private val code: String,
    private val listener: IUpdatable<ViewQueryAhAdr>?,
    private val retryCount: Int
) : () -> Unit {
    /**
     * Reissues with retryCount - 1, so a task built with 3 requests with 2.
     */
    override fun invoke() {
        presenter.requestAhAdrByStock(
            market,
            code,
            listener,
            retryCount - 1
        )
    }


}
