/*
 * Overrides only the typed taxis hook, returning a new OptionHandicapFragment. Info and teletext
 * fall back to SpecialPagerFragment's null results.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.OptionHandicapFragment

class OptionPagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return OptionHandicapFragment()
    }
}
