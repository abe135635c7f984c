/*
 * Maps a symbol from a derivative query result to a ViewSimpleStock, using only its market id and
 * code.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewSimpleStock
import dz.app.quote.bean.DZSymbol

internal object QueryStockByDerivativeMapper : Function1<DZSymbol, ViewSimpleStock> {
    override fun invoke(symbol: DZSymbol): ViewSimpleStock = ViewSimpleStock.create(symbol.market_id, symbol.code)
}
