/*
 * Identity mapping: raw ticks pass through unchanged, so listeners receive DZQuoteTick itself.
 */
package com.velvono.quote

import dz.app.quote.bean.DZQuoteTick

internal object TickSourceMapper : (DZQuoteTick) -> DZQuoteTick {
    override fun invoke(tick: DZQuoteTick): DZQuoteTick = tick
}
