/*
 * Ranking section with three tabs, one per exchange, each backed by a recycler fragment over that
 * exchange's stock list from Stocks. The fragments are listed in the same order as the tabs, so
 * pager position i matches tab i. The header subtitle and onMoreClicked both open
 * RankingMoreActivity in mode 4 with the index of the tab on screen.
 */
package com.dz.app.main.market.fragment

import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.RankingMoreActivity
import com.dz.app.main.market.util.Stocks
import com.velvono.quote.entity.ViewItem
import com.velvono.util.UIUtils
import com.velvono.widget.SectionView
import com.velvono.widget.WrapContentHeightViewPager

class ExchangeRankingFragment : SimpleRankingFragment() {
    override fun createTabs(): List<ViewItem> {
        return arrayListOf(
            ViewItem.createItem(UIUtils.getString(context, R.string.us_ny_exchange), "0"),
            ViewItem.createItem(UIUtils.getString(context, R.string.us_exchange), "1"),
            ViewItem.createItem(UIUtils.getString(context, R.string.us_ndaq_exchange), "2")
        )
    }

    override fun createFragments(tabs: List<ViewItem>?): List<BaseStockRecyclerFragment> {
        // Only the first fragment follows isLazyLoad; the other two are always created with true.
        return arrayListOf(
            SimpleStockRecyclerFragment.getInstance(
                Stocks.getNYMarketStocks(),
                isLazyLoad,
                401
            ),
            SimpleStockRecyclerFragment.getInstance(
                Stocks.getUSMarketStocks(),
                true,
                402
            ),
            SimpleStockRecyclerFragment.getInstance(
                Stocks.getNDAQMarketStocks(),
                true,
                403
            )
        )
    }

    override fun initSectionView(sectionView: SectionView?) {
        super.initSectionView(sectionView)
        sectionView?.setTitle(UIUtils.getString(context, R.string.us_exchange_type))
        sectionView?.setSubtitleEnabled(true)
        // Hides the base loading-more view during section setup. requireView throws if this is
        // called before the view exists.
        val moreView = requireView().findViewById<TextView>(R.id.baseRankingLoadingMoreId)
        moreView?.visibility = View.GONE
        sectionView?.setSubtitle(get(R.string.more))
        sectionView?.setOnSubtitleClickListener { onMoreClicked() }
    }

    override fun onMoreClicked() {
        val title: String = UIUtils.getString(context, R.string.us_exchange_type)
        val currentItem =
            requireView().findViewById<WrapContentHeightViewPager>(R.id.baseRankingViewPagerId).currentItem
        // Passes an empty stock list together with the current pager index, for example 2 when the
        // third exchange tab is showing.
        RankingMoreActivity.start(context, title, ArrayList<SimpleStock>(0), 4, currentItem)
    }
}
