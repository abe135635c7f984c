/*
 * Stateless function object passed to doReceive to turn each DZQueryAh into a ViewAh.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewAh
import dz.app.quote.bean.DZQueryAh

internal object AhSymbolMapper : (DZQueryAh) -> ViewAh {
    override fun invoke(ah: DZQueryAh): ViewAh {
        return ViewAh.create(ah)
    }
}
