/*
 * Builds the lower half of a stock detail page: a tab bar with one child fragment per tab, where
 * the tabs depend on the stock type and its derivative data. On layout it sends a derivative
 * request and a symbol-flag request through MarketQuotationViewModel. Each observer sets its own
 * completion flag on the main thread, and whichever response lands second builds the tabs. The
 * first tab's fragment is added at once; each tab click hides the current child and shows the
 * selected one, creating it by tag if needed. Visibility changes, refresh, quote pushes and broker
 * pushes are all forwarded to currentFragment, the state every path here relies on.
 */
package com.dz.app.main.market.fragment.page

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.EmptyFragment
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.fragment.BrokerAnalysisFragment
import com.dz.app.main.market.hkstock.hkoption.OptionFragment
import com.dz.app.main.market.hkstock.warrant.WarrantCBBCSubFragment
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.web.presenter.ScrollEventConsumeListener
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.PagerMode
import com.dz.common.ThemeUtil
import com.dz.common.appendParams
import com.dz.common.event.SymbolFlagEvent
import com.dz.common.resetStockNestedHeight
import com.dz.common.setupCustomTab
import com.velvono.common.BroadcastRegister
import com.velvono.common.NotifyParent
import com.velvono.quote.Const
import com.velvono.quote.Fields
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.QuotationUpdateView
import com.velvono.quote.StockType
import com.velvono.quote.UpdateBrokerPushView
import com.velvono.quote.UpdateQuotePushView
import com.velvono.quote.entity.ViewBrokerQueue
import com.velvono.quote.entity.ViewItem
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.velvono.widget.NewViewSwitcher
import com.velvono.widget.ScrollTabView
import com.google.android.material.tabs.TabLayout
import dz.app.quote.bean.DZDerivativeType

class StockSummaryFragment : BaseLazyFragment(), QuotationUpdateView, UpdateQuotePushView,
    UpdateBrokerPushView {
    /**
     * Created on first access and scoped to this fragment; the quote URL is set only once, when
     * the view model is built.
     */
    private val mMarketQuotationViewModel: MarketQuotationViewModel by lazy {
        val viewModel = ViewModelProvider(this)[MarketQuotationViewModel::class.java]
        viewModel.apply { setQuoteUrl(GlobalConfig.quoteUrl) }
    }

    companion object {
        /**
         * Tab keys used as ViewItem ids; getFragmentBy switches on them to pick the child fragment
         * class.
         */
        const val QUOTE = "QUOTE"
        const val FUND = "FUND"
        const val INFO = "INFO"
        const val FINANCE = "FINANCE"
        const val PROFILE = "PROFILE"
        const val OPTION = "OPTION"
        const val STOCKS = "STOCKS"
        const val ANALYSIS = "ANALYSIS"
        const val WARRANT_CBBC = "WARRANT_CBBC"

        /**
         * Web page selectors: getWebUrl maps each to an H5 path, and isReloadOnShowEnable decides
         * per index whether the page reloads when shown.
         */
        const val WEB_INDEX_FUND = 0
        const val WEB_INDEX_INFO = 1
        const val WEB_INDEX_FINANCE = 2
        const val WEB_INDEX_PROFILE = 3

        fun getInstance(): StockSummaryFragment {
            return StockSummaryFragment()
        }
    }

    /**
     * Read from the "needGetDataCreating" argument, then passed on to children as "createAndLoad"
     * and to IndexStocksFragment.
     */
    private var needGetDataCreating = false
    /**
     * A single snapshot instance that updateView copies new data into, so children always receive
     * the same object.
     */
    private var mSymbol = ViewQuotation.create(Const.QuoteSnapshots())
    /**
     * Hides the child only if it is attached and currently shown, so a child that is already
     * hidden is not told again.
     */
    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        if (!isAdded) {
            return
        }
        currentFragment?.let {
            if (it.isAdded) {
                if (it.isFragmentShown) {
                    it.onFragmentHidden()
                }
            }
        }
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        currentFragment?.onFragmentShown()
    }

    /**
     * Before any tab exists there is no child to refresh, so the derivative and symbol requests
     * are sent again; after that, the current child refreshes itself.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (currentFragment == null) {
            requestState()
        } else {
            currentFragment?.onRefresh()
        }
    }

    /**
     * Children get a BaseStock rebuilt from mStock; with mStock null this is BaseStock(-1, "")
     * with blockId 0.
     */
    private fun createBundle(isLazyLoadInChild: Boolean): Bundle {
        val b = Bundle()
        b.putBoolean("lazyLoad", isLazyLoadInChild)
        b.putBoolean("createAndLoad", needGetDataCreating)
        b.putParcelable(
            "object",
            BaseStock(
                mStock?.marketId ?: -1,
                mStock?.code ?: ""
            ).apply { blockId = mStock?.blockId ?: 0 }
        )
        return b
    }

    /**
     * A missing "object" argument yields a default BaseStock, so mStock is non-null after this
     * runs, which the !! in initTabsAndFragments depends on.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        needGetDataCreating =
            bundle?.getBoolean("needGetDataCreating", false) ?: false
        mStock = bundle?.getParcelable<BaseStock>("object") ?: BaseStock()
    }

    /**
     * Intentionally empty: loading starts from initLayout through requestState instead.
     */
    override fun lazyLoad() {
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_stock_summary
    }

    /**
     * Derivative response data; getTabTypeList reads it to decide whether OPTION and WARRANT_CBBC
     * tabs appear.
     */
    private var mDerivative: DZDerivativeType? = null
    private var mTabList = mutableListOf<ViewItem>()
    private var currentFragment: BaseFragment? = null
    /**
     * These two flags gate tab building: both must be true, and each observer sets only its own.
     */
    private var isFinishStateReq = false
    private var isFinishSymbolFlagReq = false
    /**
     * symbolFlag of the first symbol returned; it stays 0 if the list is empty, and Stocks.isUSEtf
     * uses it to trim US tabs.
     */
    private var mSymbolFlag: Int = 0
    private var mCurSelectedItem: ViewItem? = null
    private var mCurSelectedPosition = 0

    override fun initLayout(v: View?) {
        // Both observers post to the main thread and synchronize on this fragment, so whichever
        // response arrives first only records its flag and the second triggers
        // initTabsAndFragments.
        mMarketQuotationViewModel.derivativeLiveData?.observe(this) {
            mDerivative = it.data
            post {
                synchronized(this) {
                    isFinishStateReq = true
                    if (isFinishSymbolFlagReq) {
                        initTabsAndFragments()
                    }
                }
            }
        }
        // A null or empty list leaves mSymbolFlag unchanged.
        mMarketQuotationViewModel.symbolLiveData?.observe(this) {
            it.list?.let { list ->
                if (!list.isEmpty()) {
                    mSymbolFlag = list[0].symbolFlag
                }
            }
            post {
                synchronized(this) {
                    isFinishSymbolFlagReq = true
                    if (isFinishStateReq) {
                        initTabsAndFragments()
                    }
                }
            }
            // The parent is told the flag synchronously, before the posted tab build runs.
            if (parentFragment is NotifyParent) {
                (parentFragment as NotifyParent).notify(SymbolFlagEvent(mSymbolFlag, 0), 0, "")
            }
        }

        // Requests go out only after both observers are attached, so their responses reach them.
        requestState()
        view?.findViewById<LinearLayout>(R.id.stockSummaryRootLayoutId)?.visibility = View.VISIBLE

        // The nested height is measured again after 500 ms, once the first layout pass has
        // settled.
        post({
            view?.findViewById<LinearLayout>(R.id.stockSummaryRootLayoutId)?.resetStockNestedHeight()
        }, 500L)

        // The receiver is kept in register so onDestroy can unregister it; each
        // "action.CONTENT_HEIGHT_CHANGE" re-measures the root layout.
        register = BroadcastRegister.registerLocal(context, { _, intent ->
            when (intent.action) {
                "action.CONTENT_HEIGHT_CHANGE" -> {
                    view?.findViewById<LinearLayout>(R.id.stockSummaryRootLayoutId)
                        ?.resetStockNestedHeight()
                }
            }
        }, *arrayOf("action.CONTENT_HEIGHT_CHANGE"))
    }

    private var register: BroadcastRegister? = null

    override fun onDestroy() {
        register?.unregisterLocal()
        super.onDestroy()
    }

    /**
     * The finally block makes the root layout visible even if tab building throws, for example
     * when mStock is null at the !! below.
     */
    private fun initTabsAndFragments() {
        try {
            val stockType = Stocks.getStockType(mStock!!.marketId)
            val marketId = mStock?.marketId ?: -1
            val tabTypeList = getTabTypeList(stockType, marketId)
            val tabList = getTabListByType(tabTypeList)
            // An empty result keeps the previous tabs rather than clearing them.
            if (tabList.isNotEmpty()) {
                mTabList.clear()
                mTabList.addAll(tabList)
            }
            initViewSwitcherBy()

            // For warrant, CBBC and option types the view model is also asked for the stock behind
            // the derivative; getWebUrl reads derivativeStock from the same view model for the
            // INFO, FINANCE and PROFILE pages.
            if (isWarrantCBBC(marketId) || isOption(marketId)) {
                mStock?.let {
                    mMarketQuotationViewModel.requestQueryStockByDerivative(
                        it.key,
                        ViewSimpleStock.create(marketId, it.code)
                    )
                }
            }
        } finally {
            view?.findViewById<LinearLayout>(R.id.stockSummaryRootLayoutId)?.visibility = View.VISIBLE
        }
    }

    /**
     * Types 3 and 14, the same group as the 3, 14 branch of getTabTypeList.
     */
    private fun isOption(marketId: Int): Boolean {
        return with(Stocks.getStockType(marketId)) {
            this == 3 || this == 14
        }
    }

    /**
     * TAB mode picks QUOTE over STOCKS, TeletextTabFragment over TeletextFragment, and drops FUND
     * for HK and type 6.
     */
    private fun isPagerInTabMode() =
        AppManager.getAppSetting().stockDetailPagerMode == PagerMode.TAB

    /**
     * Maps each key to a ViewItem titled from string resources, keeping the input order. Only
     * QUOTE is created with the flag set to true, and unknown keys are dropped.
     */
    private fun getTabListByType(typeList: List<String>): List<ViewItem> {
        val tabList = ArrayList<ViewItem>()
        for (symbol in typeList) {
            when (symbol) {
                QUOTE -> {
                    tabList.add(
                        ViewItem.createItem(
                            UIUtils.getString(
                                context, R.string.stock_detail_tab_quote
                            ), QUOTE, true
                        )
                    )
                }
                STOCKS -> {
                    tabList.add(
                        ViewItem.createItem(
                            UIUtils.getString(
                                context, R.string.stock_detail_tab_stocks
                            ), STOCKS, false
                        )
                    )
                }
                FUND -> {
                    tabList.add(
                        ViewItem.createItem(
                            UIUtils.getString(
                                context, R.string.stock_detail_tab_fund
                            ), FUND, false
                        )
                    )
                }
                INFO -> {
                    tabList.add(
                        ViewItem.createItem(
                            UIUtils.getString(
                                context, R.string.stock_detail_tab_info
                            ), INFO, false
                        )
                    )
                }
                FINANCE -> {
                    tabList.add(
                        ViewItem.createItem(
                            UIUtils.getString(
                                context, R.string.stock_detail_tab_finance
                            ), FINANCE, false
                        )
                    )
                }
                PROFILE -> {
                    tabList.add(
                        ViewItem.createItem(
                            UIUtils.getString(
                                context, R.string.stock_detail_tab_profile
                            ), PROFILE, false
                        )
                    )
                }
                WARRANT_CBBC -> {
                    tabList.add(
                        ViewItem.createItem(
                            UIUtils.getString(
                                context, R.string.stock_detail_tab_warrant
                            ), WARRANT_CBBC, false
                        )
                    )
                }
                OPTION -> {
                    tabList.add(
                        ViewItem.createItem(
                            UIUtils.getString(
                                context,
                                R.string.stock_detail_tab_option
                            ), OPTION, false
                        )
                    )
                }
                ANALYSIS -> {
                    tabList.add(
                        ViewItem.createItem(
                            UIUtils.getString(
                                context,
                                R.string.stock_detail_tab_analysis
                            ), ANALYSIS, false
                        )
                    )
                }
                else -> {}
            }
        }
        return tabList
    }

    /**
     * Chooses tab keys by stock type. For example, type 1 with HK level 2, list mode, a non-BMP
     * level, options enabled and a nonzero warrant count gives QUOTE, FUND, ANALYSIS, OPTION,
     * WARRANT_CBBC, INFO, FINANCE, PROFILE. Unlisted types give an empty list.
     */
    private fun getTabTypeList(type: Int, marketId: Int): List<String> {
        val tabList = mutableListOf<String>()
        when (type) {
            0, 5, 7 -> {
                tabList.add(if (isPagerInTabMode()) QUOTE else STOCKS)
                // With no derivative response yet, neither the OPTION nor the WARRANT_CBBC tab is
                // added.
                mDerivative?.let {
                    if (!it.options.isNullOrEmpty() && AppManager.getAppSetting().hasHKOption) {
                        tabList.add(OPTION)
                    }
                    val warrants = it.warrants
                    // One nonzero count, bull/bear or call/put, is enough to add the warrant tab.
                    if (warrants != null && (warrants.bull_bear_count != 0 || warrants.call_put_count != 0)) {
                        tabList.add(WARRANT_CBBC)
                    }
                }
            }
            1 -> {
                // The BMP quote level hides the QUOTE tab.
                if (!GlobalConfig.levelObject.isHKBMP()) {
                    tabList.add(QUOTE)
                }
                if (isHKLevel2() && !isPagerInTabMode()) {
                    tabList.add(FUND)
                }
                tabList.add(ANALYSIS)
                mDerivative?.let {
                    if (!it.options.isNullOrEmpty() && AppManager.getAppSetting().hasHKOption) {
                        tabList.add(OPTION)
                    }
                    val warrants = it.warrants
                    if (warrants != null && (warrants.bull_bear_count != 0 || warrants.call_put_count != 0)) {
                        tabList.add(WARRANT_CBBC)
                    }
                }
                tabList.add(INFO)
                tabList.add(FINANCE)
                tabList.add(PROFILE)
            }
            2, 15, 20, 21 -> {
                if (!GlobalConfig.levelObject.isHKBMP()) {
                    tabList.add(QUOTE)
                }
                if (isHKLevel2() && !isPagerInTabMode()) {
                    tabList.add(FUND)
                }
                tabList.add(INFO)
            }
            3, 14 -> {
                if (!GlobalConfig.levelObject.isHKBMP()) {
                    tabList.add(QUOTE)
                }
                tabList.add(INFO)
            }
            6 -> {
                tabList.add(QUOTE)
                if (!isPagerInTabMode()) {
                    tabList.add(FUND)
                }
                // INFO appears for type 6 only when market news is enabled in app settings.
                if (AppManager.getAppSetting().isHSMarketNewsEnable) {
                    tabList.add(INFO)
                }
            }
            8 -> {
                // A US ETF gets only QUOTE; other stocks of this type also get PROFILE, FINANCE
                // and INFO.
                if (Stocks.isUSEtf(marketId, mSymbolFlag)) {
                    tabList.add(QUOTE)
                } else {
                    tabList.add(QUOTE)
                    tabList.add(PROFILE)
                    tabList.add(FINANCE)
                    tabList.add(INFO)
                }
            }
            10 -> {
                if (Stocks.isUSEtf(marketId, mSymbolFlag)) {
                    tabList.add(QUOTE)
                } else {
                    tabList.add(QUOTE)
                    tabList.add(PROFILE)
                }
            }
            12 -> {
                tabList.add(if (isPagerInTabMode()) QUOTE else STOCKS)
            }
            else -> {}
        }
        return tabList
    }

    /**
     * Types 2, 15, 20 and 21, matching the warrant branch of getTabTypeList.
     */
    private fun isWarrantCBBC(marketId: Int): Boolean {
        return with(Stocks.getStockType(marketId)) {
            this == 2 || this == 15 || this == 20 || this == 21
        }
    }

    private fun isHKLevel2(): Boolean {
        return GlobalConfig.levelObject.isHKLevel2()
    }

    /**
     * Resets the selection to position 0 and feeds the same tabs to the ScrollTabView and the
     * TabLayout. The TabLayout callback records the selection before handing off to onTabClicked.
     */
    private fun initViewSwitcherBy() {
        if (mTabList.isNotEmpty()) {
            mCurSelectedPosition = 0
            mCurSelectedItem = mTabList[0]
            view?.findViewById<ScrollTabView>(R.id.stockSummaryScrollTabId)?.addTabs(mTabList, null)
        }
        setupFragment(mTabList)
        val itemList = mutableListOf<String>()
        for (tabItem in mTabList) {
            itemList.add(tabItem.name)
        }
        view?.findViewById<TabLayout>(R.id.stockSummaryTabId)?.setupCustomTab(
            itemList,
            0
        ) { pos ->
            mCurSelectedItem = mTabList[pos]
            mCurSelectedPosition = pos
            this.onTabClicked(mTabList[pos], pos)
        }
    }

    /**
     * Only the first tab's fragment is created here; the others are created on demand in
     * showFragment. The tag is the tab's display name, which showFragment later looks up.
     */
    private fun setupFragment(tabList: MutableList<ViewItem>) {
        if (tabList.isNotEmpty()) {
            val tag = tabList[0].name
            val firstFragment = getFragmentBy(tabList[0].id)
            currentFragment = firstFragment
            childFragmentManager
                .beginTransaction()
                .add(R.id.stockSummaryContainerId, firstFragment, tag)
                .commit()
        }
    }

    /**
     * Keeps the view switcher, the visible child and the web child's scroll listener in step. A
     * web child gets null when the parent is not a ScrollEventConsumeListener.
     */
    private fun onTabClicked(item: ViewItem, position: Int) {
        view?.findViewById<NewViewSwitcher>(R.id.stockSummaryViewSwitcherId)?.setDisplayChild(position)
        LogUtils.DEBUG.e("stock_summary", "onTabClicked($position)")
        showFragment(position)
        val listener = if (parentFragment is ScrollEventConsumeListener) {
            parentFragment as ScrollEventConsumeListener
        } else {
            null
        }
        if (currentFragment is StockWebFragment) {
            (currentFragment as StockWebFragment).setScrollConsumeListener(listener)
        }
    }

    private var mStock: BaseStock? = null

    /**
     * Does nothing when mStock is null. The request symbol's hashCode serves as both the string
     * tag and the int id.
     */
    private fun requestState() {
        mStock?.let {
            val requestSymbol = ViewSimpleStock.create(it.marketId, it.code)
            mMarketQuotationViewModel.requestDerivativeByStock(it.marketId, it.code)
            mMarketQuotationViewModel.requestSymbolListNew(
                arrayListOf(requestSymbol),
                Fields.A.SIMPLE_SYMBOL_EX,
                requestSymbol.hashCode().toString(),
                requestSymbol.hashCode()
            )
        }
    }

    /**
     * Positions at or beyond the tab count are ignored. A new fragment is built on every call but
     * is added only when no fragment with the tab's tag exists; otherwise the existing one is
     * shown. currentFragment must already be set by setupFragment because of the !! calls.
     */
    private fun showFragment(position: Int) {
        LogUtils.DEBUG.e("stock_summary", "showFragment($position)")
        if (position < mTabList.size) {
            currentFragment?.onFragmentHidden()
            val tag = mTabList[position].name
            val showFragment = getFragmentBy(mTabList[position].id)
            // Lookup is by the tab's display name, the same tag used when each fragment was added.
            val fragment = childFragmentManager.findFragmentByTag(tag)
            if (fragment == null) {
                val ft = childFragmentManager.beginTransaction()
                ft.hide(currentFragment!!)
                    .add(R.id.stockSummaryContainerId, showFragment, tag)
                    .commit()
                currentFragment = showFragment
            } else {
                childFragmentManager.beginTransaction().hide(currentFragment!!).show(fragment)
                    .commit()
                (fragment as? BaseFragment)?.let {
                    currentFragment = it
                    it.onFragmentShown()
                }
            }
        }
    }

    /**
     * Only INFO, FINANCE and PROFILE switch to the view model's derivativeStock when it has a
     * value; FUND always uses the given stock. For example, INFO with marketId 5 and code "ABC"
     * passes the stock-information page URL and "market=5&code=ABC&theme=…" to appendParams. An
     * unknown type starts from an empty URL.
     */
    private fun getWebUrl(type: Int, stock: ViewSimpleStock?): String {
        var url = ""
        var stockWebStock = stock ?: ViewSimpleStock.create(-1, "")
        if (type == WEB_INDEX_INFO || type == WEB_INDEX_FINANCE || type == WEB_INDEX_PROFILE) {
            mMarketQuotationViewModel.derivativeStock.value?.let {
                stockWebStock = it
            }
        }
        val params = getStockParams(stockWebStock)
        when (type) {
            WEB_INDEX_FUND -> url = GlobalConfig.h5Object.getUrlBy("/money-flow.html")
            WEB_INDEX_INFO -> url =
                GlobalConfig.h5Object.getUrlBy("/stock-information.html")
            WEB_INDEX_FINANCE -> url =
                GlobalConfig.h5Object.getUrlBy("/stock-financial-home.html")
            WEB_INDEX_PROFILE -> url =
                GlobalConfig.h5Object.getUrlBy("/individual-situation-home.html")
            else -> {
            }
        }
        return url.appendParams(params)
    }

    /**
     * Web tabs get their URL from getStockWebFragmentBy, and unknown keys fall back to
     * EmptyFragment.
     */
    private fun getFragmentBy(type: String): BaseFragment {
        val fragment = when (type) {
            ANALYSIS -> BrokerAnalysisFragment()
            QUOTE -> {
                if (isPagerInTabMode()) {
                    TeletextTabFragment().apply { arguments = createBundle(false) }
                } else {
                    TeletextFragment()
                }
            }
            FUND -> {
                getStockWebFragmentBy(WEB_INDEX_FUND)
            }
            INFO -> {
                getStockWebFragmentBy(WEB_INDEX_INFO)
            }
            FINANCE -> {
                getStockWebFragmentBy(WEB_INDEX_FINANCE)
            }
            PROFILE -> {
                getStockWebFragmentBy(WEB_INDEX_PROFILE)
            }
            STOCKS -> {
                IndexStocksFragment.getInstance(
                    mStock,
                    needGetDataCreating
                )
            }
            OPTION -> {
                OptionFragment.getInstance(
                    mStock?.simpleStock ?: SimpleStock(StockType.HK_HSI),
                    0,
                    "",
                    false,
                    false,
                    true,
                    mStock?.dec ?: 0
                )
            }
            WARRANT_CBBC -> {
                WarrantCBBCSubFragment.getInstance(mStock, true, false)
            }
            else -> EmptyFragment()
        }
        // This replaces any arguments set above, including TeletextTabFragment's
        // createBundle(false). Only QUOTE can load lazily, and only when this fragment itself is
        // lazy.
        if (type == ANALYSIS || type == QUOTE) {
            fragment.arguments = createBundle(type == QUOTE && isLazyLoad)
        }
        return fragment
    }

    /**
     * Content height is the stock detail content height minus the tab bar plus 1 dp. For example,
     * 1000 px content with a 40 px tab bar and 1 dp equal to 3 px gives 957 px.
     */
    private fun getStockWebFragmentBy(type: Int): StockWebFragment {
        val stock = mStock?.simpleStock
        val url = getWebUrl(type, stock)
        val tabHeight =
            (resources.getDimension(R.dimen.stock_summary_tab_height) + UIUtils.dp2px(
                context,
                1F
            )).toInt()
        val contentHeight = AppManager.getStockDetailContentHeight() - tabHeight

        return StockWebFragment.getInstance(url, contentHeight, false, false, isReloadOnShowEnable(type))
    }

    /**
     * News, financial and profile pages keep their content when shown again; the fund page
     * reloads.
     */
    private fun isReloadOnShowEnable(type: Int) = when (type) {
        WEB_INDEX_INFO, WEB_INDEX_FINANCE, WEB_INDEX_PROFILE -> false
        else -> true
    }

    /**
     * Null when the parent does not implement the listener.
     */
    fun getScrollConsumeListener(): ScrollEventConsumeListener? {
        return parentFragment as? ScrollEventConsumeListener
    }

    /**
     * Forwards the scroll only when the selected tab is WARRANT_CBBC and its child reports
     * position 0.
     */
    fun scrollBottom(v: View?) {
        val fragment = currentFragment
        if (mCurSelectedItem == null) {
            return
        }

        // 如果是牛熊证那一个tab
        if (mCurSelectedItem!!.id == WARRANT_CBBC && isWarrant(mCurSelectedPosition)) {
            (fragment as? WarrantCBBCSubFragment)?.scrollBottom(v)
        }
    }

    fun scrollStop(minHeight: Int) {
        LogUtils.DEBUG.d("个股底部标签", "当前最小高度：${minHeight}")
        // Raises the switcher's minimum height so short tab content still fills the space reported
        // by the scroll.
        view?.findViewById<FrameLayout>(R.id.stockSummaryViewSwitcherId)?.minimumHeight = minHeight
    }

    /**
     * True only when the current child is a WarrantCBBCSubFragment whose getPosition returns 0.
     */
    private fun isWarrant(position: Int): Boolean {
        var warrant = false

        // 如果是牛熊证那一个tab
        if (currentFragment is WarrantCBBCSubFragment) {
            val p = (currentFragment as? WarrantCBBCSubFragment)?.getPosition()
            if (p != null && p == 0) {
                warrant = true
            }
        }
        return warrant
    }

    private fun show() {
    }

    /**
     * A null quotation still forwards the existing snapshot.
     */
    override fun updateView(t: ViewQuotation?) {
        t?.let {
            mSymbol.copy(it)
        }
        doUpdatingView(mSymbol)
        show()
    }

    /**
     * Broker pushes reach only a child that implements UpdateBrokerPushView.
     */
    override fun updateBrokerPush(brokerSet: MutableList<ViewBrokerQueue>?) {
        if (currentFragment is UpdateBrokerPushView) {
            (currentFragment as? UpdateBrokerPushView)?.updateBrokerPush(brokerSet)
        }
    }

    /**
     * Quote pushes reach only a child that implements UpdateQuotePushView.
     */
    override fun updatePushList(list: MutableList<ViewQuotation>?) {
        if (currentFragment is UpdateQuotePushView) {
            (currentFragment as? UpdateQuotePushView)?.updatePushList(list)
        }
    }

    /**
     * Reposts itself every 500 ms with the same snapshot until a child exists, then delivers only
     * to a QuotationUpdateView child.
     */
    private fun doUpdatingView(vq: ViewQuotation) {
        if (currentFragment == null) {
            // Retry once the first child fragment has been set up
            post({
                doUpdatingView(vq)
            }, 500)
            return
        }
        if (currentFragment is QuotationUpdateView) {
            (currentFragment as? QuotationUpdateView)?.updateView(vq)
        }
    }

    /**
     * Builds the query string, for example "market=5&code=ABC&theme=" followed by the HTML theme
     * value for the current context.
     */
    private fun getStockParams(stock: ViewSimpleStock): String {
        val sb = StringBuilder()
        sb.append("market=").append(stock.marketId)
            .append("&code=").append(stock.code)
            .append("&theme=").append(ThemeUtil.getThemeForHtml(context))
        return sb.toString()
    }
}
