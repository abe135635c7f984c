/*
 * Converts each DZWarrantCBBC row to a ViewQuotation by passing the whole row to
 * ViewQuotation.create.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewQuotation
import dz.app.quote.bean.DZWarrantCBBC

internal object WarrantSymbolMapper: ((DZWarrantCBBC) -> ViewQuotation) {
    override fun invoke(data: DZWarrantCBBC): ViewQuotation {
        return ViewQuotation.create(data)
    }
}
