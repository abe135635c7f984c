/*
 * Stateless function object that converts a DZQueryAhAdr into a ViewQueryAhAdr through
 * ViewQueryAhAdr.create.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewQueryAhAdr
import dz.app.quote.bean.DZQueryAhAdr

internal object AhAdrMapper : (DZQueryAhAdr) -> ViewQueryAhAdr {
    override fun invoke(adr: DZQueryAhAdr): ViewQueryAhAdr {
        return ViewQueryAhAdr.create(adr)
    }
}
