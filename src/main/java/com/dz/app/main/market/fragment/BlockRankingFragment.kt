/*
 * Shows a hot-sector ranking with six tabs, each backed by a list fragment that ranks one market.
 * createTabs and createFragments build their lists in the same order, so tab index i shows the
 * fragment for getAllMarkets()[i]. The base class is expected to pair the two lists inside the
 * view pager. The section header hides the default load-more text and routes its subtitle to
 * onMoreClicked, which opens the full ranking screen on the tab currently showing.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.RankingMoreActivity
import com.velvono.quote.entity.ViewItem
import com.velvono.widget.SectionView
import com.velvono.widget.WrapContentHeightViewPager

class BlockRankingFragment : SimpleRankingFragment() {
    companion object {
        fun getInstance(): BlockRankingFragment {
            // Arguments start as an empty Bundle; no extras are read from it.
            val fragment = BlockRankingFragment()
            val arguments = Bundle()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Fixed six-entry list whose order must match the tabs in createTabs, because both
     * createFragments and onMoreClicked index into it by position.
     */
    private fun getAllMarkets(): ArrayList<SimpleStock> {
        return arrayListOf(
            SimpleStock(35000, 3),
            SimpleStock(34000, 3),
            SimpleStock(36000, 3),
            SimpleStock(2032, 1),
            SimpleStock(2002, 1),
            SimpleStock(2031, 1),
        )
    }

    /**
     * Tabs only gate the work: any non-empty list yields all six fragments no matter how many tabs
     * it holds, and a null or empty list yields none. Each fragment gets one market, its own flag
     * and an id from 201 to 206. Only the first fragment gets false.
     */
    override fun createFragments(tabs: List<ViewItem>?): List<BaseStockRecyclerFragment> {
        val fragments = mutableListOf<BaseStockRecyclerFragment>()
        if (!tabs.isNullOrEmpty()) {
            val arrayList = getAllMarkets()
            fragments.add(
                SimpleStockRecyclerFragment.getInstance(
                    arrayListOf(arrayList[0]),
                    false,
                    201
                )
            )

            fragments.add(
                SimpleStockRecyclerFragment.getInstance(
                    arrayListOf(arrayList[1]),
                    true,
                    202
                )
            )
            fragments.add(
                SimpleStockRecyclerFragment.getInstance(
                    arrayListOf(arrayList[2]),
                    true,
                    203
                )
            )
            fragments.add(
                SimpleStockRecyclerFragment.getInstance(
                    arrayListOf(arrayList[3]),
                    true,
                    204
                )
            )
            fragments.add(
                SimpleStockRecyclerFragment.getInstance(
                    arrayListOf(arrayList[4]),
                    true,
                    205
                )
            )
            fragments.add(
                SimpleStockRecyclerFragment.getInstance(
                    arrayListOf(arrayList[5]),
                    true,
                    206
                )
            )
        }
        return fragments
    }

    /**
     * Tab ids "0" to "5" follow the same order as getAllMarkets, so tab 3 corresponds to the
     * fragment built from arrayList[3].
     */
    override fun createTabs(): List<ViewItem> {
        return arrayListOf(
            ViewItem.createItem(get(R.string.hk_cn_stocks), "0"),
            ViewItem.createItem(get(R.string.hk_cn_stocks1), "1"),
            ViewItem.createItem(get(R.string.hk_cn_stocks2), "2"),
            ViewItem.createItem(get(R.string.hk_etf_stocks), "3"),
            ViewItem.createItem(get(R.string.hk_main_stocks), "4"),
            ViewItem.createItem(get(R.string.hk_gem_stocks), "5")
        )
    }

    /**
     * The subtitle takes over from the hidden load-more text as the way into onMoreClicked.
     */
    override fun initSectionView(sectionView: SectionView?) {
        super.initSectionView(sectionView)
        val loadMore = view?.findViewById<TextView>(R.id.baseRankingLoadingMoreId)
        loadMore?.visibility = View.GONE
        sectionView?.setTitle(get(R.string.hk_hot_type))
        sectionView?.setSubtitle(get(R.string.more))
        sectionView?.setOnSubtitleClickListener {
            onMoreClicked()
        }
    }

    /**
     * The pager index is passed on so the screen it opens starts on the same tab; for example, tab
     * 2 opens on the third market. The !! requires the fragment's view to exist when this runs.
     */
    override fun onMoreClicked() {
        val stocks = getAllMarkets()
        val viewPager = view?.findViewById<WrapContentHeightViewPager?>(R.id.baseRankingViewPagerId)
        val currentItem = viewPager!!.currentItem
        val title = get(R.string.hk_hot_type)
        RankingMoreActivity.start(
            context, title, stocks,
            3,
            currentItem
        )
    }
}
