/*
 * Shows two NewMoreHotStockQuoteFragment pages in a NewViewPager linked to a TabLayout, and sets
 * up each page through a Bundle of settings. initLayout builds the pages, fills the tab strip from
 * a string array, and installs the adapter and page-change listener. It then links the tabs to the
 * pager and, in a posted task, moves to the page index given by the "from" argument. As the
 * OnBasicScrollListener, it switches the pager's touch interception on or off according to the
 * scroll events its child lists report.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.SimpleFragmentPagerAdapter
import com.dz.app.base.SimplePageChangeListener
import com.dz.common.setupCustomTab
import com.velvono.app.AbsBaseFragment
import com.velvono.widget.NewViewPager
import com.google.android.material.tabs.TabLayout

class HotIndustryConceptFragment : BaseLazyFragment(),
    AbsBasicListStockQuoteFragment.OnBasicScrollListener {

    /**
     * Pages in tab order, so a pager position is also an index into this list for showFragment; it
     * is cleared before refilling so that repeated initLayout calls don't stack up pages.
     */
    private val mFragments = mutableListOf<AbsBaseFragment>()

    override fun getLayoutResource(): Int = R.layout.dz_fragment_hot_industry_concept

    override fun lazyLoad() {
    }


    /**
     * Packs the page settings under the fixed keys "type", "what", "arg1" and "lazyLoad", which
     * the receiving page must read back under the same keys.
     */
    private fun newBundle(hotType: Int, blockMarket: Int, level: Int, lazyLoad: Boolean): Bundle {
        return Bundle().apply {
            putInt("type", hotType)
            putInt("what", blockMarket)
            putInt("arg1", level)
            putBoolean("lazyLoad", lazyLoad)
        }
    }

    override fun initLayout(view: View?) {
        val industry = NewMoreHotStockQuoteFragment()
        val concept = NewMoreHotStockQuoteFragment()
        // Only the second page gets lazyLoad set to true.
        industry.arguments = newBundle(20, 41000, 4, false)
        concept.arguments = newBundle(21, 39000, 2, true)

        mFragments.clear()
        mFragments.add(industry)
        mFragments.add(concept)

        // Stays 0, which selects the first page, when there are no arguments; Bundle.getInt also
        // returns 0 when the "from" key is missing.
        var from = 0
        arguments?.let {
            from = it.getInt("from")
        }

        val tabs: Array<String> = resources.getStringArray(R.array.hot_industry_concept_tabs)
        for (tab in tabs) {
            requireView().findViewById<TabLayout>(R.id.hotScrollTabViewId).addTab(
                requireView().findViewById<TabLayout>(R.id.hotScrollTabViewId).newTab().setText(tab)
            )
        }

        val tabLayout: TabLayout = requireView().findViewById(R.id.hotScrollTabViewId)
        tabLayout.setupCustomTab(tabs.toList(), from) {
        }

        requireView().findViewById<NewViewPager>(R.id.hotViewPagerId)
            .setAdapter(SimpleFragmentPagerAdapter(childFragmentManager, mFragments, tabs))
        requireView().findViewById<NewViewPager>(R.id.hotViewPagerId).addOnPageChangeListener(object :
            SimplePageChangeListener() {
            override fun onPageSelected(position: Int) {
                showFragment(position, mFragments)
            }
        });

        requireView().findViewById<TabLayout>(R.id.hotScrollTabViewId).setupWithViewPager(
            requireView().findViewById<NewViewPager>(R.id.hotViewPagerId))

        // The page is selected in a posted task, after the adapter and the tab link above are set
        // up; for example, from = 1 opens the second page.
        post {
            requireView().findViewById<NewViewPager>(R.id.hotViewPagerId)?.setCurrentItem(from)
        }
    }

    /**
     * toLeft is ignored: interception is enabled only when isEnd is true, meaning the child has
     * reached an end, and is disabled otherwise.
     */
    override fun onScrollChanged(toLeft: Boolean, isEnd: Boolean) {
        requireView().findViewById<NewViewPager>(R.id.hotViewPagerId)
            ?.getTouchInterceptHelper()?.setNeedIntercept(isEnd)
    }

    /**
     * When the child's scrolling stops, interception is turned back on no matter where the child
     * stopped.
     */
    override fun onScrollStop() {
        requireView().findViewById<NewViewPager>(R.id.hotViewPagerId)
            ?.getTouchInterceptHelper()?.setNeedIntercept(true)
    }

}
