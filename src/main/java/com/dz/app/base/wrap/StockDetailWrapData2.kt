/*
 * WrapData holding a quotation built from an empty QuoteSnapshots.
 */
package com.dz.app.base.wrap

import com.velvono.app.WrapData
import com.velvono.quote.Const
import com.velvono.quote.entity.ViewFinance
import com.velvono.quote.entity.ViewQuotation

class StockDetailWrapData2 : WrapData() {
    var symbol: ViewQuotation = ViewQuotation.create(Const.QuoteSnapshots())
    /**
     * Set once at construction, so reassigning symbol later leaves finance on the old object.
     */
    var finance: ViewFinance = symbol
}
