/*
 * Shows HK options for one underlying: a bar with the underlying's live quote, a call/put volume
 * ratio strip, expiry-date tabs, an ALL/CALL/PUT tab row and an option table drawn by
 * HKOptionHelper. Arguments from getInstance are read in readBundle, initLayout wires the
 * OptionViewModel observers, and lazyLoad sends the first volume, expiry and quote requests. The
 * expiry answer fills the date tabs, loads the call/put list, sets hasOptionExpiredDate and starts
 * a three-second QuotationTimer that polls volumes and schedules a debounced push-list request.
 * Underlying quote pushes arrive through mQuotePush and are mirrored to the activity-scoped
 * MarketQuotationViewModel, while hiding or pausing cancels pending work.
 */
package com.dz.app.main.market.hkstock.hkoption

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.fragment.QuotationTimer
import com.dz.app.main.market.fragment.page.StockSummaryFragment
import com.dz.app.main.market.presenter.QuotationContract
import com.dz.app.main.market.util.ScrollCallbackHelper
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.market.widget.ProportionLayout
import com.dz.app.main.search.OptionSearchActivity
import com.dz.app.manager.GlobalConfig
import com.dz.common.ThemeUtil
import com.dz.common.setupCustomTab
import com.velvono.common.AbsBusEvent
import com.velvono.common.Callback
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.OptionViewModel
import com.velvono.quote.PushHelper
import com.velvono.quote.QuotationUpdateView
import com.velvono.quote.QuotePush
import com.velvono.quote.StockType
import com.velvono.quote.entity.ViewItem
import com.velvono.quote.entity.ViewOptionDealVolume
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewStock
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import com.velvono.widget.ScrollTabView
import com.velvono.widget.SearchInputBar
import com.velvono.widget.SimpleStockBarView
import com.google.android.material.tabs.TabLayout

import dz.app.quote.bean.DZQuotePushSnapshots

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements HKOptionHelper.Interaction so the table can ask for push registration,
 * QuotationUpdateView for quote callbacks, and Callback so it can be added to ScrollCallbackHelper
 * when isInStock is set.
 */
class OptionFragment : BaseLazyFragment(), HKOptionHelper.Interaction, QuotationUpdateView,
    Callback {
    //构造查询实体Stock
    private var mStock: SimpleStock = SimpleStock(StockType.HK_HSI)
    /**
     * Wraps mStock. mQuotePush compares each snapshot against it and copies matching values in,
     * and onActivityResult rebuilds it when the underlying changes.
     */
    private var mBaseStock: BaseStock = BaseStock(mStock)
    /**
     * Target of the trend-click jump to StockDetailActivity. readBundle and onActivityResult
     * rebuild it with the current underlying and precision.
     */
    private var mSearchViewStock: ViewStock = ViewStock.newIndex(
        mStock.marketId,
        mStock.code,
        dec = 3
    )
    //ALL、CALL或PUT
    private var mCallPutType: Int = 0
    //当前到期日
    private var mCurrentDate: String? = null
    //横屏！
    private var isLandscape: Boolean = false
    /**
     * Fragment-scoped, so the option list, expiry and volume data it holds belong to this fragment
     * alone.
     */
    private val mOptionViewModel by lazy {
        ViewModelProvider(this).get(OptionViewModel::class.java).apply {
            setUrl(GlobalConfig.quoteUrl)
        }
    }
    /**
     * Created on first access; initLayout calls onCreate on it, and register later replaces its
     * registration with the single underlying.
     */
    private val mPushHelper: PushHelper by lazy {
        PushHelper(
            GlobalConfig.quoteUrl,
            this,
            PushHelper.HK_OPTIONS, PUSH_REQUEST
        )
    }
    //获取实时的数据
    private val mQuoteViewModel by lazy {
        // Scoped to the host activity rather than the fragment. The quote posted from mQuotePush
        // and the precision observed in initData are therefore shared with the activity's other
        // users of this ViewModel.
        ViewModelProvider(
            requireActivity()
        ).get(MarketQuotationViewModel::class.java).apply {
            setQuoteUrl(GlobalConfig.quoteUrl)
        }
    }
    /**
     * Created in initLayout around option_table_root_layout_id; it is null until then, which is
     * why every use is a safe call.
     */
    private var mOptionHelper: HKOptionHelper? = null
    /**
     * Built at the end of initLayout and started only once the first expiry list has been applied.
     */
    private var optionTimer: QuotationTimer? = null
    private var isInStock: Boolean = false//表示是否起源于个股详情！
    /**
     * Set once the first expiry list has been applied. Until then timer ticks skip volume polling
     * and registerPushTask sends nothing.
     */
    private var hasOptionExpiredDate: Boolean = false
    //精度因子！
    private var dec = -1
    //请求推送用的期权列表！
    private val registerPushTask =
        Runnable {
            // Runs only while the fragment is shown and not paused. When embedded in stock detail,
            // it also runs only while that page is not scrolling.
            if (isFragmentShown && !isPaused && (!isInStock || !ScrollCallbackHelper.isScrolling)) {
                // Needs an expiry list and a visible table. The request is tagged PUSH_REQUEST, so
                // the callPutSymbolLiveData observer does not rebuild the table from its answer.
                if (hasOptionExpiredDate && mOptionHelper?.isVisibleToUser() == true) {
                    mOptionViewModel.requestCallPutList(
                        mStock.marketId,
                        mStock.code,
                        mCallPutType, mCurrentDate ?: "", PUSH_REQUEST
                    )
                }
            }
        }
    /**
     * Receives the underlying's snapshots registered through register. Pushes are dropped while
     * stock detail scrolls, and a push arriving while the fragment is hidden or paused makes
     * mPushHelper treat the fragment as hidden.
     */
    private val mQuotePush = object : QuotePush {
        override fun onQuoteListPush(list: List<DZQuotePushSnapshots>?, requestCode: Int) {
            if (isFragmentShown && !isPaused) {
                if (!isInStock || !ScrollCallbackHelper.isScrolling) {
                    val quotations = arrayListOf<ViewQuotation>()
                    if (!list.isNullOrEmpty()) {
                        for (pushSnapshot in list) {
                            val viewQuotation = ViewQuotation.create(pushSnapshot)
                            // Snapshots for the underlying update mBaseStock in place; any other
                            // snapshot is only gathered into quotations.
                            val isSame = mBaseStock.isSameAs(viewQuotation)
                            if (isSame) {
                                mBaseStock.copyPush(viewQuotation)
                            }
                            if (!isSame) {
                                quotations.add(viewQuotation)
                            }
                        }
                        // Posted to the view queue after the whole batch is applied, so the bar
                        // and the shared StockResultAns both get a ViewStock built from the final
                        // mBaseStock.
                        post {
                            requireView().findViewById<SimpleStockBarView>(R.id.optionSimpleStockBarId)
                                ?.setData(create(mBaseStock), ThemeUtil.getLanguage(context))
                            mQuoteViewModel.simpleStockLiveData?.postValue(
                                MarketQuotationViewModel.StockResultAns(
                                    0,
                                    "",
                                    1,
                                    listOf(create(mBaseStock))
                                )
                            )
                        }
                    }
                }
            } else {
                mPushHelper?.onFragmentHidden()
            }
        }
    }

    /**
     * Builds the bar's ViewStock from name, price, last close and precision; two further numeric
     * fields are passed as NaN.
     */
    private fun create(stock: BaseStock): ViewStock {
        return ViewStock.newIndex(
            stock.marketId,
            stock.code,
            TransferUtils.transferName(stock),
            stock.price,
            stock.lastClose,
            Double.NaN,
            Double.NaN,
            stock.dec
        )
    }

    /**
     * Fills the ratio strip and labels from a CallPutRatio and shows its ratio text as given. The
     * ViewOptionDealVolume overload below computes that text itself.
     */
    private fun fillCallPutCount(item: OptionViewModel.CallPutRatio) {
        val unit = getString(R.string.option_unit)
        requireView().findViewById<ProportionLayout>(R.id.optionProportionLayoutId)
            .setProportion(item.call, 0, item.put)
        requireView().findViewById<TextView>(R.id.optionCallValueId).setText("${item.call}$unit")
        requireView().findViewById<TextView>(R.id.optionPutValueId).setText("${item.put}$unit")
        requireView().findViewById<TextView>(R.id.optionDealValueId).setText(item.ratio)
    }

    //填充到期日Tab！
    private fun fillExpiringDateInTabs(list: List<ViewItem>?) {
        // indexOfFirst yields -1 when mCurrentDate is null or absent, and that case falls back to
        // the first tab below. A null list skips the whole block.
        list?.indexOfFirst { it.name == mCurrentDate }?.let { index ->
            val scrollIndex = index
            list?.isNotEmpty()?.takeIf { it }?.let {
                requireView().findViewById<ScrollTabView>(R.id.optionCallPutMonthsId)
                    .setSupportedScrollWhileClicking(false)
                // Each tab click centres the tab using the 53 dp item width and 12 dp padding,
                // stores its name as the expiry, and reloads through
                // requestCallPutListNotUsingCache.
                requireView().findViewById<ScrollTabView>(R.id.optionCallPutMonthsId)
                    .addTabs(list) { view, item, index ->
                        val withPadding = UIUtils.dp2px(context, 12f)
                        val willCenter = UIUtils.dp2px(
                            context,
                            ITEM_WIDTH.toFloat()
                        )
                        requireView().findViewById<ScrollTabView>(R.id.optionCallPutMonthsId)
                            .scrollToCenter(
                                index,
                                willCenter,
                                withPadding
                            )
                        mCurrentDate = item.name
                        requestCallPutListNotUsingCache()
                        LogUtils.DEBUG.d(TAG, "变更到期日：" + mCurrentDate)
                    }
            }
            // Example: for dates [A, B, C] with mCurrentDate B, index 1 is selected. With
            // mCurrentDate D the index is -1, so tab 0 is selected and mCurrentDate is then reread
            // from the selection as A.
            requireView().findViewById<ScrollTabView>(R.id.optionCallPutMonthsId)
                .setCurrentItem(scrollIndex.takeIf { it != -1 } ?: 0)
            mCurrentDate = requireView().findViewById<ScrollTabView>(R.id.optionCallPutMonthsId)
                .getSelectedItem()?.name
        }
    }

    //隐藏标的搜索！
    private fun initLayoutWhilingInStock() {
        // Runs after initLayout has made the bar visible, so in the in-stock case it overrides
        // that choice.
        if (isInStock) {
            requireView().findViewById<SearchInputBar>(R.id.optionSearchInputBarId)
                ?.visibility = View.GONE
            requireView().findViewById<View>(R.id.optionListDivideId)?.visibility = View.GONE
            requireView().findViewById<SimpleStockBarView>(R.id.optionSimpleStockBarId)
                ?.visibility = View.GONE
        }
    }

    //隐藏横屏！
    private fun initLayoutWhilingLandscape() {
        // Landscape also hides the icon that opens the landscape screen; initLayout has already
        // hidden the bar.
        if (isLandscape) {
            requireView().findViewById<ImageView>(R.id.optionLandscapeIconId)
                .visibility = View.GONE
            requireView().findViewById<SearchInputBar>(R.id.optionSearchInputBarId)
                ?.visibility = View.GONE
            requireView().findViewById<View>(R.id.optionListDivideId)?.visibility =
                View.GONE
        }
    }

    /**
     * Debounces requests: a pending registerPushTask is cancelled before reposting. Several calls
     * within 500 ms therefore produce one run, delay ms after the last call.
     */
    private fun registerPush(delay: Int = 500) {
        cancel(registerPushTask)
        post(registerPushTask, delay.toLong())
    }

    /**
     * Defaults to DEFAULT_REQUEST, so its answer rebuilds the table. A null expiry is sent as an
     * empty string.
     */
    private fun requestCallPutList(viewModelType: Int = DEFAULT_REQUEST) {
        mOptionViewModel.requestCallPutList(
            mStock.marketId,
            mStock.code,
            mCallPutType,
            mCurrentDate ?: "", viewModelType
        )
    }

    /**
     * Calls requestCallPutListImpl directly with request type 2. Only expiry-tab clicks use it.
     */
    private fun requestCallPutListNotUsingCache() {
        mOptionViewModel.requestCallPutListImpl(
            mStock.marketId,
            mStock.code,
            mCallPutType,
            mCurrentDate ?: "",
            2
        )
    }

    /**
     * Inside run, hashCode() is the one-element list's own hash, so the request code depends on
     * the stock in the list.
     */
    private fun requestSymbolQuotation(data: SimpleStock) {
        arrayListOf(data).run {
            mOptionViewModel.requestIndexSymbolList(
                this,
                hashCode()
            )
        }
    }

    /**
     * Applies the app fonts to the bar's three price/change text views, and keeps dec in step with
     * the precision of symbols posted to the shared quote ViewModel.
     */
    override fun initData() {
        super.initData()
        requireView().findViewById<SimpleStockBarView>(R.id.optionSimpleStockBarId)
            .getPriceChangeTextView()
            .let {
                GlobalConfig.setNewFonts(context, it[0], it[1], it[2])
            }
        mQuoteViewModel.symbolLiveData?.observe(this) {
            it?.data?.let {
                dec = it.dec
            }
        }
    }

    /**
     * Wires the views and every OptionViewModel observer, creates mOptionHelper and the polling
     * timer, and joins ScrollCallbackHelper when in stock detail. Each observer ignores data while
     * the fragment is not shown.
     */
    override fun initLayout(parent: View?) {
        requireView().findViewById<SearchInputBar>(R.id.optionSearchInputBarId)
            .setInputMode(false)
        requireView().findViewById<SearchInputBar>(R.id.optionSearchInputBarId)
            .setOnClickListener {
                // Request code 1000 is what onActivityResult matches to take the chosen
                // underlying.
                OptionSearchActivity.startOption(context, 1000)
            }
        requireView().findViewById<SimpleStockBarView>(R.id.optionSimpleStockBarId)
            .visibility =
            if (isLandscape) {
                View.GONE
            } else {
                View.VISIBLE
            }
        requireView().findViewById<SimpleStockBarView>(R.id.optionSimpleStockBarId)
            .setOnTrendClickListener {
                StockDetailActivity.start(
                    context,
                    BaseStock(mSearchViewStock.marketId, mSearchViewStock.code)
                )
            }
        // The first item of a successful answer (code 0) becomes the underlying: it is copied into
        // mBaseStock, shown in the bar, and registered for pushes outside stock detail.
        mOptionViewModel.optionItemsLiveData?.observe(this) {
            if (!it.list.isNullOrEmpty() && it.code == 0) {
                mBaseStock.copy(it.list[0] as ViewStock?)
                requireView().findViewById<SimpleStockBarView>(R.id.optionSimpleStockBarId)
                    ?.setData(it.list[0] as ViewStock, ThemeUtil.getLanguage(context))
                if (!isInStock) {
                    register(mBaseStock.simpleStock)
                }
            }
        }
        val optionTable = parent?.findViewById<LinearLayout>(R.id.option_table_root_layout_id)
        mOptionHelper = HKOptionHelper(context, optionTable, this, isLandscape)
        // The selected tab index is stored directly as mCallPutType, so the tab order follows ALL,
        // CALL, PUT (0, 1, 2).
        val tabs = resources.getStringArray(R.array.option_tabs)
        val width = 0
        val height = 0
        requireView().findViewById<TabLayout>(R.id.optionScrollTabId)
            .setupCustomTab(
                tabs.toList(),
                mCallPutType, false, width, height, UIUtils.dp2px(context, 33f), 12f, 12f, 0, 0, 0,
                0
            ) {
                mCallPutType = it
                requestCallPutList()
            }
        // Selects the tab matching the call/put type read from the bundle.
        requireView().findViewById<TabLayout>(R.id.optionScrollTabId)
            .getTabAt(mCallPutType)?.select()
        requireView().findViewById<ImageView>(R.id.optionLandscapeIconId)
            .setOnClickListener {
                onLandscapeOptionClicked()
            }
        requireView().findViewById<ProportionLayout>(R.id.optionProportionLayoutId)
            .setLeftRightViewEnable(false)
        // Starts at an even 50:50 split until volume data arrives.
        requireView().findViewById<ProportionLayout>(R.id.optionProportionLayoutId)
            .setProportion(50, 0, 50)
        mOptionViewModel.run {

            // Order matters here. The tabs set mCurrentDate before requestCallPutList reads it,
            // and hasOptionExpiredDate is set before the timer starts, so the first tick already
            // polls volumes.
            expiringDateLiveData.observe(this@OptionFragment) { ans ->
                if (!isFragmentShown) {
                    return@observe
                }
                post {
                    fillExpiringDateInTabs(ans.list)
                    requestCallPutList()
                    hasOptionExpiredDate = true
                    optionTimer?.run {
                        start()
                    }
                }
            }

            callPutCountLiveData.observe(this@OptionFragment) {
                if (!isFragmentShown) {
                    return@observe
                }
                post {
                    it.data?.let { data ->
                        fillCallPutCount(data)
                    }
                }
            }

            // Unlike callPutCountLiveData, this observer fills the strip without posting.
            optionRatioData.observe(this@OptionFragment) {
                if (!isFragmentShown) {
                    return@observe
                }
                fillCallPutCount(it)
            }

            // Push answers are passed to the table as updates rather than as a rebuild.
            optionPushData.observe(this@OptionFragment) {
                if (!isFragmentShown) {
                    return@observe
                }
                mOptionHelper?.updateOptionPushList(it)
            }

            callPutSymbolLiveData.observe(this@OptionFragment) {
                if (!isFragmentShown) {
                    return@observe
                }
                val type = it.data.type
                val symbol = it.data.symbol
                if (symbol != null) {
                    val callList = symbol.callList
                    val putList = symbol.putList

                    // PUSH_REQUEST answers are skipped here. DEFAULT_REQUEST and the type-2 tab
                    // reloads replace the table.
                    if (it.type != PUSH_REQUEST) {
                        val avgOption = symbol.avgOptionPrice
                        post {
                            when (type) {
                                // Type 1 shows calls only and type 2 puts only, each passed as the
                                // second list with an empty first list; any other type shows both.
                                1 -> {//仅Call！
                                    mOptionHelper?.updateOptionList(
                                        emptyList(), callList, avgOption,
                                        1
                                    )
                                }
                                2 -> {//仅put！
                                    mOptionHelper?.updateOptionList(
                                        emptyList(), putList, avgOption,
                                        2
                                    )
                                }
                                else -> {//call和put！
                                    mOptionHelper?.updateOptionList(callList, putList, avgOption, 0)
                                }
                            }
                        }
                    }
                }
                // Set after any answer, even one without symbol data, which switches getDelayTime
                // to 2000 ms.
                isListLoaded = true
            }
        }
        // Outside stock detail the table frame is stretched to the parent's bottom: height 0 means
        // match constraint, and bottomToBottom 0 is the parent id in ConstraintLayout.
        if (!isInStock) {
            post {
                //底部对齐！
                val parent = requireView().findViewById<FrameLayout>(R.id.optionTableLayoutId)
                val params = parent.layoutParams
                // If the params are not ConstraintLayout ones, the cast yields null and the layout
                // is left unchanged.
                val params1 = params as? ConstraintLayout.LayoutParams
                params1?.run {
                    this.height = 0
                    bottomToBottom = 0
                    parent.layoutParams = params1
                }
            }
        }
        initLayoutWhilingLandscape()
        initLayoutWhilingInStock()
        mPushHelper.onCreate()
        // When nested in StockSummaryFragment, the table hands scroll consumption to that parent's
        // listener.
        if (parentFragment is StockSummaryFragment) {
            mOptionHelper?.setScrollConsumeListener(
                (parentFragment as StockSummaryFragment).getScrollConsumeListener()
            )
        }
        // Ticks every 3000 ms. A tick after the fragment is hidden stops the timer, and a host
        // quota state of 2 or 5 skips the tick.
        optionTimer = QuotationTimer(TAG, 2002, 2005) { action, _ ->
            if (!isFragmentShown) {
                optionTimer?.run {
                    stop()
                }
                return@QuotationTimer
            }
            (context as? QuotationContract.OnDataProviderListener)?.getQuotaState()?.run {
                when (this) {
                    2,
                    5 -> {
                        return@QuotationTimer
                    }
                    else -> {
                    }
                }
            }
            val marketId = mStock.marketId
            val code = mStock.code
            if (hasOptionExpiredDate) {//请求最新的Call/Put成交量！
                //判断当前页面是否可见！
                if (mOptionHelper?.isVisibleToUser(requireView().findViewById<TextView>(R.id.optionDealValueId)) == true) {
                    mOptionViewModel.requestCallPutCount(marketId, code)
                }
            }
            // Every tick that gets this far reschedules the push-list request, which checks
            // visibility and scrolling itself.
            registerPush()
        }.apply {
            setInterval(3000L)
        }
        if (isInStock) {
            ScrollCallbackHelper.addCallback(this)
        }
    }

    /**
     * First load: call/put volumes, the expiry list (whose answer drives the option list and
     * timer), and the underlying's quote.
     */
    override fun lazyLoad() {
        mOptionViewModel.apply {
            requestCallPutCount(mStock.marketId, mStock.code)
            requestExpiringDateList(
                mStock.marketId,
                mStock.code
            )
        }
        requestSymbolQuotation(mStock)
    }

    /**
     * Callback entry. In stock detail the table is told the root scrolled, and the push-list
     * request is rescheduled to run 500 ms after these calls stop.
     */
    override fun nextStep(
        visibleRootBottom: Int,
        msg: String?
    ) {
        if (isInStock) {
            mOptionHelper?.onRootScrollChanged()
        }
        registerPush()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the search result for request code 1000 is handled. A missing or non-BaseStock
        // extra changes nothing apart from the log line.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val stock: BaseStock? = data?.extras?.getParcelable<BaseStock>("object")
            if (stock is BaseStock) {
                mSearchViewStock = stock.run {
                    ViewStock.newIndex(
                        marketId,
                        code,
                        TransferUtils.transferName(stock),
                        price,
                        lastClose,
                        Double.NaN,
                        Double.NaN,
                        dec,
                        isSelected()
                    )
                }
                // mStock is changed in place and mBaseStock is rebuilt from it, so later requests
                // and push matching use the new underlying.
                mStock.apply {
                    marketId = stock.marketId
                    code = stock.code
                }
                mBaseStock = BaseStock(mStock)
                dec = stock.dec
                //设置显示隐藏！
                requireView().findViewById<SimpleStockBarView>(R.id.optionSimpleStockBarId)
                    ?.visibility =
                    if (isLandscape) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                // Sends the same requests as lazyLoad for the new underlying; its expiry answer
                // repopulates the date tabs.
                requestSymbolQuotation(SimpleStock(stock.marketId, stock.code))
                mOptionViewModel.apply {
                    requestCallPutCount(stock.marketId, stock.code)
                    requestExpiringDateList(
                        stock.marketId,
                        stock.code
                    )
                }
            }
            LogUtils.DEBUG.e("期权搜索", "stock from search=${stock}")
        }
    }

    /**
     * HKOptionHelper callback. The lists are not used; only the debounced request is scheduled.
     */
    override fun registerPush(callList: List<ViewQuotation>?, putList: List<ViewQuotation>?) {
        registerPush()
    }

    override fun updateView(t: ViewQuotation?) {
    }

    /**
     * Stops polling and removes the ScrollCallbackHelper registration made in initLayout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        optionTimer?.run {
            stop()
        }
        if (isInStock) {
            ScrollCallbackHelper.removeCallback(this)
        }
    }

    /**
     * Stops the timer, the push helper and any pending push-list request. onFragmentShown restarts
     * the timer and helper, and the push list is requested again only on the next tick.
     */
    override fun onFragmentHidden(isInit: Boolean) {
        super.onFragmentHidden(isInit)
        optionTimer?.run {
            stop()
        }
        mPushHelper?.onFragmentHidden()
        cancel(registerPushTask)
        cancelAll()
    }

    override fun onFragmentShown(isInit: Boolean) {
        super.onFragmentShown(isInit)
        optionTimer?.run {
            start()
        }
        mPushHelper?.onFragmentShown()
    }

    /**
     * Ignored in landscape, matching isNeedEventBus returning false there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOptionChangedEvent(event: OptionChangeEvent?) {
        if (isLandscape) {
            return
        }
        event?.run {
            when (event.type) {
                TYPE_CHANGED -> {
                    (NumberUtils.toInt(event.value))?.takeIf {
                        it in 0..2
                    }?.apply {
                        mCallPutType = NumberUtils.toInt(event.value)
                        requestCallPutList()
                    }
                }
                DATE_CHANGED -> {
                    // DATE_CHANGED with an empty value keeps the current expiry.
                    if (event.value.length > 0) {
                        mCurrentDate = event.value
                        requestCallPutList()
                    }
                }
            }
        }
    }

    /**
     * Unlike onFragmentHidden, this leaves the timer running. Its ticks still schedule
     * registerPushTask, which does nothing while paused.
     */
    override fun onPause() {
        super.onPause()
        mPushHelper?.onPause()
        cancel(registerPushTask)
        cancelAll()
    }

    /**
     * Reads the keys written by getInstance and startLandscapeOptionActivity. A missing stock
     * falls back to HK_HSI and a non-positive precision to 3, so getInstance's default dec 0 gives
     * dec 3.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        mStock.copy(bundle?.getParcelable<SimpleStock>("object")
                ?: SimpleStock(
                    StockType.HK_HSI
                ))
        mCallPutType =
            bundle?.getInt("type") ?: 0
        mCurrentDate =
            bundle?.getString("arg")
        isLandscape =
            bundle?.getBoolean("arg1") ?: false
        isInStock =
            bundle?.getBoolean("arg2") ?: false
        dec =
            (bundle?.getInt("arg3") ?: 0)
                .takeIf { it > 0 }
                ?: 3
        mSearchViewStock = ViewStock.newIndex(
            mStock.marketId,
            mStock.code,
            dec = dec
        )
    }

    /**
     * Volumes are truncated to Int before display, and the ratio text comes from calculate.
     */
    private fun fillCallPutCount(item: ViewOptionDealVolume) {
        val call = item.callVolume.toInt()
        val put = item.putVolume.toInt()
        val unit = getString(R.string.option_unit)
        requireView().findViewById<ProportionLayout>(R.id.optionProportionLayoutId)
            .setProportion(call, 0, put)
        requireView().findViewById<TextView>(R.id.optionCallValueId).setText("$call$unit")
        requireView().findViewById<TextView>(R.id.optionPutValueId).setText("$put$unit")
        requireView().findViewById<TextView>(R.id.optionDealValueId).setText(calculate(call, put))
    }

    /**
     * Rounds each share half-up independently, so the two need not sum to 100: call 1, put 7 gives
     * 12.5+0.5 → 13 and 87.5+0.5 → 88, i.e. "13:88". Call 3, put 1 gives "75:25". With both zero
     * the share is NaN, which toInt turns into 0, giving "0:0".
     */
    private fun calculate(call: Int, put: Int): String {
        val total = (call + put).toFloat()
        val callRatio = ((call / total) * 100 + 0.5f).toInt()
        val putRatio = ((put / total) * 100 + 0.5f).toInt()
        return "$callRatio:$putRatio"
    }

    /**
     * Passes a copy of mStock plus the current type, expiry (empty if none) and precision to the
     * landscape screen.
     */
    private fun onLandscapeOptionClicked() {
        startLandscapeOptionActivity(requireContext(),
            SimpleStock(mStock),
            mCallPutType,
            mCurrentDate.orEmpty(), dec)
    }

    /**
     * clearAndRegister replaces any previous registration with just this stock and routes its
     * pushes to mQuotePush.
     */
    private fun register(stock: ViewSimpleStock) {
        val stocks = arrayListOf(stock)
        mPushHelper?.clearAndRegister(stocks, mQuotePush)//会自动反注册！
    }

    /**
     * After the first list answer, the delay is fixed at 2000 ms instead of the base value.
     */
    override fun getDelayTime(): Long {
        return if (isListLoaded) 2000L else super.getDelayTime()
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_option
    }

    override fun isNeedEventBus(): Boolean {
        return !isLandscape
    }

    override fun isFragmentShowOnCreate(): Boolean {
        return true
    }

    /**
     * Push registration is allowed only while the fragment is shown.
     */
    override fun isRegisterPushEnable(): Boolean {
        return isFragmentShown
    }

    /**
     * Bus event whose type is TYPE_CHANGED or DATE_CHANGED and whose value is the new call/put
     * type or expiry as text.
     */
    data class OptionChangeEvent(override var type: Int, var value: String) :
        AbsBusEvent(type, 0, value)

    companion object {
        private const val TAG = "期权"
        /**
         * Call/put filter values, which double as tab indexes of optionScrollTabId.
         */
        const val CALL = 1
        const val PUT = 2
        const val ALL = 0
        //item宽度，dp单位
        private const val ITEM_WIDTH = 53

        /**
         * Request tags: answers tagged PUSH_REQUEST do not rebuild the table in
         * callPutSymbolLiveData.
         */
        const val DEFAULT_REQUEST = 0

        const val PUSH_REQUEST = 1

        const val TYPE_CHANGED = 0
        const val DATE_CHANGED = 1

        /**
         * Writes the bundle that readBundle reads; the "lazyLoad" key is not read in this class.
         */
        fun getInstance(
            stock: SimpleStock,
            callPutType: Int,
            currentDate: String,
            isLazyLoad: Boolean = false,
            isLandscape: Boolean = false,
            inStock: Boolean = false,
            dec: Int = 0
        ): OptionFragment {
            return OptionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(
                        "object",
                        stock
                    )
                    putInt(
                        "type",
                        callPutType
                    )
                    putBoolean("lazyLoad", isLazyLoad)
                    putString("arg", currentDate)
                    putBoolean("arg1", isLandscape)//横竖屏
                    putBoolean("arg2", inStock)//个股详情
                    putInt(
                        "arg3",
                        dec
                    )//精度
                }
            }
        }

        /**
         * Builds the same bundle keys for LandscapeOptionActivity. A type other than ALL, CALL or
         * PUT becomes ALL, so 5 becomes 0.
         */
        fun startLandscapeOptionActivity(
            context: Context,
            stock: SimpleStock,
            callPutType: Int,
            currentDate: String,
            dec: Int
        ) {
            val intent = Intent(context, LandscapeOptionActivity::class.java)
            val bundle = Bundle().apply {
                putParcelable("object", stock)
                putInt(
                    "type", when (callPutType) {
                        CALL,
                        PUT,
                        ALL -> callPutType
                        else -> ALL
                    }
                )
                putString("arg", currentDate)
                putInt("arg3", dec)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Flipped to true by the first callPutSymbolLiveData answer and never reset in this class.
     */
    private var isListLoaded = false
}
