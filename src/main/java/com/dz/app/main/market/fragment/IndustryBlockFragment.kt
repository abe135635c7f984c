/*
 * Shows block quotes as a three-column grid inside a section, using block-ranking data from
 * MarketQuotationViewModel. initSectionView first fills the adapter with placeholder items.
 * request() then asks the view model for getCount() entries, and the LiveData observer set up in
 * initData passes each result to updateImpl. updateImpl holds the update back while the parent
 * scrolls, then refreshes the view and notifies a NotifyParent parent. Tapping an item opens
 * StockDetailActivity with every loaded block; subclasses can change the block id, level, code
 * source, colours, binding and click handling through the open methods.
 */
package com.dz.app.main.market.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseStock
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.manager.GlobalConfig
import com.dz.common.ThemeUtil
import com.velvono.app.recycler.AbsRecyclerViewAdapter
import com.velvono.app.recycler.SimpleViewHolder
import com.velvono.common.NotifyParent
import com.velvono.quote.Fields
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.entity.ViewBlock
import com.velvono.util.ThreadUtils
import com.velvono.util.UIUtils
import com.velvono.widget.MarketHotItem
import com.velvono.widget.SectionView

/**
 * 热门行业模块
 */
open class IndustryBlockFragment : BaseBlockFragment<ViewBlock>() {


    /**
     * Total delay in milliseconds spent holding back updates while the parent scrolls; reset to 0
     * once an update is applied.
     */
    private var passUpdateTotalTime: Int = 0
    /**
     * Created on first use with this fragment as the ViewModel owner, and the quote URL is set
     * only at that moment.
     */
    private val mMarketQuotationViewModel: MarketQuotationViewModel by lazy {
        val vm = ViewModelProvider(this).get(MarketQuotationViewModel::class.java)
        vm.setQuoteUrl(GlobalConfig.quoteUrl)
        vm
    }

    /**
     * usingMarketCode picks the id pair: marketId/code when true, blockMarket/blockCode otherwise;
     * cnName and enName both receive blockName.
     */
    private fun createBy(it: ViewBlock, usingMarketCode: Boolean): BaseStock {
        val baseStock: BaseStock = BaseStock(
            if (usingMarketCode) it.marketId else it.blockMarket,
            if (usingMarketCode) it.code else it.blockCode
        )
        baseStock.name = TransferUtils.transferName(it.blockName, it.blockNameTw, it.blockName)
        baseStock.cnName = it.blockName
        baseStock.twName = it.blockNameTw
        baseStock.enName = it.blockName
        return baseStock
    }

    /**
     * One colour is shared by the block name and block change, and another by the stock name,
     * change and change percent.
     */
    private fun createColorAdapter(): MarketHotItem.ColorAdapter {
        val colorAdapter = MarketHotItem.ColorAdapter()
        val blockNameColor = UIUtils.getColorByAttr(context, R.attr.market_hot_cct_name)
        val stockNameColor = UIUtils.getColorByAttr(context, R.attr.market_hot_stock_name)
        colorAdapter.defaultBackgroundResId = R.drawable.layer_market_new_hot_item
        colorAdapter.defaultBlockNameColor = blockNameColor
        colorAdapter.defaultBlockChangeColor = blockNameColor
        colorAdapter.defaultStockNameColor = stockNameColor
        colorAdapter.defaultStockChangeColor = stockNameColor
        colorAdapter.defaultStockChangePctColor = stockNameColor
        return colorAdapter
    }

    /**
     * Builds the list for the detail screen from all items now in the adapter, in adapter order;
     * if the adapter list is null or empty, the list holds only the tapped item.
     */
    private fun getStocks(data: ViewBlock, usingMarketCode: Boolean): List<BaseStock> {
        val stockList: MutableList<BaseStock> = ArrayList()
        val adapter: AbsRecyclerViewAdapter<ViewBlock, SimpleViewHolder>? = mAdapter
        val viewBlockList: List<ViewBlock>? = adapter?.list
        if (viewBlockList == null || viewBlockList.isEmpty()) {
            stockList.add(createBy(data, usingMarketCode))
        } else {
            for (viewBlock in viewBlockList) {
                stockList.add(createBy(viewBlock, usingMarketCode))
            }
        }
        return stockList
    }

    /**
     * While the parent is scrolling, the update is retried every 250 ms until 2000 ms have built
     * up. The counter goes 250, 500, …, 2000, and at 2000 the `< 2000` check fails, so the update
     * is applied after at most 8 retries. Overlapping retry chains share this one counter.
     */
    private fun updateImpl(list: List<ViewBlock>) {
        if (isParentScrolling && passUpdateTotalTime < 2000) {
            handler.postDelayed({ updateImpl(list) }, 250)
            passUpdateTotalTime += 250
        } else {
            passUpdateTotalTime = 0
            updateView(list)
            val parentFragment: Fragment? = parentFragment
            // Only a parent fragment that implements NotifyParent is notified; with any other
            // parent, nothing is sent.
            val notifyParent: NotifyParent? = if (parentFragment is NotifyParent) parentFragment as NotifyParent? else null
            notifyParent?.notify(null, 0, "Industry|Concept Block")
        }
    }


    /**
     * Always returns at least 3 placeholders: size 6 gives 6 items, and size 1 or 0 gives 3.
     */
    fun getEmptyDataList(size: Int): List<ViewBlock> {
        val maxSize = if (size < 3) 3 else size

        val items = mutableListOf<ViewBlock>()
        repeat(maxSize) {
            items.add(getEmptyBlockItem())
        }

        return items
    }

    /**
     * The third colour, used for the even case, is the same theme colour as the block name.
     */
    protected open fun initHotItem(hotItem: MarketHotItem) {
        val blockNameColor: Int = UIUtils.getColorByAttr(getContext(), R.attr.market_hot_cct_name)
        hotItem.setUpDownEvenColor(
            UIUtils.getColorByAttr(getContext(), R.attr.up_color), UIUtils.getColorByAttr(getContext(), R.attr.down_color),
            blockNameColor
        )
    }

    /**
     * Each view holder gets a new MarketHotItem with its own colour adapter, and binding goes
     * through onBinder so that subclasses can change it.
     */
    override fun createRecyclerViewAdapter(): AbsRecyclerViewAdapter<ViewBlock, SimpleViewHolder> {
        return object : AbsRecyclerViewAdapter<ViewBlock, SimpleViewHolder>(
            context, ArrayList()) {
            override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): SimpleViewHolder {
                val item = MarketHotItem(context, createColorAdapter())
                initHotItem(item)
                return SimpleViewHolder(item, viewType)
            }

            override fun onBindViewHolderImpl(holder: SimpleViewHolder, position: Int) {
                onBinder(holder, getItem(position), position)
            }

        }
    }

    override fun initData() {
        super.initData()
        val marketQuotationViewModel = mMarketQuotationViewModel
        // Each block-ranking emission hands its list to updateImpl, with this fragment as the
        // lifecycle owner.
        marketQuotationViewModel?.blockRankingLiveData?.observe(this) { ans ->
            val list: List<ViewBlock> = ans.list
            updateImpl(list)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        request()
    }

    /**
     * The language is chosen on every bind, and the click listener is replaced each time, so a
     * recycled view always acts on its current data and position.
     */
    protected open fun onBinder(holder: SimpleViewHolder, data: ViewBlock, position: Int) {
        val marketHotItem = holder.itemView as MarketHotItem
        val language = if (ThemeUtil.isTW(context)) Fields.Language.TW else Fields.Language.CN
        marketHotItem.updateView(data, language)
        marketHotItem.setOnClickListener { onItemClicked(data, position) }
    }



    /**
     * When the stock list has a single entry (adapter empty), index 0 is used; for example,
     * tapping position 4 with an empty adapter opens index 0.
     */
    protected open fun onItemClicked(data: ViewBlock, position: Int) {
        val stocks: List<BaseStock> = getStocks(data, getStocksByUsingMarketCode())
        StockDetailActivity.start(
            context, null, stocks,
            if (stocks.size == 1) 0 else position, IndustryBlockFragment::class.simpleName
        )
    }

    /**
     * The level, block id and code-source defaults below are used by request() and onItemClicked;
     * subclasses override them to show other blocks.
     */
    protected open fun getLevel(): Int {
        return 4
    }

    protected open fun getBlockId(): Int {
        return 41000
    }

    protected open fun getStocksByUsingMarketCode(): Boolean {
        return false
    }

    protected fun getMarketQuotationViewModel(): MarketQuotationViewModel? {
        return mMarketQuotationViewModel
    }

    override fun onSectionClicked() {

    }

    /**
     * Used both for the number of ranking entries requested and for the placeholder count, so six
     * cells fill two rows of three columns.
     */
    private fun getCount(): Int {
        return 6
    }

    /**
     * getBlockId() is passed for the first two arguments. The result does not come back from this
     * call; it arrives through blockRankingLiveData, observed in initData.
     */
    override fun request() {
        ThreadUtils.requestSync {
            val marketQuotationViewModel = mMarketQuotationViewModel
            marketQuotationViewModel?.requestBlockRanking(
                getBlockId(),
                getBlockId(),
                208,
                0,
                getLevel(),
                0,
                getCount()
            )
        }
    }
    override fun initSectionView(sectionView: SectionView?) {
        sectionView?.setTitle(UIUtils.getString(context, R.string.hot_industry))
        // Placeholder items fill the grid until the first ranking arrives; with getCount() of 6,
        // six cells show.
        post { mAdapter?.update(getEmptyDataList(getCount())) }
    }

    override val columns: Int get() = 3


    /**
     * The placeholder has zero ids, empty codes, "--" texts and NaN values.
     */
    private fun getEmptyBlockItem(): ViewBlock { return ViewBlock.create(0, "", "--", Double.NaN, Double.NaN, 0, "", "--", Double.NaN, Double.NaN) }
}
