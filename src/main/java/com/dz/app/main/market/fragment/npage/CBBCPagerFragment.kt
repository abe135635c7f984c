/*
 * Gives a new CBBCHandicapFragment for the taxis slot. Info falls back to the inherited null, and
 * teletext is overridden to return null, the same as SpecialPagerFragment's own result.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.CBBCHandicapFragment

class CBBCPagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return CBBCHandicapFragment()
    }

    override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
        return null
    }
}
