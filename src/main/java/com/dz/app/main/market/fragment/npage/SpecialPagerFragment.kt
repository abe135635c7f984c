/*
 * Serves as the base for pagers whose pages may depend on a stock type. Each untyped hook from
 * AbsPagerFragment maps the stock's marketId through Stocks.getStockType and forwards the result
 * to a typed overload.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.util.Stocks

abstract class SpecialPagerFragment : AbsPagerFragment() {
    // Resolves the stock type from the market id and delegates to the typed overload.
    override fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment? {
        return createTaxisFragment(stock, Stocks.getStockType(stock.marketId))
    }

    /**
     * Subclasses must implement this; stockType is whatever getStockType returned for the stock's
     * marketId.
     */
    protected abstract fun createTaxisFragment(
        stock: BaseStock,
        stockType: Int
    ): AbsHandicapFragment?

    override fun createInfoFragment(stock: BaseStock): BaseFragment? {
        // The type is looked up again here rather than cached, so each hook does its own lookup.
        return createInfoFragment(stock, Stocks.getStockType(stock.marketId))
    }

    /**
     * Defaults to no info page, so subclasses override it only when they supply one.
     */
    protected open fun createInfoFragment(stock: BaseStock, stockType: Int):
            BaseFragment? {
        return null
    }

    /**
     * Every subclass gets no teletext page unless it overrides this.
     */
    override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
        return null
    }
}
