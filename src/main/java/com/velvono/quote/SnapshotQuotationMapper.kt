/*
 * Maps a quote snapshot to a ViewQuotation using ViewQuotation.create alone, unlike
 * IndexSnapshotMapper, which also attaches up, down and equal counts.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewQuotation
import dz.app.quote.bean.DZQuoteSnapshots

internal object SnapshotQuotationMapper : Function1<DZQuoteSnapshots, ViewQuotation> {
    override fun invoke(stocks: DZQuoteSnapshots): ViewQuotation = ViewQuotation.create(stocks)
}
