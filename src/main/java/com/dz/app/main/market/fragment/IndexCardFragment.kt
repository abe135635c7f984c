/*
 * Shows a fixed list of index stocks as a paged set of cards, three stocks per page. Tapping a
 * stock can open a trend panel with its high, low, amount and up/even/down counts. Stocks arrive
 * through bundle arguments. MarketQuotationViewModel loads the quotes for the visible page, and
 * IndexCardViewModel holds the selected stock and its trend data. A retry runnable re-requests the
 * page every RETRY_TIME until the first quote list arrives. While the panel is open, a 2-second
 * task refreshes up/down counts and refreshes the trend every 15th tick, skipping both outside
 * trading hours. Push quotes update the cards directly, with throttling while the parent scrolls.
 */
package com.dz.app.main.market.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.base.SymbolMark
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.util.CleanTimer
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.service.viewmodel.IndexCardViewModel
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.CirclePagerGuideView
import com.dz.common.BUtils
import com.dz.common.ThemeUtil
import com.dz.common.bindIndicator
import com.dz.common.setPriceData
import com.velvono.common.NotifyParent
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.UpdateQuotePushView
import com.velvono.quote.chart.MarketUtils
import com.velvono.quote.chart.TrendChartViewItem
import com.velvono.quote.chart.TrendHelper
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewStock
import com.velvono.quote.entity2.MarketInfo
import com.velvono.app.NewViewPagerAdapter
import com.velvono.util.DateTimeUtils
import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.widget.IndexCardView
import com.velvono.widget.WrapContentHeightViewPager

class IndexCardFragment : BaseLazyFragment(), UpdateQuotePushView {
    companion object {
        const val RETRY_TIME = 2000L
        private const val UPDATE_INTERVAL = 2000L
        /**
         * Packs the arguments under the bundle keys that readBundle reads back. A null stocks list
         * leaves the pager empty, because initIndexCardPager returns early when there are no
         * stocks.
         */
        fun getInstance(
            stocks: ArrayList<SimpleStock>?,
            needLoadEmptyData: Boolean = true,
            viewModelType: Int = 0,
            usePlaceHolderDivider: Boolean = false,
        ): IndexCardFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList("object", stocks)
            bundle.putBoolean("arg", needLoadEmptyData)
            bundle.putInt("what", viewModelType)
            bundle.putBoolean("action", usePlaceHolderDivider)
            bundle.putBoolean("lazyLoad", false)
            val f = IndexCardFragment()
            f.arguments = bundle
            return f
        }
    }

    /**
     * True while the trend panel is visible. requestExpandPanel stops re-posting itself once this
     * is false, which ends the refresh loop.
     */
    private var isPanelShow = false
    private var viewModelType = 0
    private var usePlaceHolderDivider = false
    /**
     * Set only when a non-empty, successful quote list for this viewModelType arrives.
     * retryTaskRunnable keeps re-requesting until then.
     */
    private var hasIndexData = false
    private val indexCardViewModel by lazy { ViewModelProvider(this).get(IndexCardViewModel::class.java) }

    private var mPresenter: MarketQuotationViewModel? = null
    private var trendCount = 0 //每15次刷新请求一次走势图
    private var mStocks: ArrayList<SimpleStock>? = null
    private var needLoadEmptyData = true
    public override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_index_card
    }

    override fun lazyLoad() {}
    override fun initData() {
        super.initData()
        // Null values are ignored, so the high/low/amount labels keep their last text until a real
        // stock is posted.
        indexCardViewModel.indexQuoteDetail.observe(this) { item: ViewStock? ->
            if (item != null) {
                updateIndexQuote(item)
            }
        }
        // The chart is redrawn on each trend result, using the market of whichever stock is in
        // indexQuoteDetail at that moment, or -1 if none. helper is force-unwrapped, so a null
        // trend result throws here.
        indexCardViewModel.trendUpdateHelper.observe(this) { helper: TrendHelper? ->
            val item = indexCardViewModel.indexQuoteDetail.value
            val marketId = item?.marketId ?: -1
            val viewItem = view!!.findViewById<TrendChartViewItem>(R.id.bic_trend_chart_id)
            viewItem.showChartView()
            viewItem.setPriceData(
                helper!!,
                5,
                3,
                marketId
            )
            viewItem.postInvalidate()
            // The click handler is re-bound on every trend update. It reads the selected stock
            // when clicked, not when bound.
            viewItem.chartViewImp.setOnClickListener {
                val t = indexCardViewModel.indexQuoteDetail.value
                if (t != null) {
                    clickChartImpl(
                        t
                    )
                }
            }
        }
        // A tap on the info area opens the detail screen for the selected stock. Taps do nothing
        // until a stock has been selected.
        val item = view!!.findViewById<ConstraintLayout>(R.id.bic_index_info_layout_id)
        item?.setOnClickListener {
            val t = indexCardViewModel.indexQuoteDetail.value
            if (t != null) {
                clickChartImpl(
                    t
                )
            }
        }
        // Requests the first quotes immediately. The retry task then fires after RETRY_TIME and
        // repeats until hasIndexData is set.
        request()
        post(retryTaskRunnable, RETRY_TIME)
    }

    /**
     * Opens the detail screen with every stock on the current card page, positioned on the tapped
     * stock. If the stock is not on that page, findPositionBy falls back to position 0.
     */
    private fun clickChartImpl(trendItem: ViewStock) {
        val list =
            newStockList
        val findPosition =
            findPositionBy(
                list,
                trendItem.marketId,
                trendItem.code
            )
        StockDetailActivity.start(context, list, findPosition)
    }

    /**
     * Matches on both marketId and code and returns the first hit. No match gives 0, not -1, so
     * callers always get a valid index for a non-empty list.
     */
    private fun <T : SymbolMark> findPositionBy(list: List<T>, marketId: Int, code: String?): Int {
        list.forEachIndexed { index, mark ->
            if (mark.marketId == marketId && mark.code == code) {
                return index
            }
        }
        return 0
    }

    /**
     * Built fresh on each read from the card view currently bound to mIndexCardView. It is empty
     * when no card view is bound. name holds the display name that TransferUtils.transferName
     * picks from the three language variants.
     */
    private val newStockList: List<BaseStock>
        get() {
            val result: MutableList<BaseStock> = ArrayList()
            mIndexCardView?.getList()?.forEach { stock ->
                val baseStock = BaseStock(stock.marketId, stock.code)
                baseStock.name = TransferUtils.transferName(stock.name, stock.nameTw, stock.nameEn)
                baseStock.cnName = stock.name
                baseStock.twName = stock.nameTw
                baseStock.enName = stock.nameEn
                result.add(baseStock)
            }
            return result
        }

    private var currentMarketInfo: MarketInfo? = null
    override fun initLayout(rootView: View?) {
        initIndexCardPager()

        // The presenter must exist before request() runs in initData. request() uses a safe call,
        // so a request made earlier would be dropped silently.
        mPresenter = ViewModelProvider(this)[MarketQuotationViewModel::class.java]
        mPresenter!!.setQuoteUrl(GlobalConfig.quoteUrl)

        mPresenter?.indexItemsLiveData?.observe(this)
        { viewQuotationAns: MarketQuotationViewModel.IndexItemResultAns ->
            val list = viewQuotationAns.list
            // Three cases are distinct here. A null or empty list triggers a delayed retry, at
            // most retryCount times. A non-zero code or a mismatched type is ignored without a
            // retry. Anything else is applied.
            if (list == null || list.isEmpty() || viewQuotationAns.code != 0 || viewQuotationAns.type != viewModelType) {
                if (list == null || list.isEmpty()) {
                    if (retryCount > 0) {
                        post({
                            retryCount--
                            request()
                        }, RETRY_TIME)
                    }
                }
            } else {
                // The update is posted to the handler. hasIndexData is set and the pending retry
                // is removed together with the view update.
                post {
                    hasIndexData = true
                    handler.removeCallbacks(retryTaskRunnable)
                    val stockList: MutableList<ViewStock> = ArrayList()
                    val quotationMap = TransferUtils.transferListToMap(viewQuotationAns.list)
                    // Reorders the response into mStocks order by key and drops stocks the
                    // response lacks. If no stock matches, the raw response list is shown instead.
                    mStocks?.forEach {
                        if (quotationMap[it.key] == null) {
                            return@forEach
                        }
                        stockList.add(quotationMap[it.key] as ViewStock)
                    }
                    mIndexCardView?.updateView(if (stockList.isEmpty()) viewQuotationAns.list as List<ViewStock> else stockList as List<ViewStock>)
                }
                (parentFragment as? NotifyParent)?.notify(null, 0, "index card")
            }
        }

        mPresenter?.upDownNumLiveData?.
                observe(this) { t: MarketQuotationViewModel.UpDownNumResultAns? ->
            if (t!!.viewModelType != indexCardViewModel.getViewModelType()) {
                return@observe
            }
            val upDownEven = t.upDownEven
            view!!.findViewById<TextView>(R.id.bic_up_tv_id).text = upDownEven.up.toString()
            view!!.findViewById<TextView>(R.id.bic_even_tv_id).text = upDownEven.even.toString()
            view!!.findViewById<TextView>(R.id.bic_down_tv_id).text = upDownEven.down.toString()
        }

        // The placeholder divider is shown at startup and hidden only while the trend panel is
        // open.
        if (usePlaceHolderDivider) {
            view!!.findViewById<View>(R.id.index_card_place_divider).visibility = View.VISIBLE
        }
    }

    /**
     * Returns the stocks for the pager's current page. Page p holds indices 3p to 3p+2. For
     * example, with 7 stocks, page 2 yields only the stock at index 6.
     */
    private val currentStockList: List<SimpleStock>
        get() {
            val currentItem =
                view!!.findViewById<WrapContentHeightViewPager>(R.id.index_card_pager_id).currentItem
            val result: MutableList<SimpleStock> = ArrayList()
            if (mStocks != null) {
                mStocks!!.forEachIndexed { index, simpleStock ->
                    if (index / 3 == currentItem) {
                        result.add(simpleStock)
                    }
                }
            }
            return result
        }

    /**
     * View caching is enabled, so each page is created once. doUpdateItemView is a no-op, and all
     * updates go through the IndexCardView instances.
     */
    private inner class IndexCardPagerAdapter(context: Context?, private val pageCount: Int) :
        NewViewPagerAdapter<View>(context!!) {
        override fun getCount(): Int {
            return pageCount
        }

        override fun needViewCache(): Boolean {
            return true
        }

        override fun doUpdateItemView(view: View, position: Int) {}
        override fun createItemView(position: Int): View {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.dz_item_index_card, mIndexCardView, false)
            val findViewById =
                view.findViewById<IndexCardView>(R.id.index_card_view_id)
            // Each page starts with three placeholder entries ("--", NaN values) until quotes
            // arrive.
            findViewById.updateView(getEmptyDataList())
            // With view caching, every page may be created up front, so only the page the pager
            // shows is kept here. onSwitchIndexCardPage resets it when the page changes.
            if (position == this@IndexCardFragment.view?.findViewById<WrapContentHeightViewPager>(R.id.index_card_pager_id)?.currentItem) {
                mIndexCardView = findViewById
            }

            //update language and font
            val language = ThemeUtil.getLanguage(context)
            findViewById.setLanguage(language)
            // Item and angle taps both toggle the trend panel for the tapped stock. After a page
            // switch, onSwitchIndexCardPage replaces the item-tap handler on that card.
            findViewById.setOnItemClickListener { v, data, index ->
                showOrHideTrendCardView(
                    data,
                    index
                )
            }
            findViewById.setOnAngleClickListener { v, data, index ->
                showOrHideTrendCardView(
                    data,
                    index
                )
            }
            findViewById.setOnItemInitCallback { ui, dataList, position ->
                GlobalConfig.setNewFonts(
                    context, ui.views[0],
                    ui.views[1],
                    ui.views[2]
                )
            }
            // Views are appended in creation order. onSwitchIndexCardPage looks them up by page
            // position.
            indexCardViewList.add(view)
            return view
        }
    }

    private val indexCardViewList: MutableList<View> = ArrayList()
    /**
     * Negative ids -1 to -3 keep the three placeholders distinct from each other.
     */
    private fun getEmptyDataList(): MutableList<ViewStock> {
        return arrayListOf(ViewStock.newIndex(-1, "", "--", Double.NaN, Double.NaN, Double.NaN, Double.NaN, 3, false),
            ViewStock.newIndex(-2, "", "--", Double.NaN, Double.NaN, Double.NaN, Double.NaN, 3, false),
            ViewStock.newIndex(-3, "", "--", Double.NaN, Double.NaN, Double.NaN, Double.NaN, 3, false))
    }

    /**
     * Page count is the ceiling of stockCount / 3. For example, 7 stocks give 2 + 1 = 3 pages. The
     * offscreen limit equals the page count, so every page stays alive, and the indicator shows
     * only when there is more than one page.
     */
    private fun initIndexCardPager() {
        val stockCount = mStocks?.size ?: 0
        if (stockCount <= 0) {
            return
        }
        indexCardViewList.clear()
        var itemCount = stockCount / 3
        if (stockCount % 3 != 0) { //如果数目不够3个,插入一页
            itemCount += 1
        }
        val finalItemCount = itemCount
        val adapter: NewViewPagerAdapter<View> = IndexCardPagerAdapter(context, finalItemCount)
        view!!.findViewById<WrapContentHeightViewPager>(R.id.index_card_pager_id)
            .setAdapter(adapter)
        view!!.findViewById<WrapContentHeightViewPager>(R.id.index_card_pager_id)
            .offscreenPageLimit = finalItemCount
        view!!.findViewById<CirclePagerGuideView>(R.id.index_card_indicator_id)
            .visibility = if (finalItemCount > 1) View.VISIBLE else View.GONE
        view!!.findViewById<CirclePagerGuideView>(R.id.index_card_indicator_id)
            .fill(finalItemCount, 0)
        view!!.findViewById<WrapContentHeightViewPager>(R.id.index_card_pager_id).bindIndicator(
            view!!.findViewById<CirclePagerGuideView>(R.id.index_card_indicator_id)
        ) { position: Int ->
            onSwitchIndexCardPage(
                position
            )
        }
    }

    private var mIndexCardView: IndexCardView? = null

    /**
     * 由于大盘card的数量不固定，所以当切换card的时候，重新绑定card的点击事件，并重新请求数据
     */
    private fun onSwitchIndexCardPage(position: Int) {
        // Rebinds the current card to the new page's view. From then on, an item tap on that card
        // only loads trend and up/down data for the tapped stock without toggling the panel.
        // Quotes are then requested for the new page.
        mIndexCardView = indexCardViewList[position].findViewById(R.id.index_card_view_id)
        val t = mIndexCardView
        if (t != null) {
            t.setOnItemClickListener { v, data, index ->
                requestTrendAndUpDownEven(
                    data
                )
            }
        }
        request()
    }

    /**
     * Limits retries for empty quote lists. It is decremented in the indexItemsLiveData observer
     * and reset to 3 by onRefresh.
     */
    private var retryCount = 3
    private fun request() {
        val list = currentStockList
        mPresenter?.requestIndexSymbolList(list, viewModelType)
    }

    private fun requestExpandPanel() {
        if (isPanelShow) {
            val item = indexCardViewModel.indexQuoteDetail.value
            //判断是不是交易时间
            var canRefresh = true
            // Refresh is skipped only when the market defines trading hours and the server time
            // falls outside them. The task still re-posts itself, so refreshing resumes once
            // trading starts.
            if (currentMarketInfo != null) {
                val stamp =
                    DateTimeUtils.getTime(
                        CleanTimer.getInstance().serverTime,
                        "yyyy-MM-dd HH:mm:ss"
                    )
                if (!currentMarketInfo!!.noTradeTimeData() && !currentMarketInfo!!.isTradeTime(stamp)) {
                    canRefresh = false
                }
            }
            if (canRefresh) {
                if (item != null) {
                    mPresenter?.requestUpDownNum(item, indexCardViewModel.getViewModelType())
                    // trendCount starts at 0, so the trend is fetched on ticks 0, 15, 30 and so
                    // on, roughly every 30 seconds at the 2-second interval.
                    if (trendCount % 15 == 0) indexCardViewModel.requestTrendData(item)
                    trendCount++
                }
            }
            post(requestExpandPanelTask, 2000L)
        }
    }

    private var passUpdateTotalTime = 0
    /**
     * postValue delivers asynchronously, so the indexQuoteDetail observer updates the labels
     * later. The trend and up/down requests go out with the given item right away.
     */
    private fun requestTrendAndUpDownEven(item: ViewStock) {
        indexCardViewModel.indexQuoteDetail.postValue(item)
        indexCardViewModel.requestTrendData(item)
        mPresenter?.requestUpDownNum(item, indexCardViewModel.getViewModelType())
    }

    private fun showOrHideTrendCardView(item: ViewStock, index: Int) {
        //如果走势图没有展开
        if (!isPanelShow) {
            doShowingTrendCardView(item, index)
        } else {
            val lastStock = indexCardViewModel.currentStock

            // A tap on a different stock switches the open panel to that stock. A tap on the same
            // key closes the panel, stops the refresh task and clears the selection with -1.
            if (lastStock?.key != item.key) {
                doShowingTrendCardView(item, index)
            } else {
                cancel(
                    requestExpandPanelTask
                )
                view!!.findViewById<ConstraintLayout>(R.id.index_card_trend_layout_id).visibility =
                    View.GONE
                isPanelShow = false
                mIndexCardView?.setOtherUnselected(-1)
                if (usePlaceHolderDivider) {
                    view!!.findViewById<View>(R.id.index_card_place_divider).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    private fun startRefreshUpDown() {
        // Cancelling first ensures only one requestExpandPanelTask is pending, however many times
        // this is called.
        cancel(requestExpandPanelTask)
        post(requestExpandPanelTask, 2000L)
    }

    /**
     * 显示走势图卡片，并请求最近的一条数据信息
     */
    private fun doShowingTrendCardView(item: ViewStock, index: Int) {
        // The market info drives the trading-hours check in requestExpandPanel, and it is
        // refreshed on each new selection.
        currentMarketInfo = MarketUtils.get(item.marketId)
        if (usePlaceHolderDivider) {
            view!!.findViewById<View>(R.id.index_card_place_divider).visibility = View.GONE
        }
        view!!.findViewById<ConstraintLayout>(R.id.index_card_trend_layout_id).visibility =
            View.VISIBLE
        isPanelShow = true
        mIndexCardView?.setOtherUnselected(index)
        requestTrendAndUpDownEven(item)
        startRefreshUpDown()
    }

    private val updateInterval = DelayInterval(UPDATE_INTERVAL)
    /**
     * Every push goes to the cards. The selected stock is updated in place from a matching push
     * only when updateInterval allows it. The label update is posted and applied only while the
     * panel is open.
     */
    override fun updatePushList(dataList: List<ViewQuotation>?) {
        updatePushListImpl(dataList)
        val current = indexCardViewModel.indexQuoteDetail.value
        dataList?.forEach { viewQuotation ->
            if (current != null && current.key == viewQuotation.key && updateInterval.beyond()) {
                current.copyPush(viewQuotation)
                post { if (isPanelShow) updateIndexQuote(current) }
            }
        }
    }

    /*
     * 父容器滑动时延时截流刷新index_card，每次延时250毫秒，累计最多2秒
     */
    private val refreshRunnable = Runnable { mIndexCardView?.notifyDataSetChanged() }
    private fun updatePushListImpl(dataList: List<ViewQuotation>?) {
        // While the parent scrolls, each push postpones a redraw by another 250 ms, replacing the
        // previous one. This path only redraws and does not pass dataList to the card. After 8
        // postponements the total reaches 2000, so the next push is applied directly and the
        // counter resets to 0.
        if (isParentScrolling && passUpdateTotalTime < 2000) {
            handler.removeCallbacks(refreshRunnable)
            handler.postDelayed(refreshRunnable, 250)
            passUpdateTotalTime += 250
        } else {
            passUpdateTotalTime = 0
            mIndexCardView?.updatePushList(dataList?.toMutableList(), false)
        }
    }

    /**
     * High and low are coloured by their sign relative to the previous close. The amount uses the
     * number-unit strings, and the HK unit style when Stocks.isUsingHKUnit says so for the market.
     */
    private fun updateIndexQuote(item: ViewStock) {
        val high = view!!.findViewById<TextView>(R.id.bic_high_tv_id)
        val low = view!!.findViewById<TextView>(R.id.bic_low_tv_id)
        val amount = view!!.findViewById<TextView>(R.id.bic_amount_tv_id)
        val dec = item.dec
        val lastClose = item.lastClose
        val highString = QuoteUtils.getPrice(item.high, dec)
        val lowString = QuoteUtils.getPrice(item.low, dec)
        val highColor = BUtils.getColor(context, item.high - lastClose, R.attr.market_hot_cct_name)
        val lowColor = BUtils.getColor(context, item.low - lastClose, R.attr.market_hot_cct_name)
        val array = resources.getStringArray(R.array.number_unit)
        val isHKStock = Stocks.isUsingHKUnit(item.marketId)
        val amountString = QuoteUtils.getAmount(item.amount, dec, isHKStock, array, true)
        high.text = highString
        high.setTextColor(highColor)
        low.text = lowString
        low.setTextColor(lowColor)
        amount.text = amountString
    }

    /**
     * Re-posts itself every RETRY_TIME until hasIndexData is true. It is also removed directly
     * once data arrives.
     */
    private val retryTaskRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!hasIndexData) {
                request()
                post(this, RETRY_TIME)
            }
        }
    }
    private val requestExpandPanelTask = Runnable { requestExpandPanel() } //启动一个定时任务


    /**
     * A missing bundle defaults to needLoadEmptyData true, type 0 and no placeholder divider.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        mStocks = bundle?.getParcelableArrayList("object")
        needLoadEmptyData = if (bundle == null) true else bundle.getBoolean("arg")
        viewModelType = bundle?.getInt("what") ?: 0
        usePlaceHolderDivider = bundle?.getBoolean("action")?:false
    }

    /**
     * All pending posts, including the retry and panel refresh tasks, are cancelled while hidden.
     */
    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        cancelAll()
    }

    /**
     * Re-requests quotes and restarts the panel task, which does nothing unless the panel is still
     * open.
     */
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        if (isInitDone) {
            request()
            startRefreshUpDown()
        }
    }

    /**
     * Restores the full retry budget before requesting again.
     */
    override fun onRefresh() {
        super.onRefresh()
        retryCount = 3
        request()
        LogUtils.DEBUG.d(IndexCardFragment::class.java.name, "onRefresh")
    }

}
