/*
 * Specializes SpecialPagerFragment with a new FuturesHandicapFragment for taxis. The info override
 * returns null, which matches the default, and teletext inherits null.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.FuturesHandicapFragment

class FuturesPagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        // Neither stock nor stockType is consulted, so every futures market gets the same page.
        return FuturesHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment? {
        return null
    }
}
