/*
 * Builds a ranking section with one list and no tab strip. createFragments supplies a single
 * recycler fragment fed one SimpleStock. After the base setup, initData hides the tab view and the
 * loading-more view. The header subtitle and onMoreClicked both open RankingMoreActivity with that
 * same stock and mode 5.
 */
package com.dz.app.main.market.fragment

import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.RankingMoreActivity
import com.velvono.quote.entity.ViewItem
import com.velvono.widget.ScrollTabView
import com.velvono.widget.SectionView

class CnConceptStockRankingFragment : SimpleRankingFragment() {
    /**
     * Returning null means no tabs; createFragments receives this null and ignores it, building
     * its one fragment regardless.
     */
    override fun createTabs(): List<ViewItem>? {
        return null
    }

    override fun createFragments(tabs: List<ViewItem>?): List<BaseStockRecyclerFragment> {
        val stocks = ArrayList<SimpleStock>()
        stocks.add(SimpleStock(37000, 3))
        return arrayListOf(
            SimpleStockRecyclerFragment.getInstance(stocks, isLazyLoad, 301)
        )
    }

    override fun initData() {
        super.initData()
        // requireView throws if the view is not created yet, so this has to run after
        // super.initData, once the layout exists.
        requireView().findViewById<ScrollTabView>(R.id.baseRankingScrollTabViewId).visibility =
            View.GONE
        val moreView = requireView().findViewById<TextView>(R.id.baseRankingLoadingMoreId)
        moreView?.visibility = View.GONE

    }

    override fun initSectionView(sectionView: SectionView?) {
        super.initSectionView(sectionView)
        val title = get(R.string.us_cn_stocks)
        sectionView?.setTitle(get(R.string.us_cn_stocks))
        sectionView?.setSubtitle(get(R.string.more))
        // This listener and onMoreClicked start the activity with identical arguments, so a change
        // to one should be matched in the other.
        sectionView?.setOnSubtitleClickListener {
            RankingMoreActivity.start(
                context,
                title,
                arrayListOf(SimpleStock(37000, 3)),
                5
            )
        }
    }

    override fun onMoreClicked() {
        RankingMoreActivity.start(
            context, get(R.string.us_cn_stocks),
            arrayListOf(SimpleStock(37000, 3)), 5
        )
    }
}
