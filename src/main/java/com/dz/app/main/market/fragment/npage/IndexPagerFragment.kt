/*
 * Pairs a new IndexHandicapFragment in the taxis slot with a new IndexStocksFragment in the info
 * slot. Both overrides narrow the return type to non-null and ignore the stock and its resolved
 * type.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.IndexHandicapFragment
import com.dz.app.main.market.fragment.page.IndexStocksFragment

class IndexPagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return IndexHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment {
        return IndexStocksFragment()
    }
}
