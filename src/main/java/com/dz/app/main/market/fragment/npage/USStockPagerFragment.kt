/*
 * Extends AbsPagerFragment directly and adds a pre/post-market page plus extra quote fields. Taxis
 * gets a new USHandicapFragment, while info and teletext are null.
 */
package com.dz.app.main.market.fragment.npage

import android.os.Bundle
import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.StockUSPrevPostFragment
import com.dz.app.main.market.fragment.page.USHandicapFragment

class USStockPagerFragment : AbsPagerFragment() {
    override fun createUSPrevPostFragment(): BaseFragment {
        val usPrevPostFragment = StockUSPrevPostFragment()
        // The Bundle carries the current mStock under "object" and turns "lazyLoad" off. It is
        // attached as arguments before the new fragment is returned, while it is not yet added to
        // any manager.
        val bundle = Bundle()
        bundle.putParcelable("object", mStock)
        bundle.putBoolean("lazyLoad", false)
        usPrevPostFragment.arguments = bundle
        return usPrevPostFragment
    }

    override fun getQuoteFields(): List<String> {
        // The parent's read-only list is copied into a new mutable one so the extra names can be
        // appended without touching it.
        val list: MutableList<String> = ArrayList()
        list.addAll(super.getQuoteFields())
        // The parent's fields come first, followed by twelve more: six prefixed prev_ and six
        // prefixed post_. Each group covers time, now, high, low, volume and amount.
        list.add("prev_time")
        list.add("prev_now")
        list.add("prev_high")
        list.add("prev_low")
        list.add("prev_volume")
        list.add("prev_amount")
        list.add("post_time")
        list.add("post_now")
        list.add("post_high")
        list.add("post_low")
        list.add("post_volume")
        list.add("post_amount")
        return list
    }

    override fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment {
        return USHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock): BaseFragment? {
        return null
    }

    override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
        return null
    }
}
