/*
 * Overrides only the typed taxis hook, returning a new ForexHandicapFragment. Info and teletext
 * keep SpecialPagerFragment's null defaults.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.ForexHandicapFragment

class ForexPagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment? {
        return ForexHandicapFragment()
    }
}
