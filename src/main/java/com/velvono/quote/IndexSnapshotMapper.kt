/*
 * Builds a ViewQuotation from an index snapshot, calls its copy with a ViewUpDownEven made from
 * the market id and the index up, down and equal counts, and returns that quotation.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewUpDownEven
import dz.app.quote.bean.DZQuoteSnapshots

internal object IndexSnapshotMapper : Function1<DZQuoteSnapshots, ViewQuotation> {
    override fun invoke(snapshots: DZQuoteSnapshots): ViewQuotation {
        val result = ViewQuotation.create(snapshots)
        result.copy(ViewUpDownEven.create(snapshots.market_id, -1, snapshots.index_up_count, snapshots.index_down_count, snapshots.index_equ_count))
        return result
    }
}
