/*
 * Extends AbsPagerFragment directly, so no stock type is resolved and the untyped hooks are
 * implemented here. Taxis gets a new HKStockHandicapFragment, info is null, and teletext is a new
 * TeletextFragment.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.HKStockHandicapFragment
import com.dz.app.main.market.fragment.page.TeletextFragment

class HKStockPagerFragment : AbsPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment? {
        return HKStockHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock): BaseFragment? {
        return null
    }

    /**
     * The return type is narrowed to non-null, so this slot is always filled.
     */
    override fun createTeletextFragment(stock: BaseStock): BaseFragment {
        return TeletextFragment()
    }
}
