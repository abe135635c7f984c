/*
 * Specializes SpecialPagerFragment with a new AStockHandicapFragment for the taxis slot. The info
 * and teletext slots yield null.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AStockHandicapFragment
import com.dz.app.main.market.fragment.page.AbsHandicapFragment

class AStockPagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        // Neither stock nor stockType is read, so every market gets the same page type.
        return AStockHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment? {
        return null
    }
}
