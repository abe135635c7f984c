/*
 * Stateless function object that converts one DZQuoteTick into a ViewTick via ViewTick.create.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewTick
import dz.app.quote.bean.DZQuoteTick

internal object TickToViewTick : (DZQuoteTick) -> ViewTick {
    override fun invoke(tick: DZQuoteTick): ViewTick {
        return ViewTick.create(tick)
    }
}
