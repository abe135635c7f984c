/*
 * Resends the stored DZQueryWarrantCBBCReq with the same resId, isAll flag and listener through
 * requestWarrantSymbolList, passing retryCount minus one, so each retry uses up one attempt.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import dz.app.quote.model.DZQueryWarrantCBBCReq

internal class WarrantSymbolRetry(
    private val presenter: NewQuotationPresenter,
    private val req: DZQueryWarrantCBBCReq,
    private val resId: String?,
    private val isAll: Boolean,
    private val listener: IUpdatable<ViewQuotation>?,
    private val retryCount: Int
) : (() -> Unit) {
    override fun invoke() {
        presenter.requestWarrantSymbolList(
            req,
            resId,
            isAll,
            listener,
            retryCount - 1
        )
    }
}
