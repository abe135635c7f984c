/*
 * Shows a stock's status strip: market mark, watchlist icon, data-level badge, a block title that
 * opens related block pages, and a trade-time line refreshed once a second. readBundle must supply
 * the stock before initLayout runs, because initLayout stops with an exception when it is missing
 * and several helpers dereference it with !!. lazyLoad and onRefresh send a block-list request and
 * a financing request; their results come back through the observers set up in initData. Quotation
 * updates from this fragment's quote model and from the activity-wide detail model are copied into
 * one snapshot, and the per-second timer reads that snapshot.
 */
package com.dz.app.main.market.fragment.page

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.entity.StockFinanceDetail
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.presenter.StockDetailViewModel
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.viewmodel.BodyResult
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.Level
import com.dz.app.widget.CommonPopupWindow
import com.dz.app.widget.dialog.ElementPopupWindow
import com.dz.common.AppUtil
import com.dz.common.ThemeUtil
import com.velvono.common.BroadcastRegister
import com.velvono.quote.Const
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.QuotationUpdateView
import com.velvono.quote.entity.ViewBlock
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.velvono.widget.ItemCardView

import java.util.Objects

import kotlinx.android.synthetic.main.dz_fragment_stock_state.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 个股详情状态
 */
class StockStateFragment : BaseLazyFragment(), QuotationUpdateView {
    /**
     * Filled from the bundle key "object" in readBundle; setMarkState and setOptionalState use !!
     * on it, so it must be set before the layout is built.
     */
    private var mStock: BaseStock? = null
    /**
     * Rebuilt together with mTitles from each non-null block response, so index i of both lists
     * refers to the same block.
     */
    internal val mBlockList = mutableListOf<ViewBlock>()

    /**
     * Scoped to this fragment; the quote URL is set once, the first time the property is read.
     */
    private val mMarketQuotationViewModel: MarketQuotationViewModel by lazy {
        ViewModelProvider(this).get(MarketQuotationViewModel::class.java).apply {
            setQuoteUrl(GlobalConfig.quoteUrl)
        }
    }
    private val mFianceViewModel: FianceViewModel by lazy {
        ViewModelProvider(this).get(FianceViewModel::class.java)
    }

    /**
     * Scoped to the host activity, so every fragment that asks for this class from the same
     * activity gets the same instance; the first read needs the fragment to be attached.
     */
    private val detailViewModel by lazy {
        ViewModelProvider(requireActivity()).get(StockDetailViewModel::class.java)
    }

    private val mTitles = mutableListOf<String>()
    /**
     * Single mutable snapshot that every quotation update copies into; calculateTradeTime reads
     * its time, marketId and quoteState.
     */
    private val mSymbol = ViewQuotation.create(Const.QuoteSnapshots())
    private val mSymbolUpdateTimeHandler = SymbolUpdateTimeHandler()
    private var mOptionalRegister: BroadcastRegister? = null

    override fun getLayoutResource(): Int = R.layout.dz_fragment_stock_state

    /**
     * Observers are registered here, so responses arriving later from lazyLoad or onRefresh have
     * somewhere to land.
     */
    override fun initData() {
        super.initData()
        // 设置最小高度
        post {
            // The minimum height grows with the font scale, e.g. a 40px dimen at scale 1.15 gives
            // 46.0, truncated to 46px.
            val minHeight =
                (UIUtils.getDimen(context, R.dimen.stock_state_min_height) * GlobalConfig.getFontScale(
                    context
                )).toInt()
            stockStateRootLayoutId?.minHeight = minHeight
        }
        setupObserve()
    }

    /**
     * Wires the title click, starts the trade-time loop, fills the mark, watchlist and level
     * views, and subscribes to watchlist add/delete broadcasts.
     */
    override fun initLayout(view: View?) {
        Objects.requireNonNull(mStock, "stock is null!")
        stockStateTitleId?.setOnClickListener {
            // With no titles the click does nothing; with exactly one it jumps straight to that
            // block; with two or more it shows a picker.
            when (mTitles.size) {
                1 -> toBlockPage(mBlockList[0])
                in 2..Int.MAX_VALUE -> {
                    val window = CommonPopupWindow(context)
                    window.setBackgroundColor(Color.TRANSPARENT)
                    window.setBackgroundResId(R.drawable.layer_popup_bg)
                    window.setDefaultTextColor(
                        UIUtils.getColorByAttr(
                            context,
                            R.attr.phone_area_popup_text_checked
                        )
                    )
                    window.show(
                        stockStateRootLayoutId,
                        mTitles.toTypedArray(),
                        stockStateTitleId.text.toString(),
                        object : ElementPopupWindow.OnItemSelectedCallback {
                            override fun onItemClicked(view: View?, text: String?) {
                                // The block name is chosen by ThemeUtil.isTW and compared with the
                                // picked text; forEach does not stop at a match, so every block
                                // whose name equals the text opens a page.
                                mBlockList.forEach { block ->
                                    if (text == if (ThemeUtil.isTW(context)) block.blockNameTw else block.blockName) {
                                        toBlockPage(block)
                                    }
                                }
                            }

                            override fun onDismiss() {}
                        })
                }
            }
        }
        // The first tick runs after one second; the runnable re-posts itself, so it keeps running
        // until onDetach removes it.
        post(tradeTimeRunnable, 1000)
        setMarkState()
        setOptionalState()
        checkLevel()
        // Any add or delete broadcast for the watchlist recomputes the icon from the helper
        // instead of toggling it; the registration is released in onDestroyView.
        mOptionalRegister = BroadcastRegister.registerLocal(
            context,
            { _, _ ->
                setOptionalState()
            },
            "action.ADD_OPTIONAL_STOCKS",
            "action.DELETE_OPTIONAL_STOCKS"
        )
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A null bundle or a missing key leaves mStock null, which initLayout then rejects.
        mStock = bundle?.getParcelable("object")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mOptionalRegister != null) {
            mOptionalRegister!!.unregisterLocal()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The per-second loop is tied to detach, not to view destruction.
        handler.removeCallbacks(tradeTimeRunnable)
    }

    /**
     * Each time the fragment is shown again after its first setup, the level badge is rebuilt from
     * the current GlobalConfig.levelObject.
     */
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        if (isInitDone) {
            checkLevel()
        }
    }

    protected override fun lazyLoad() {
        request()
    }

    override fun onRefresh() {
        request()
    }

    /**
     * Sends two independent requests; neither result is handled here, because the observers
     * registered in setupObserve receive them. Without a stock nothing is requested.
     */
    private fun request() {
        if (mStock != null) {
            val stock = mStock!!
            mMarketQuotationViewModel?.requestBlockListByStock(
                stock.marketId,
                stock.marketId,
                stock.code,
                0,
                2
            )
            mFianceViewModel?.requestFianceState(stock.simpleStock)
        }
    }

    /**
     * 跳转到板块
     */
    internal fun toBlockPage(block: ViewBlock) {
        // The block becomes a BaseStock keyed by its market and code; a null block ID gives
        // blockId 0.
        val stock =
            BaseStock(block.blockMarket, block.blockCode).apply { blockId = block.blockID?.toInt() ?: 0 }
        StockDetailActivity.start(context, stock)
    }

    /**
     * Reschedules itself every 1000 ms after computing, so one running loop exists per post call
     * made in initLayout.
     */
    private val tradeTimeRunnable = object : Runnable {
        override fun run() {
            calculateTradeTime()
            post(this, 1000)
        }
    }

    /**
     * Builds "<state> <time><suffix>". The suffix is a space plus the us_time string, and only US
     * markets get it. With no snapshot time the middle part is empty, and the title stays in
     * whatever visibility state it had.
     */
    private fun calculateTradeTime() {
        val quoteState = quoteState
        val time = mSymbol.time
        val gmt8Time =
            if (time == null) "" else mSymbolUpdateTimeHandler.getGMT8Time(time, mStock?.marketId)
        val us = if (Stocks.isUSMarket(mSymbol.marketId)) " " + UIUtils.getString(
            context,
            R.string.us_time
        ) else ""
        val tradeTime = "$quoteState $gmt8Time$us"
        stockStateTradeTimeId?.text = tradeTime
        // The title is made visible the first time a non-empty time appears; nothing here hides it
        // again.
        if (!TextUtils.isEmpty(gmt8Time) && stockStateTitleId?.visibility != View.VISIBLE) {
            stockStateTitleId?.visibility = View.VISIBLE
        }
    }

    /**
     * The mark text and its card colour both come from the market ID, and the mark and the
     * watchlist icon get the same mark_width_in_stock width.
     */
    private fun setMarkState() {
        val stock = mStock!!
        val mark = Stocks.getMarkString(stock.marketId)
        stockStateMarkId.setText(mark)
        stockStateMarkId?.setCardBackgroundColor(Stocks.getMarkColorBy(context, mark))
        val dimen = UIUtils.getDimen(context, R.dimen.mark_width_in_stock)
        AppUtil.setMarkLayoutWidthHeight(
            context, stockStateMarkId,
            dimen.toInt(), 0
        )
        AppUtil.setMarkLayoutWidthHeight(
            context, stockStateInOptionalId, dimen.toInt(),
            0
        )
        // Financing starts hidden; only the financing response in setupObserve can show it.
        if (stockStateFinancingId != null)
            stockStateFinancingId.visibility = View.GONE
        AppUtil.setMarkLayoutWidthHeight(context, stockStateFinancingId)

    }

    /**
     * The icon reflects whether the watchlist helper holds this market and code pair: the reduce
     * icon when it does, the add icon when it does not.
     */
    private fun setOptionalState() {
        val stock = mStock!!
        val helper = NewOptionalPresenter.helper
        if (helper.exist(stock.marketId, stock.code)) {
            stockStateInOptionalId?.setImageDrawable(
                UIUtils.getDrawableByAttr(
                    context,
                    R.attr.optional_reduce_iv
                )
            )
        } else {
            stockStateInOptionalId?.setImageDrawable(
                UIUtils.getDrawableByAttr(
                    context,
                    R.attr.market_stock_add_optional_icon
                )
            )
        }
    }

    /**
     * Chooses a badge text for each market: HS gives L2 or L1; HK gives L2, then Bmp, then L0; US
     * gives L2, then L1, then L0. A null stock or any other market hides the badge. Within a
     * market the checks run in the order written, so L2 wins over Bmp or L1.
     */
    private fun checkLevel() {
        val stock = mStock
        var level: String? = null
        val show = if (stock != null) {
            val marketId = stock.marketId
            when {
                Stocks.isHSMarket(marketId) -> {
                    level = if (GlobalConfig.levelObject.isALevel2(marketId)) "L2" else "L1"
                    stockStateLevelId?.setText(level)
                    stockStateLevelId?.setCardBackgroundColor(Level.getLevelColor(context, level))
                    LogUtils.DEBUG.i("个股状态", "A $level")
                    View.VISIBLE
                }
                Stocks.isHKMarket(marketId) -> {
                    if (GlobalConfig.levelObject.isHKLevel2(marketId)) {
                        LogUtils.DEBUG.i("个股状态", "HK Level2")
                        level = "L2"
                        stockStateLevelId?.setText(level)
                        stockStateLevelId?.setCardBackgroundColor(
                            Level.getLevelColor(
                                context,
                                level
                            )
                        )
                    } else if (GlobalConfig.levelObject.isHKBMP(marketId)) {
                        LogUtils.DEBUG.i("个股状态", "HK BMP")
                        level = "Bmp"
                        stockStateLevelId?.setText(level)
                        stockStateLevelId?.setCardBackgroundColor(
                            Level.getLevelColor(
                                context,
                                level
                            )
                        )
                    } else {
                        LogUtils.DEBUG.i("个股状态", "HK Delay")
                        level = "L0"
                        stockStateLevelId?.setText(level)
                        stockStateLevelId?.setCardBackgroundColor(
                            Level.getLevelColor(
                                context,
                                level
                            )
                        )
                    }
                    View.VISIBLE
                }
                Stocks.isUSMarket(marketId) -> {
                    if (GlobalConfig.levelObject.isUSALevel2(marketId)) {
                        LogUtils.DEBUG.i("个股状态", "USA Level2")
                        level = "L2"
                        stockStateLevelId?.setText(level)
                        stockStateLevelId?.setCardBackgroundColor(
                            Level.getLevelColor(
                                context,
                                level
                            )
                        )
                    } else if (GlobalConfig.levelObject.isUSALevel1(marketId)) {
                        LogUtils.DEBUG.i("个股状态", "USA Level1")
                        level = "L1"
                        stockStateLevelId?.setText(level)
                        stockStateLevelId?.setCardBackgroundColor(
                            Level.getLevelColor(
                                context,
                                level
                            )
                        )
                    } else {
                        LogUtils.DEBUG.i("个股状态", "USA Delay")
                        level = "L0"
                        stockStateLevelId?.setText(level)
                        stockStateLevelId?.setCardBackgroundColor(
                            Level.getLevelColor(
                                context,
                                level
                            )
                        )
                    }
                    View.VISIBLE
                }
                else -> {
                    LogUtils.DEBUG.i("个股状态", "None")
                    View.GONE
                }
            }
        } else {
            View.GONE
        }
        // The minimum width is scaled by the font scale only when the badge is shown, e.g. a 30px
        // dimen at scale 1.2 gives 36px.
        if (show == View.VISIBLE) {
            val dimen = UIUtils.getDimen(
                context,
                R.dimen.mark_width_in_stock
            ) * GlobalConfig.getFontScale(context)
            stockStateLevelId.minimumWidth = dimen.toInt()
        }
        stockStateLevelId.visibility = show
    }

    /**
     * A null quotation is ignored. While the title is still hidden, a recompute is posted at once
     * instead of waiting up to a second for the next timer tick.
     */
    override fun updateView(t: ViewQuotation?) {
        if (t != null) {
            mSymbol.copy(t)
            if (!(stockStateTitleId?.visibility == View.VISIBLE)) {
                // 条件不满足主动刷新
                post { calculateTradeTime() }
            }
        }
    }

    /**
     * Read from the snapshot on every tick, so it always matches the latest copied quotation.
     */
    private val quoteState: String
        get() = Stocks.getQuoteStateStringBy(context, mSymbol.marketId, mSymbol.quoteState)

    /**
     * Each observer is bound to this fragment's lifecycle, so callbacks stop when it is destroyed.
     */
    private fun setupObserve() {
        mMarketQuotationViewModel?.blockRankingLiveData?.observe(
            this,
            { result: MarketQuotationViewModel.BlockRankingResultAns ->
                val list = result.list
                // A null list keeps the previous blocks and titles. An empty list clears both and
                // leaves the title text unchanged.
                if (list != null) {
                    mBlockList.clear()
                    mBlockList.addAll(list)
                    mTitles.clear()
                    mBlockList.forEach { block ->
                        mTitles.add(
                            TransferUtils.transferName(
                                block.blockName,
                                block.blockNameTw,
                                block.blockName
                            )
                        )
                    }
                    // The title shows the first block's name, chosen through TransferUtils.
                    if (mBlockList.isNotEmpty()) {
                        post({ updateView(mBlockList[0]) })
                    }
                }
            })
        mFianceViewModel?.mFianceLiveData?.observe(this, Observer {
            // A non-StockFinanceDetail or null payload is ignored, so the financing view keeps its
            // current visibility.
            val detail = it.data as? StockFinanceDetail
            if (detail != null) {
                post {
                    // Y 是可融资
                    stockStateFinancingId?.visibility =
                        if ("Y".contentEquals(detail.eligibleCollateral)) View.VISIBLE else View.GONE
                }
            }
        })
        mMarketQuotationViewModel?.symbolLiveData?.observe(this, Observer {
            // Needs response code 0 and a non-empty list; only then is the single data item passed
            // on.
            if (it.code == 0 && it.list?.isNotEmpty() == true) {
                updateView(it.data)
            }
        })
        // This symbol comes from the activity-scoped model, so updates pushed there by other
        // fragments also refresh this snapshot.
        detailViewModel?.symbol?.observe(this, Observer {
            if (it != null)
                updateView(it)
        })
    }

    /**
     * Writes the name that TransferUtils picks from the simplified and traditional names; the
     * third argument also uses the simplified name.
     */
    private fun updateView(block: ViewBlock) {
        val title = TransferUtils.transferName(block.blockName, block.blockNameTw, block.blockName)
        stockStateTitleId?.text = title
    }

    /**
     * Finds the first block whose display name equals the given text and posts a title update for
     * it; with no match nothing happens.
     */
    private fun updateView(block: String) {
        for (b in mBlockList) {
            if (block == TransferUtils.transferName(b.blockName, b.blockNameTw, b.blockName)) {
                post { updateView(b) }
                break
            }
        }
    }

    /**
     * Runs the financing lookup on Dispatchers.IO inside viewModelScope, so the call is cancelled
     * when the owning fragment's store is cleared.
     */
    class FianceViewModel : ViewModel() {
        private val apiService = RetrofitBuilder.getApiService()
        /**
         * The observer in setupObserve reads only data from this value; code and message are
         * carried along unchecked.
         */
        var mFianceLiveData = MutableLiveData<BodyResult<StockFinanceDetail>>()

        fun requestFianceState(stock: SimpleStock) {
            // The market ID is converted with Stocks.getTradeMarketBy before it is sent alongside
            // the stock code.
            viewModelScope.launch(Dispatchers.IO) {
                val source = apiService.getStockFianceDetail(
                    stock.code,
                    Stocks.getTradeMarketBy(stock.marketId)
                )
                // The response fields are copied into a new BodyResult that keeps the same data,
                // code and message.
                val liveData = BodyResult<StockFinanceDetail>().apply {
                    data = source.data
                    code = source.code
                    message = source.message
                }
                // postValue is used because this runs on an IO thread; observers receive the value
                // on the main thread.
                mFianceLiveData.postValue(liveData)
            }
        }
    }
}
