/*
 * Shows a ranking section of four child stock lists, all built from the same market ids, each
 * sorted by a field picked from its tab position, plus a "more" link that opens a fuller ranking
 * screen. readBundle fills marketArray and count from the arguments that getInstance writes.
 * createFragments and onMoreClicked both dereference marketArray, so readBundle must have run with
 * an int array under "object" or they throw.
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

open class MarketRankingFragment : SimpleRankingFragment() {
    private var marketArray: IntArray? = null
    private var viewModelType = 0

    private fun newFragment(position: Int, stocks: ArrayList<SimpleStock>, viewModelType: Int): SimpleStockRecyclerFragment {
        // Only the first page (position 0) passes false as the fifth argument; every other page
        // passes true.
        return SimpleStockRecyclerFragment.getInstance(stocks, createSortFieldBy(position), count, position, position != 0, false, viewModelType)
    }

    /**
     * No tab items are supplied, and createFragments builds its pages without reading them.
     */
    override fun createTabs(): List<ViewItem>? {
        return null
    }

    override fun createFragments(tabs: List<ViewItem>?): List<BaseStockRecyclerFragment> {
        // Each market id is wrapped as SimpleStock(id, 1), and all four pages receive this same
        // list instance.
        val list = ArrayList<SimpleStock>(marketArray!!.size)
        for (i in marketArray!!) {
            list.add(SimpleStock(i, 1))
        }
        return arrayListOf(
            newFragment(0, list, 105),
            newFragment(1, list, 106),
            newFragment(2, list, 107),
            newFragment(3, list, 108)
        )
    }

    override fun initSectionView(sectionView: SectionView?) {
        super.initSectionView(sectionView)
        // The loading-more label is hidden here, and the section subtitle becomes the entry point
        // to the full ranking instead.
        requireView().findViewById<TextView>(R.id.baseRankingLoadingMoreId)?.run {
            visibility = View.GONE
        }
        sectionView?.setSubtitleEnabled(true)
        sectionView?.setSubtitle(get(R.string.more))
        sectionView?.setOnSubtitleClickListener { onMoreClicked() }
    }

    override fun onMoreClicked() {
        val list = ArrayList<SimpleStock>(marketArray!!.size)
        for (i in marketArray!!) {
            list.add(SimpleStock(i, 1))
        }

        // The index of the page shown now is passed to the more screen together with a freshly
        // built list.
        val currentItem =
            requireView().findViewById<WrapContentHeightViewPager>(R.id.baseRankingViewPagerId).currentItem
        RankingMoreActivity.start(context, getString(R.string.hot_ranking), list, 2, currentItem)
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        marketArray = bundle?.getIntArray("object")
        viewModelType = bundle?.getInt("what") ?: 0
        // With no bundle, count keeps its inherited value; with a bundle that lacks "arg", getInt
        // returns 0.
        count = bundle?.getInt("arg") ?: count
    }

    private fun createSortFieldBy(position: Int): Int {
        // Positions 0 and 1 map to 2, position 2 maps to 6, and position 3 maps to 4; any other
        // position falls back to 2.
        var sortType = 2
        when (position) {
            0 -> sortType = 2
            1 -> sortType = 2
            2 -> sortType = 6
            3 -> sortType = 4
        }
        return sortType
    }

    companion object {
        /**
         * Children load eagerly because lazyLoad is false; count defaults to 6 rows.
         */
        fun getInstance(markets: IntArray, viewModelType: Int = 0, count: Int = 6): MarketRankingFragment {
            val fragment = MarketRankingFragment()
            val bundle = Bundle()
            bundle.putIntArray("object", markets)
            bundle.putInt("what", viewModelType)
            bundle.putInt("arg", count)
            bundle.putBoolean("lazyLoad", false)
            fragment.arguments = bundle
            return fragment
        }
    }
}
