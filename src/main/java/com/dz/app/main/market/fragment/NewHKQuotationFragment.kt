/*
 * Builds and drives the Hong Kong market quotation screen: a pull-to-refresh page holding a row of
 * shortcut menus, an up/down proportion bar and seven child fragments for index cards, IPOs,
 * blocks and rankings. initLayout must run first, because it creates the push helper, the view
 * model and the scroll handler that initData and lazyLoad then use. The first lazyLoad creates the
 * children, registers quote push for the top index stocks and starts a timer whose ticks refresh
 * the rankings and the up/down counts. Showing and hiding the page forwards to every child and
 * re-registers or clears the push and the timer.
 */
package com.dz.app.main.market.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.annotation.DrawableRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.ETFActivity
import com.dz.app.main.market.activity.HotIndustryConceptActivity
import com.dz.app.main.market.hkstock.adrah.AHStockActivity
import com.dz.app.main.market.hkstock.hkoption.HKOptionActivity
import com.dz.app.main.market.hkstock.warrant.WarrantCBBCActivity
import com.dz.app.main.market.util.OnGetScrollStateCallback
import com.dz.app.main.market.util.Stocks
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.velvono.common.AbsBusEvent
import com.velvono.common.NotifyParent
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.PushHelper
import com.velvono.quote.QuotePush
import com.velvono.quote.UpdateQuotePushView
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import com.velvono.widget.MenuItem
import com.velvono.widget.NewNestedScrollView
import com.velvono.widget.NewSwipeRefreshLayout
import com.velvono.widget.ProportionView
import com.velvono.widget.ScrollMenuView

import dz.app.quote.bean.DZQuotePushSnapshots

/**
 * Serves as the refresh listener for its own swipe layout, receives bus results through notify,
 * and answers scroll-state queries through getValue.
 */
class NewHKQuotationFragment : BaseLazyFragment(), NotifyParent,
    OnGetScrollStateCallback {
    /**
     * Wraps the page's nested scroll view; getValue reads its scrolling flag.
     */
    private var mDefaultScrollHandler: NewNestedScrollView.DefaultNewNestedScrollHandler? = null
    private var mPushHelper: PushHelper? = null
    private var mHkIndexCardFragment: IndexCardFragment? = null
    private var mHkIpoSummaryFragment: IpoSummaryFragment? = null
    private var mHkIndustryBlockFragment: IndustryBlockFragment? = null
    private var mHkConceptBlockFragment: ConceptBlockFragment? = null
    private var mHkIpoRankingFragment: IpoStockRankingFragment? = null
    private var mHkMarketRankingFragment: MarketRankingFragment? = null
    private var mHkBlockRankingFragment: BlockRankingFragment? = null
    /**
     * Created once in initFragments; it is stopped while the page is hidden or paused and started
     * again when the page is shown or resumed.
     */
    private var mQuotationTimer: QuotationTimer? = null
    private var mPresenter: MarketQuotationViewModel? = null
    /**
     * Keeps initFragments to a single run, so the children and the timer are not rebuilt when
     * lazyLoad is called again.
     */
    private var isInitFragmentDone: Boolean = false


    /**
     * Converts each pushed snapshot to a ViewQuotation and hands the list only to the index card,
     * and only if it implements UpdateQuotePushView; a null list is ignored.
     */
    private val mPushReceiver: QuotePush = object : QuotePush {
        override fun onQuoteListPush(
            quotes: List<DZQuotePushSnapshots>?,
            requestCode: Int
        ) {
            quotes?.let {
                (mHkIndexCardFragment as? UpdateQuotePushView)
                    ?.updatePushList(it.map { snapshot -> ViewQuotation.create(snapshot) })
            }
        }
    }

    /**
     * Runs on first init and again on every later showing, because onFragmentHidden clears all
     * push registrations.
     */
    private fun addPushing() {
        val hkIndexStocksTop3 = Stocks.getHKIndexStocksTop3()
        mPushHelper?.addPushItemOnly(hkIndexStocksTop3, mPushReceiver)
    }

    /**
     * Returns a fresh Bundle on each call, so no two children share one arguments object.
     */
    private fun createBundle(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("lazyLoad", false)
        return bundle
    }

    override fun getLayoutResource(): Int = R.layout.dz_fragment_new_hk_quotation

    override fun initLayout(view: View?) {
        val swipeRefreshColor = UIUtils.getColorByAttr(context, R.attr.swipe_refresh_color)
        requireView().findViewById<NewSwipeRefreshLayout>(R.id.newHSHKRootSwipeRefreshLayoutId).apply {
            setColorSchemeColors(swipeRefreshColor)
            setOnRefreshListener(this@NewHKQuotationFragment)
        }
        // onCreate is called right after construction, so the helper is ready before initFragments
        // registers items with it.
        mPushHelper = PushHelper(
            GlobalConfig.quoteUrl,
            this,
            PushHelper.HK_MARKET,
            1
        ).apply {
            onCreate()
        }

        // Scoped to this fragment, so the same view model instance is reused across configuration
        // changes.
        mPresenter = ViewModelProvider(this).get(MarketQuotationViewModel::class.java).also {
            it.setQuoteUrl(GlobalConfig.quoteUrl)
        }
        mDefaultScrollHandler = NewNestedScrollView.DefaultNewNestedScrollHandler(
            requireView()
                .findViewById<NewNestedScrollView>(R.id.hkQuotationScrollViewId)
            ,
            NewNestedScrollView.DefaultScrollBottomListener()
        )
    }

    override fun initData() {
        super.initData()
        requireView().findViewById<ScrollMenuView>(R.id.hkScrollMenuViewId)
            .addMenus(getMenus())
        // The !! relies on initLayout having set mPresenter. Only results with viewModelType 100
        // reach the proportion bar, which matches the request code passed to requestUpDownNum.
        mPresenter!!.upDownNumLiveData?.observe(this, Observer{
           it?.let {ans->
               if (ans?.viewModelType == 100) {
                   requireView().findViewById<ProportionView>(R.id.hkProportionViewId)?.let {
                       it.setUpDownEven( ans.upDownEven.up,  ans.upDownEven.down,  ans.upDownEven.even)
                   }
               }
           }
        })
    }

    /**
     * Children are built only on the first call, but the up/down counts are requested on every
     * call with request code 100, the code the initData observer filters on.
     */
    protected override fun lazyLoad() {
        if (!isInitFragmentDone) {
            initFragments()
        }
        mPresenter?.requestUpDownNum(intArrayOf(2002, 2031), 100)
    }

    /**
     * The warrant/CBBC and ETF entries (ids 1 and 2) are always added; the option (3) and A/H (4)
     * entries are added only when their app-setting flags are set. Each entry gets a normal and a
     * checked icon resolved from theme attributes.
     */
    private fun getMenus(): List<MenuItem> {
        var strWarrantCbbc = UIUtils.getString(context, R.string.warrant_cbbc)
        var strETF = UIUtils.getString(context, R.string.nav_hk_menu_etf)
        val menus = mutableListOf<MenuItem>()
        @DrawableRes var drWarrant: Int =
            UIUtils.getResourceIdByAttr(context, R.attr.quotation_menu_warrant)
        @DrawableRes var drWarrantCheck: Int =
            UIUtils.getResourceIdByAttr(context, R.attr.quotation_menu_warrant_check)
        @DrawableRes var drETF: Int =
            UIUtils.getResourceIdByAttr(context, R.attr.quotation_menu_etf)
        @DrawableRes var drETFCheck: Int =
            UIUtils.getResourceIdByAttr(context, R.attr.quotation_menu_etf_check)
        @DrawableRes var drOption: Int =
            UIUtils.getResourceIdByAttr(context, R.attr.quotation_menu_option)
        @DrawableRes var drOptionCheck: Int =
            UIUtils.getResourceIdByAttr(context, R.attr.quotation_menu_option_check)
        @DrawableRes var drAh: Int =
            UIUtils.getResourceIdByAttr(context, R.attr.quotation_menu_ah_premium)
        @DrawableRes var drAhCheck: Int =
            UIUtils.getResourceIdByAttr(context, R.attr.quotation_menu_ah_premium_check)

        menus.add(
            MenuItem(1, strWarrantCbbc, false, drWarrant, drWarrantCheck, false)
            {
                startActivity(Intent(context, WarrantCBBCActivity::class.java))
            }
        )

        menus.add(
            MenuItem(2, strETF, false, drETF, drETFCheck, false)
            {
                startActivity(Intent(context, ETFActivity::class.java))
            }
        )
        if (AppManager.getAppSetting().hasHKOption) {
            var strOption = UIUtils.getString(context, R.string.nav_hk_menu_option)
            menus.add(
                MenuItem(3, strOption, false, drOption, drOptionCheck, false)
                {
                    HKOptionActivity.start(context)
                }
            )
        }
        if (AppManager.getAppSetting().hasHSHK) {
            var strAh = UIUtils.getString(context, R.string.nav_hk_menu_ah)
            menus.add(
                MenuItem(4, strAh, false, drAh, drAhCheck, false)
                {
                    AHStockActivity.start(context)
                }
            )
        }
        return menus
    }


    /**
     * The done flag is set before anything else, and push is registered before the children exist,
     * so early pushes are dropped by the receiver's null-safe cast.
     */
    private fun initFragments() {
        isInitFragmentDone = true
        addPushing()
        mPushHelper?.onFragmentShown()
        val hkIndexStocksTop3 = Stocks.getHKIndexStocksTop3()
        val items = arrayListOf<SimpleStock>()
        // Copies market id, code and id type of each top index stock into the list handed to the
        // index card.
        for (i in hkIndexStocksTop3) {
            items.add(SimpleStock(i.marketId, i.code, i.idType))
        }

        //卡片
        mHkIndexCardFragment = IndexCardFragment.getInstance(items, true, 103)
        //ipo
        mHkIpoSummaryFragment = IpoSummaryFragment()
        //板块
        mHkIndustryBlockFragment = IndustryBlockFragment()
        mHkConceptBlockFragment = ConceptBlockFragment()
        //排名
        mHkMarketRankingFragment = MarketRankingFragment.getInstance(
            intArrayOf(2002, 2031),
            101
        )
        mHkIpoRankingFragment = IpoStockRankingFragment()
        mHkBlockRankingFragment = BlockRankingFragment.getInstance()

        // The index card and the market ranking come from getInstance factories, so only the other
        // five children get the "lazyLoad" = false arguments here.
        mHkIpoSummaryFragment?.arguments = createBundle()
        mHkIndustryBlockFragment?.arguments = createBundle()
        mHkConceptBlockFragment?.arguments = createBundle()
        mHkIpoRankingFragment?.arguments = createBundle()
        mHkBlockRankingFragment?.arguments = createBundle()


        // Each child replaces whatever occupies its container. The commit runs asynchronously, but
        // the more-click listeners below are set on the fragment objects, so they do not wait for
        // the attach.
        childFragmentManager.beginTransaction()
            .replace(R.id.hkIndexCardFragmentId, mHkIndexCardFragment!!)
            .replace(R.id.hkIPOViewId, mHkIpoSummaryFragment!!)
            .replace(R.id.hkIndustryFragmentId, mHkIndustryBlockFragment!!)
            .replace(R.id.hkConceptFragmentId, mHkConceptBlockFragment!!)
            .replace(R.id.hkIpoRankingFragmentId, mHkIpoRankingFragment!!)
            .replace(R.id.hkMarketRankingFragmentId, mHkMarketRankingFragment!!)
            .replace(R.id.hkTypeRankingFragmentId, mHkBlockRankingFragment!!)
            .commit()

        mHkIndustryBlockFragment?.setOnMoreClickListener {
            HotIndustryConceptActivity.start(context, 0)
        }
        mHkConceptBlockFragment?.setOnMoreClickListener {
            HotIndustryConceptActivity.start(context, 1)
        }

        // On each tick: if the page is hidden, the timer stops itself and skips the work;
        // otherwise it refreshes the rankings and adds the cycle to refreshTimeSum. The index card
        // refreshes only when the sum is a multiple of 30000: with a 5000 cycle that is every
        // sixth tick, and with 7000 it first happens at 210000.
        mQuotationTimer =
            QuotationTimer("港股首页", 2005, 2002) { _, timeCycle ->
                if (!isFragmentShown) {
                    mQuotationTimer?.stop()
                    return@QuotationTimer
                }
                refreshRanking()
                refreshTimeSum += NumberUtils.toLong(timeCycle)
                if (refreshTimeSum % 30000 == 0L) {
                    mHkIndexCardFragment?.onRefresh()
                }
            }.also {
                it.start()
            }

    }

    /**
     * This sum is never reset, so the 30000 cadence carries across hide/show cycles.
     */
    private var refreshTimeSum: Long = 0//定时刷新IndexCard

    /**
     * The first showing is skipped, because lazyLoad/initFragments already registers push and
     * starts the timer. Push re-registration is posted, so it runs after the current work.
     */
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        if (!isFirstLoading) {
            mHkIndexCardFragment?.onFragmentShown()
            mHkIpoSummaryFragment?.onFragmentShown()
            mHkIndustryBlockFragment?.onFragmentShown()
            mHkConceptBlockFragment?.onFragmentShown()
            mHkIpoRankingFragment?.onFragmentShown()
            mHkMarketRankingFragment?.onFragmentShown()
            mHkBlockRankingFragment?.onFragmentShown()
            //延时Push
            post {
                addPushing()
                mPushHelper?.onFragmentShown()
            }
            mQuotationTimer?.start()
        }
        isFirstLoading = false
    }

    /**
     * Clears every push registration and stops the timer, which is why onFragmentShown has to
     * register push again.
     */
    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        mHkIndexCardFragment?.onFragmentHidden()
        mHkIpoSummaryFragment?.onFragmentHidden()
        mHkIndustryBlockFragment?.onFragmentHidden()
        mHkConceptBlockFragment?.onFragmentHidden()
        mHkIpoRankingFragment?.onFragmentHidden()
        mHkMarketRankingFragment?.onFragmentHidden()
        mHkBlockRankingFragment?.onFragmentHidden()
        mPushHelper?.onFragmentHidden()
        mPushHelper?.clearAllRegisterPush()
        mQuotationTimer?.stop()
    }

    /**
     * Leaves out the index card and the IPO summary: the timer refreshes the card on its own 30000
     * cadence, and onRefresh refreshes the summary.
     */
    private fun refreshRanking() {
        mHkIndustryBlockFragment?.onRefresh()
        mHkConceptBlockFragment?.onRefresh()
        mHkIpoRankingFragment?.onRefresh()
        mHkMarketRankingFragment?.onRefresh()
        mHkBlockRankingFragment?.onRefresh()
        mPresenter?.requestUpDownNum(intArrayOf(2002, 2031), 100)
    }

    /**
     * Acts only while shown, so a hidden page is neither stopped twice nor restarted on resume.
     */
    override fun onPause() {
        super.onPause()
        if (this.isFragmentShown) {
            mQuotationTimer?.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this.isFragmentShown) {
            mQuotationTimer?.start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelAll()
    }

    /**
     * Only resultCode 0 ends the refresh spinner; the change is posted rather than applied
     * directly.
     */
    override fun notify(data: AbsBusEvent?, resultCode: Int, msg: String?) {
        post {
            if (resultCode == 0) {
                requireView().findViewById<NewSwipeRefreshLayout>(R.id.newHSHKRootSwipeRefreshLayoutId)
                    .isRefreshing = false
            }
        }
    }

    private var isFirstLoading = true

    /**
     * Refreshes every child plus the up/down counts, then forces the spinner off after 10000 ms,
     * whether or not notify has already ended it.
     */
    override fun onRefresh() {
        mHkIndexCardFragment?.onRefresh()
        mHkIpoSummaryFragment?.onRefresh()
        refreshRanking()
        post({
            requireView().findViewById<NewSwipeRefreshLayout>(R.id.newHSHKRootSwipeRefreshLayoutId).isRefreshing =
                false
        }, 10000)
    }

    /**
     * Returns false until initLayout has created the scroll handler.
     */
    override fun getValue(): Boolean = mDefaultScrollHandler?.isScrolling ?: false
}
