/*
 * Re-issues the raw tick request through requestTickListSource with the captured stock, time,
 * count and tick type. It passes retryCount - 1, so each repeat carries a count one lower, for
 * example 3 becomes 2.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSimpleStock

import dz.app.quote.bean.DZQuoteTick

internal class TickSourceRetry(
        private val presenter: NewQuotationPresenter,
        private val reqId: String?,
        private val stock: ViewSimpleStock,
        private val time: String,
        private val count: Int,
        private val tickType: Int,
        private val listener: IUpdatable<DZQuoteTick>?,
        private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        presenter.requestTickListSource(reqId, stock, time, count, tickType, listener, retryCount - 1)
    }
}
