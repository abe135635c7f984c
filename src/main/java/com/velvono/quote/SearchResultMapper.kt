/*
 * Converts a search hit into a ViewSymbol through ViewSymbol.create, with nothing else added.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewSymbol
import dz.app.quote.bean.DZSearch

internal object SearchResultMapper : Function1<DZSearch, ViewSymbol> {
    override fun invoke(search: DZSearch): ViewSymbol = ViewSymbol.create(search)
}
