/*
 * Converts a quote snapshot into a ViewUpDownEven from its market id and its index up, down and
 * equal counts, with a fixed -1 as the second argument.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewUpDownEven
import dz.app.quote.bean.DZQuoteSnapshots

internal object UpDownEvenSnapshotsMapper : ((DZQuoteSnapshots) -> ViewUpDownEven) {
    override fun invoke(data: DZQuoteSnapshots) =
        ViewUpDownEven.create(
            data.market_id,
            -1,
            data.index_up_count,
            data.index_down_count,
            data.index_equ_count
        )
}
