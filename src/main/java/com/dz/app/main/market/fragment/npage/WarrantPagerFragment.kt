/*
 * Gives a new WarrantHandicapFragment for the taxis slot. Info falls back to the inherited null,
 * and teletext is overridden to return null, which equals the SpecialPagerFragment default.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.WarrantHandicapFragment

class WarrantPagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return WarrantHandicapFragment()
    }

    override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
        return null
    }
}
