/*
 * Converts each sorted-list entry into a ViewQuotation through ViewQuotation.create. The object
 * holds no state, so one instance serves every response.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewQuotation

import dz.app.quote.bean.DZQuoteDataSort

internal object RankingSortMapper : (DZQuoteDataSort) -> ViewQuotation {
    override fun invoke(sort: DZQuoteDataSort): ViewQuotation = ViewQuotation.create(sort)
}
