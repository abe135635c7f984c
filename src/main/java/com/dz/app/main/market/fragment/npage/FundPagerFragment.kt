/*
 * Gives a new FundHandicapFragment for the taxis slot. Info keeps the inherited null, and teletext
 * is overridden to null, matching the SpecialPagerFragment result.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.FundHandicapFragment

class FundPagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return FundHandicapFragment()
    }

    override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
        return null
    }
}
