/*
 * Stateless function object passed to doReceive so that each DZOptionGroupSymbolQuery in an
 * option-group response becomes a ViewOptionSymbol.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewOptionSymbol
import dz.app.quote.bean.DZOptionGroupSymbolQuery

internal object OptionSymbolMapper : (DZOptionGroupSymbolQuery) -> ViewOptionSymbol {
    override fun invoke(query: DZOptionGroupSymbolQuery): ViewOptionSymbol {
        return ViewOptionSymbol.create(query)
    }
}
