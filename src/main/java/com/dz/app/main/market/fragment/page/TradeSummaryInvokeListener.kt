/*
 * Lets a host receive order-activation requests and provide its stock detail view model.
 */
package com.dz.app.main.market.fragment.page

import com.dz.app.main.market.presenter.StockDetailViewModel

interface TradeSummaryInvokeListener {
    fun sendEntrustActive(orderNo: String?)
    fun getStockDetailViewModel(): StockDetailViewModel?
}
