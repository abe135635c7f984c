/*
 * Converts each DZUpDown row to a ViewUpDownEven by handing the whole row to
 * ViewUpDownEven.create.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewUpDownEven
import dz.app.quote.bean.DZUpDown

internal object UpDownNumMapper : ((DZUpDown) -> ViewUpDownEven) {
    override fun invoke(data: DZUpDown) =
        ViewUpDownEven.create(data)
}
