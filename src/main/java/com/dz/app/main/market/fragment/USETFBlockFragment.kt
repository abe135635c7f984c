/*
 * Home-page card that shows the top three US ETFs. request asks the activity's market quotation
 * view model for a three-item ranking. The observer in initData turns each reply item into a
 * ViewBlock and posts the list to the card. An empty reply shows three placeholders, and a
 * non-zero code schedules the request again after five seconds. initSectionView sets the title and
 * fills in placeholders until data arrives, and a tap on the section opens USETFActivity.
 */
package com.dz.app.main.market.fragment

import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.USETFActivity
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.velvono.common.NotifyParent
import com.velvono.quote.Fields
import com.velvono.quote.entity.ViewBlock
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.velvono.widget.MarketHotItem
import com.velvono.widget.SectionView

/**
 * US ETF模块
 */
open class USETFBlockFragment : IndustryBlockFragment() {

    override fun initData() {
        super.initData()

        // Code 0 means the reply is usable. Any other code triggers a retry, and this repeats
        // every five seconds for as long as replies keep failing.
        getMarketQuotationViewModel()?.symbolRankingLiveData?.observe(this@USETFBlockFragment) { ans ->
            if (ans.code == 0) {
                val data = ans.list
                // Three placeholders are used to match the count of 3 asked for in request.
                if (data == null || data.isEmpty()) {
                    post {
                        updateView(getEmptyDataList(3))
                    }
                } else {
                    val list = ArrayList<ViewBlock>()
                    data.forEach { stock: ViewQuotation ->
                        val name = TransferUtils.transferName(
                            stock.name,
                            stock.traditionalName,
                            stock.englishName
                        )
                        // The same converted name fills both name slots, and the leading numeric
                        // slots are 0 or 0.0; only the quote's market, code, change, percentage,
                        // price and decimal count come from the data.
                        list.add(
                            ViewBlock.create(
                                0,
                                null,
                                name,
                                0.0,
                                0.0,
                                stock.marketId,
                                stock.code,
                                name,
                                stock.change,
                                stock.changePct,
                                stock.price,
                                stock.dec
                            )
                        )
                    }
                    post {
                        updateView(list)
                    }
                    (parentFragment as? NotifyParent)?.notify(null, 0, "index card")
                }
            } else {
                post({
                    request()
                }, 5000L)
            }
        }
    }

    override fun initHotItem(hotItem: MarketHotItem) {
        super.initHotItem(hotItem)
        // Called on the hot item after the base setup so it can switch on the no-stock-name mode.
        hotItem.setNoStockNameMode()
    }

    override fun initSectionView(view: SectionView?) {
        view?.setTitle(UIUtils.getString(context, R.string.us_etf))
        view?.setSubtitle(UIUtils.getString(context, R.string.more))
        post {
            // The placeholder count follows columns until the first reply replaces it.
            mAdapter?.update(getEmptyDataList(columns))
        }
    }

    override fun onSectionClicked() {
        USETFActivity.start(context)
    }

    override fun getStocksByUsingMarketCode(): Boolean = true

    override fun onRefresh() {
        super.onRefresh()
        LogUtils.DEBUG.d(javaClass.name, "onRefresh")
    }

    /**
     * Asks for one market entry, starting at index 0 with a count of 3, using the "us_etf" tag and
     * the sort field that Stocks maps from 2.
     */
    override fun request() {
        getMarketQuotationViewModel()?.requestSymbolRankingListNew(
            arrayListOf(
                SimpleStock(
                    42000,
                    3
                )
            ),
            Fields.A.BASE_SNAPSHOTS, "us_etf",
            Stocks.getSortFieldBy(2), 0, 3, 1
        )
    }
}
