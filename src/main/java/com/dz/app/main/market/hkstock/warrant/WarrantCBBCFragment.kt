/*
 * Hosts a three-tab pager for Hong Kong warrants and CBBCs: a native list child, then two web
 * pages whose URLs carry the current stock as query parameters. getInstance writes the stock and
 * in-stock flag into the arguments, readBundle reads them back, and initLayout builds the children
 * and binds the tabs to the pager. lazyLoad then tells the selected child that it is shown. A
 * stock picked under request code 2000 reloads both web tabs with new parameters, while a
 * cancelled "show_all_warrants" result resets them to bare URLs. Scroll callbacks from the list
 * switch the pager's touch interception on and off.
 */
package com.dz.app.main.market.hkstock.warrant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleFragmentPagerAdapter
import com.dz.app.base.SimpleWebFragment
import com.dz.app.main.market.fragment.AbsBasicListStockQuoteFragment
import com.dz.app.main.market.fragment.page.StockWebFragment
import com.dz.app.main.market.widget.QuoteStateDescView
import com.dz.app.manager.GlobalConfig
import com.dz.common.ThemeUtil
import com.dz.common.appendParams
import com.dz.common.setupCustomTab
import com.velvono.app.MessageEvent
import com.velvono.util.LogUtils
import com.velvono.widget.NewViewPager
import com.google.android.material.tabs.TabLayout

/**
 * 港股 - 窝轮牛熊
 */
class WarrantCBBCFragment : BaseLazyFragment(), AbsBasicListStockQuoteFragment.OnBasicScrollListener {
    /**
     * 是否是个股
     */
    private var isInStock: Boolean = false

    /**
     * 当前股票
     */
    private var mStock: BaseStock? = null

    /** 牛熊证街货分布 */
    private val mFirstUrl = GlobalConfig.h5Object.getUrlBy("/cbbc-outstanding-distribution.html")

    /** 市场成交统计 */
    private val mSecondUrl = GlobalConfig.h5Object.getUrlBy("/warrant-and-cbbc-deal-statistics-of-market.html")

    /** 个股成交统计 */
    private val mSecondInStockUrl = GlobalConfig.h5Object.getUrlBy("/warrant-and-cbbc-deal-statistics-of-stock.html")

    /**
     * Filled anew in each initLayout and indexed by tab position.
     */
    private val mFragments: MutableList<BaseFragment> by lazy {
        mutableListOf<BaseFragment>()
    }

    /**
     * Yields an empty string when mStock is null; otherwise, for market 1, code 00700 and
     * isInStock true it gives "market=1&code=00700&isStockPage=true&theme=" followed by the theme
     * string.
     */
    private fun getStockParams() = ThemeUtil.getThemeForHtml(context).let { theme ->
        mStock?.let { "market=${it.marketId}&code=${it.code}&isStockPage=${isInStock}&theme=$theme" } ?: ""
    }

    // 只通知选中页显示，其余页隐藏
    private fun showFragment(position: Int) {
        // Positions follow the order in which initLayout adds the children; a position outside
        // 0..2 hides every child.
        mFragments.forEachIndexed { index, fragment ->
            if (index == position) {
                fragment.onFragmentShown()
            } else {
                fragment.onFragmentHidden()
            }
        }
    }

    /**
     * The order of the adds fixes indices 0, 1 and 2, which onActivityResult reads directly, so
     * reordering tabs means changing those indices too.
     */
    override fun initLayout(v: View?) {
        mFragments.clear()
        mFragments.add(ChildWarrantCBBCFragment.getInstance(mStock?.simpleStock, isInStock))
        mFragments.add(StockWebFragment.getInstance(mFirstUrl.appendParams(getStockParams())))
        // The second web tab shows per-stock statistics when isInStock is set and market-wide
        // statistics otherwise.
        mFragments.add(StockWebFragment.getInstance((if (isInStock) mSecondInStockUrl else mSecondUrl).appendParams(getStockParams())))
        val titles = resources.getStringArray(R.array.warrant_bull_bear_tabs)
        val adapter = SimpleFragmentPagerAdapter(childFragmentManager, mFragments,titles)
        R.id.warrantViewPagerId.view<NewViewPager>().adapter = adapter
        // Setting the limit to the page count keeps all three pages alive, so no child page is
        // dropped while another tab is in view.
        R.id.warrantViewPagerId.view<NewViewPager>().offscreenPageLimit = adapter.count
        R.id.warrantScrollTabId.view<TabLayout>().setupCustomTab(
                titles.toList(),
                onTabSelect = { showFragment(it) }
        )
        R.id.warrantScrollTabId.view<TabLayout>().setupWithViewPager(R.id.warrantViewPagerId.view<NewViewPager>())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 选择股票后更新参数并刷新页面
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            (data?.extras?.getParcelable<BaseStock>("object") as? BaseStock)?.let {
                // Without a stock, a new BaseStock is built from only the market and code; with
                // one, the existing object is changed in place.
                mStock.let { stock ->
                    if (stock == null) {
                        mStock = BaseStock(it.marketId, it.code)
                    } else {
                        stock.marketId = it.marketId
                        stock.code = it.code
                    }
                }
                (if (isInStock) mSecondInStockUrl else mSecondUrl).let { url ->
                    (mFragments[1] as? SimpleWebFragment)?.loadUrl(mFirstUrl.appendParams(getStockParams()))
                    (mFragments[2] as? SimpleWebFragment)?.loadUrl(url.appendParams(getStockParams()))
                }
            }
            // All three children get the result, even when the extras held no stock.
            mFragments[0].onActivityResult(requestCode, resultCode, data)
            mFragments[1].onActivityResult(requestCode, resultCode, data)
            mFragments[2].onActivityResult(requestCode, resultCode, data)
        } else if (resultCode == Activity.RESULT_CANCELED && data?.action == "show_all_warrants") {
            // 更新至所有牛熊证
            mFragments[0].onActivityResult(requestCode, resultCode, data)
            (mFragments[1] as? StockWebFragment)?.onUrlChanged(mFirstUrl)
            (mFragments[2] as? StockWebFragment)?.onUrlChanged(mSecondUrl)
            // viewOrNull is used because the layout may not exist when the result arrives.
            R.id.warrantViewPagerId.viewOrNull<NewViewPager>()?.setCurrentItem(0)
        }
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // The quote permission and state are refreshed only once initialisation is done.
        if (isInitDone) {
            R.id.bottom_level_tip_layout_id.viewOrNull<QuoteStateDescView>()?.getQuotePermission()
            R.id.bottom_level_tip_layout_id.viewOrNull<QuoteStateDescView>()?.checkQuoteState()
        }

    }

    override fun onMessageEvent(event: MessageEvent?) {
        event?.run {
            when (type) {
                // Only event type 31 is handled, and it refreshes permission without rechecking
                // the quote state; every other type is ignored.
                31 -> R.id.bottom_level_tip_layout_id.viewOrNull<QuoteStateDescView>()?.getQuotePermission()
            }
        }
    }

    /**
     * 窝轮屏幕滑动的时候处理touchInterceptHelper
     */
    override fun onScrollChanged(toLeft: Boolean, isEnd: Boolean) {
        // While the list scrolls sideways the pager must not intercept touches; once the list
        // reaches its end, interception is switched back on so a further swipe changes the page.
        R.id.warrantViewPagerId.viewOrNull<NewViewPager>()?.touchInterceptHelper?.setNeedIntercept(false)
        if (isEnd) {
            R.id.warrantViewPagerId.viewOrNull<NewViewPager>()?.touchInterceptHelper?.setNeedIntercept(true)
        }
        LogUtils.DEBUG.d("QuoteListView", "窝轮牛熊 onScrollChanged($toLeft, $isEnd)")
    }

    override fun onScrollStop() {
        // Interception is always switched back on when scrolling stops, whichever way it was set
        // during the scroll.
        R.id.warrantViewPagerId.viewOrNull<NewViewPager>()?.touchInterceptHelper?.setNeedIntercept(true)
        LogUtils.DEBUG.d("QuoteListView", "窝轮牛熊 onScrollStop()")
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        mStock = bundle?.getParcelable("object")
        // A null bundle or a missing "arg" key both give false.
        isInStock = bundle?.getBoolean("arg") ?:false
    }

    override fun getLayoutResource() = R.layout.dz_fragment_warrant_cbbc

    override fun isNeedEventBus(): Boolean = true

    /**
     * 加载后按当前页通知子fragment的显示状态
     */
    override fun lazyLoad() {
        // The call is deferred through post and reads the pager's current item, which depends on
        // the adapter that initLayout set.
        post {
           showFragment(R.id.warrantViewPagerId.view<NewViewPager>().currentItem)
        }

    }

    /** The view of this fragment's layout with this id; it must exist. */
    private fun <T : View> Int.view(): T = requireView().findViewById(this)

    /** The view with this id, or null before the layout is built or when it lacks the id. */
    private fun <T : View> Int.viewOrNull(): T? = view?.findViewById(this)

    companion object {
        /**
         * @param stock 股票
         * @param isInStock 是否是个股的牛熊证
         */
        fun getInstance(stock: BaseStock?, isInStock: Boolean = false, isLazyLoad: Boolean = true) = WarrantCBBCFragment().apply {
            // These keys must match the ones that readBundle reads.
            arguments = Bundle().also {
                it.putParcelable("object", stock)
                it.putBoolean("arg", isInStock)
                it.putBoolean("lazyLoad", isLazyLoad)
            }
        }
    }

}
