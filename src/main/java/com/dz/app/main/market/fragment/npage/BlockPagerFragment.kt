/*
 * Fills two slots of SpecialPagerFragment: a new HotHandicapFragment for taxis and a new
 * HotStocksFragment for info. Teletext keeps the inherited null.
 */
package com.dz.app.main.market.fragment.npage

import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.HotHandicapFragment
import com.dz.app.main.market.fragment.page.HotStocksFragment

class BlockPagerFragment : SpecialPagerFragment() {
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment? {
        // The stock and its resolved type are ignored, so each call just builds a fresh instance.
        return HotHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment? {
        return HotStocksFragment()
    }
}
