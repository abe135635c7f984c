/*
 * Turns the ranking base into one section with a single page and no tabs, built by createFragments
 * as one SimpleStockRecyclerFragment for SimpleStock(38000, 3). initData hides the tab strip and
 * its divider, and initSectionView sets the title and hides the loading-more text. initSectionView
 * also turns on a "more" subtitle that calls onMoreClicked, which opens WebActivity on the
 * "/ipo.html" page with active=alreadyListed.
 */
package com.dz.app.main.market.fragment

import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.GlobalConfig
import com.dz.common.appendParams
import com.velvono.quote.entity.ViewItem
import com.velvono.util.UIUtils
import com.velvono.widget.ScrollTabView
import com.velvono.widget.SectionView

/**
 * 港股新股
 */
class IpoStockRankingFragment : SimpleRankingFragment() {

    /**
     * Returns no tabs, and createFragments does not use its tabs argument.
     */
    override fun createTabs(): List<ViewItem>? {
        return null
    }

    override fun createFragments(tabs: List<ViewItem>?): List<BaseStockRecyclerFragment> {
        val stock = SimpleStock(38000, 3)
        return arrayListOf<BaseStockRecyclerFragment>(
            SimpleStockRecyclerFragment.getInstance(arrayListOf(stock), 100, false, 110)
        )
    }



    /**
     * The views are hidden after super.initData runs; requireView throws if the fragment has no
     * view yet.
     */
    override fun initData() {
        super.initData()
        requireView().findViewById<ScrollTabView>(R.id.baseRankingScrollTabViewId).visibility = View.GONE
        requireView().findViewById<View>(R.id.baseRankingTabDivideId).visibility = View.GONE
    }

    override fun initSectionView(sectionView: SectionView?) {
        super.initSectionView(sectionView)

        sectionView?.setTitle(UIUtils.getString(context, R.string.hk_ipo))
        // A nullable lookup, so a layout without this id is simply skipped.
        val textView: TextView? = requireView().findViewById(R.id.baseRankingLoadingMoreId)
        if (textView != null) {
            textView.visibility = View.GONE
        }

        sectionView?.setSubtitleEnabled(true)
        sectionView?.setSubtitle(get(R.string.more))
        sectionView?.setOnSubtitleClickListener { onMoreClicked() }
    }

    /**
     * appendParams adds active=alreadyListed to the "/ipo.html" URL, and the page title comes from
     * a string resource.
     */
    override fun onMoreClicked() {
        WebActivity.startActivity(
            context, GlobalConfig.h5Object
                .getUrlBy("/ipo.html").appendParams("active", "alreadyListed"),
            getString(R.string.ipo_subscription_page_title)
        )
    }


}
