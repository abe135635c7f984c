/*
 * Builds a stock detail page out of child fragments, one for each layout container, each
 * registered under a fixed tag in the companion object. initFragments creates a child only when no
 * fragment with its tag exists yet, and commits everything in one transaction. Later calls find
 * the children again by tag. The hide, show, refresh and cancel calls go out to the five children
 * listed in their loops; the trade summary child is only reached by tag through setSymbolFlag. The
 * bundle saved in readBundle is passed on as arguments to several children.
 */
package com.dz.app.main.market.fragment.page

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.market.chart.fragment.AbstractChartFragment
import com.dz.app.main.market.chart.fragment.StockChartFragment
import com.dz.app.main.market.fragment.npage.AbsPagerFragment
import com.dz.app.main.market.util.FragmentFactory
import com.dz.app.manager.AppManager
import com.dz.app.manager.PagerMode
import com.velvono.app.AbsBaseFragment

class StockDetailFragment() : AbsCommonStockFragment() {

    /**
     * Bundle from readBundle, handed to children as their arguments; null until readBundle has
     * run.
     */
    private var extra: Bundle? = null

    private fun createStockAHADRFragment(): BaseFragment? {
        val fragment = StockAhAdrFragment()
        // When extra is non-null, args is that same Bundle, so the lazyLoad flag below is written
        // into extra and later children given extra see it too.
        var args = extra
        if (null == args) {
            args = Bundle()
        }
        args.putBoolean("lazyLoad", true)
        fragment.arguments = args
        return fragment
    }

    private fun createStockStateFragment(): BaseFragment? {
        val fragment = StockStateFragment()
        var args = extra
        if (null == args) {
            args = Bundle()
        }
        args.putBoolean("lazyLoad", true)
        fragment.arguments = args
        return fragment
    }

    /**
     * Each child is looked up by tag before it is created, so a child that already exists under
     * its tag is not created a second time.
     */
    private fun initFragments() {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        var fragment: Fragment?

        fragment = fm.findFragmentByTag(STATE_BAR)
        if (fragment == null) {
            fragment = createStockStateFragment()
            if (null != fragment)
                transaction.replace(R.id.stock_state_layout_id, fragment, STATE_BAR)
        }

        fragment = fm.findFragmentByTag(TAXIS)
        if (fragment == null) {
            fragment = FragmentFactory().createLandscapeTaxisFragment(mStock)
            if (null != fragment) {
                // If extra is null, this child gets null arguments instead of an empty Bundle.
                fragment.arguments = extra
                // Unlike the other children, this one is added to its container rather than
                // replacing what is there.
                transaction.add(R.id.taxis_layout_id, fragment, TAXIS)
            }
        }

        fragment = fm.findFragmentByTag(AH_ADR)
        if (fragment == null) {
            fragment = createStockAHADRFragment()
            if (null != fragment)
                transaction.replace(R.id.ah_adr_layout_id, fragment, AH_ADR)
        }

        fragment = fm.findFragmentByTag(US_PREV_POST)
        if (fragment == null) {
            // In tab mode the pager sits three levels up, otherwise it is the direct parent
            if (isPagerInTabMode()) {
                val parent = parentFragment?.parentFragment?.parentFragment
                // If no AbsPagerFragment is found at the expected level, fragment stays null and
                // no prev/post child is placed.
                fragment = if (parent is AbsPagerFragment) {
                    parent.createUSPrevPostFragment()
                } else {
                    null
                }
            } else {
                val parent = parentFragment
                fragment = if (parent is AbsPagerFragment) {
                    parent.createUSPrevPostFragment()
                } else {
                    null
                }
            }
            if (null != fragment)
                transaction.replace(R.id.us_prev_post_layout_id, fragment, US_PREV_POST)
        }

        fragment = fm.findFragmentByTag(CHART)
        if (fragment == null) {
            fragment = StockChartFragment()
            fragment.arguments = extra
            transaction.replace(R.id.chart_layout_id, fragment, CHART)
        }

        fragment = fm.findFragmentByTag(TRADE_BAR)
        if (fragment == null) {
            fragment = TradeSummaryFragment()
            fragment.arguments = extra
            transaction.replace(R.id.trade_layout_id, fragment, TRADE_BAR)
        }

        // The commit runs later, not at once, so findFragmentByTag in the methods below can return
        // null until it has executed.
        transaction.commitAllowingStateLoss()
    }

    public override fun cancelAll() {
        super.cancelAll()

        // Checked after super.cancelAll(), so the base class cleanup still runs when this fragment
        // is detached.
        if (!isAdded) {
            return
        }
        
        // The trade summary child is not in this list, so it is never passed cancelAll from here.
        for (item in arrayOf(STATE_BAR, AH_ADR, TAXIS, CHART, US_PREV_POST)) {
            val fragment = childFragmentManager.findFragmentByTag(item)
            if (fragment != null && fragment.isAdded) {
                if (fragment is AbsBaseFragment) {
                    fragment.cancelAll()
                }
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_stock_detail
    }

    override fun initData() {
        initFragments()
    }

    override fun initLayout(view: View?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        if (!isAdded) {
            return
        }

        for (item in arrayOf(STATE_BAR, AH_ADR, TAXIS, CHART, US_PREV_POST)) {
            val fragment = childFragmentManager.findFragmentByTag(item)
            if (fragment != null && fragment.isAdded) {
                if (fragment is AbsBaseFragment) {
                    // Only children that are currently shown get onFragmentHidden, so a child
                    // already hidden is not notified twice.
                    if (fragment.isFragmentShown) {
                        fragment.onFragmentHidden()
                    }
                }
            }
        }
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        if (!isAdded) {
            return
        }

        for (item in arrayOf(STATE_BAR, AH_ADR, TAXIS, CHART, US_PREV_POST)) {
            val fragment = childFragmentManager.findFragmentByTag(item)
            if (fragment != null && fragment.isAdded) {
                if (fragment is AbsBaseFragment) {
                    // The reverse check of onFragmentHidden: only hidden children get
                    // onFragmentShown.
                    if (!fragment.isFragmentShown) {
                        fragment.onFragmentShown()
                    }
                }
            }
        }
    }

    override fun onRefresh() {
        if (!isAdded) {
            return
        }

        for (item in arrayOf(STATE_BAR, AH_ADR, TAXIS, CHART, US_PREV_POST)) {
            val fragment = childFragmentManager.findFragmentByTag(item)
            if (fragment != null && fragment.isAdded) {
                if (fragment is AbsBaseFragment) {
                    // Hidden children are skipped, so they do not reload while out of view.
                    if (fragment.isFragmentShown) {
                        fragment.onRefresh()
                    }
                }
            }
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // initFragments reads extra, so children get this bundle only if readBundle ran before
        // initData.
        extra = bundle
    }

    fun refreshFromPauseToResume() {
        var fragment = childFragmentManager.findFragmentByTag(CHART)
        // Does nothing if the chart child is missing or is not an AbstractChartFragment.
        if (fragment is AbstractChartFragment) {
            fragment.refreshFromPauseToResume()
        }
    }

    fun refreshTrend() {
        var fragment = childFragmentManager.findFragmentByTag(CHART)
        // Refreshes the chart only if the chart child implements
        // SwipeRefreshLayout.OnRefreshListener.
        if (fragment is SwipeRefreshLayout.OnRefreshListener) {
            fragment.onRefresh()
        }
    }

    fun setSymbolFlag(symbolFlag: Int) {
        // If the trade summary child is not found yet, the flag is dropped and not stored for
        // later.
        var fragment = childFragmentManager.findFragmentByTag(TRADE_BAR)
        if (fragment is TradeSummaryFragment) {
            fragment.setSymbolFlag(symbolFlag)
        }
    }

    private fun isPagerInTabMode(): Boolean {
        // Chooses where initFragments looks for the pager: three parent levels up in TAB mode, the
        // direct parent otherwise.
        return AppManager.appSetting.stockDetailPagerMode == PagerMode.TAB
    }

    /**
     * Each tag names one child and one container, and initFragments and the dispatch loops find
     * children by these values.
     */
    companion object {
        private const val STATE_BAR = "stateBar"
        private const val AH_ADR = "ahAdr"
        private const val TAXIS = "taxis"
        private const val CHART = "chart"
        private const val US_PREV_POST = "usPrevPost"
        private const val TRADE_BAR = "tradeBar"
    }
}
