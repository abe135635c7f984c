/*
 * Uses IndexHandicapFragment for the taxis slot, the same page IndexPagerFragment shows, but
 * supplies no info page. Teletext stays at SpecialPagerFragment's null.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.IndexHandicapFragment

class UndefinePagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment? {
        return IndexHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment? {
        return null
    }
}
