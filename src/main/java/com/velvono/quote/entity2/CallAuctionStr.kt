/*
 * Holds an open and close string pair; copy overwrites both from a DZTradeTime.DZOpenClose.
 */
package com.velvono.quote.entity2

import dz.app.quote.bean.DZTradeTime

class CallAuctionStr {

    var open: String?

    var close: String?

    constructor(open: String?, close: String?) {
        this.open = open
        this.close = close
    }

    fun copy(oc: DZTradeTime.DZOpenClose) {
        open = oc.open
        close = oc.close
    }
}
