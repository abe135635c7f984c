/*
 * Hosts two child fragments, a fund panel and a list, inside a pull-to-refresh layout and a nested
 * scroll view. Both children are created on the first lazyLoad. Pull-to-refresh, a QuotationTimer
 * and event bus messages each refresh them. The timer starts once the children exist, stops when
 * the fragment is hidden or paused, and starts again when it is shown or resumed while shown. The
 * refresh spinner is cleared by a type 13 message, not by the refresh call itself.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View

import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.main.market.hkstock.hkhs.fragment.NewHSHKFundFragment
import com.dz.app.main.market.hkstock.hkhs.fragment.NewHSHKListFragment
import com.dz.common.event.MarketCleanEvent
import com.velvono.app.MessageEvent
import com.velvono.quote.chart.Intercept
import com.velvono.util.UIUtils
import com.velvono.widget.NewNestedScrollView
import com.velvono.widget.NewSwipeRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewHSHKStockFragment : BaseLazyFragment(), Intercept {
    private var isFirstLoading = true
    private var isInitFragmentDone = false
    private var fundFragment: NewHSHKFundFragment? = null
    private var listFragment: NewHSHKListFragment? = null
    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_new_hshk
    }

    override fun initLayout(view: View?) {
        val color = UIUtils.getColorByAttr(context, R.attr.swipe_refresh_color)
        // The spinner colour comes from the current theme attribute.
        requireView().findViewById<NewSwipeRefreshLayout>(R.id.newHSHKRootSwipeRefreshLayoutId)
            .setColorSchemeColors(color)
        requireView().findViewById<NewSwipeRefreshLayout>(R.id.newHSHKRootSwipeRefreshLayoutId)
            .setOnRefreshListener {
                refreshFragments()
            }
    }

    private fun initFragments() {
        // The flag is set before the children are built, so a repeated lazyLoad cannot add them
        // twice.
        isInitFragmentDone = true
        fundFragment = NewHSHKFundFragment()
        listFragment = NewHSHKListFragment()
        fundFragment?.arguments = createBundle()
        listFragment?.arguments = createBundle()
        // commitNow attaches both children at once, so they exist before the timer's first
        // callback refreshes them.
        childFragmentManager.beginTransaction().add(R.id.newHSHKFundFragmentId, fundFragment!!)
            .add(R.id.newHSHKListFragmentId, listFragment!!).commitNow()
        // The timer callback ignores both of its arguments and refreshes both children.
        mQuotationTimer = QuotationTimer("沪深港通", 2005, 2002) { _, _ -> refreshFragments() }
        mQuotationTimer?.setInterval(3000, 15000)
        mQuotationTimer?.start()
    }

    private fun createBundle(): Bundle {
        val bundle = Bundle()
        // Children load eagerly; this parent controls when they are created and refreshed.
        bundle.putBoolean("lazyLoad", false)
        return bundle
    }

    private fun refreshFragments() {
        fundFragment?.refresh()
        listFragment?.refresh()
    }

    override fun lazyLoad() {
        if (isInitFragmentDone) {
            return
        }
        initFragments()
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        // Hiding pauses both children and the timer, so a hidden page does not keep polling.
        fundFragment?.onFragmentHidden()
        listFragment?.onFragmentHidden()
        mQuotationTimer?.stop()
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // The first show is not passed on to the children or the timer; every later show resumes
        // them.
        if (!isFirstLoading) {
            fundFragment?.onFragmentShown()
            listFragment?.onFragmentShown()
            mQuotationTimer?.start()
        }
        isFirstLoading = false
    }
    //----------------------Timer
    private var mQuotationTimer: QuotationTimer? = null
    override fun onResume() {
        super.onResume()
        // Resume and pause only touch the timer while the fragment is shown, so a hidden fragment
        // does not start polling again on resume.
        if (!isFragmentShown) {
            return
        }
        mQuotationTimer?.start()
    }

    override fun onPause() {
        super.onPause()
        if (!isFragmentShown) {
            return
        }
        mQuotationTimer?.stop()
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun setNeedIntercept(needIntercept: Boolean) {
        // The intercept flag is applied to both the refresh layout and the scroll view, so both
        // containers agree on who handles the touch.
        requireView().findViewById<NewSwipeRefreshLayout>(R.id.newHSHKRootSwipeRefreshLayoutId)
            .touchInterceptHelper
            .setNeedIntercept(needIntercept)
        requireView().findViewById<NewNestedScrollView>(R.id.newHSHKRootScrollViewId).touchInterceptHelper
            .setNeedIntercept(needIntercept)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: MessageEvent?) {
        // Type 13 stops the refresh spinner; type 12 refreshes the fund panel only when its
        // isLastUpdateTime is false.
        if (event?.type == 13) {
            requireView().findViewById<NewSwipeRefreshLayout>(R.id.newHSHKRootSwipeRefreshLayoutId).isRefreshing = false
        } else if (event?.type == 12) {
            if (fundFragment != null && !fundFragment!!.isLastUpdateTime) {
                fundFragment?.refresh()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MarketCleanEvent?) {
        // Types 1, 2 and 3 reset the fund panel's last update time; other types and null are
        // ignored.
        if (event?.type == 1 || event?.type == 2 || event?.type == 3) {
            fundFragment?.resetLastUpdateTime()
        }
    }

}
