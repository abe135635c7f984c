/*
 * Exposes a DZQuoteUSTrend as a ViewUSTrendDataSet, passing prices, code, day and range flags
 * straight through from the bean. Its kline items are turned into trend points once and kept in a
 * list.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteKline
import dz.app.quote.bean.DZQuoteUSTrend

class ViewUSTrendDataSetImpl(private val dataSet: DZQuoteUSTrend) : ViewUSTrendDataSet {
    private val dataList: MutableList<ViewTrendData> = mutableListOf()

    private fun create(list: List<DZQuoteKline.DZQuoteKlineItem>?): List<ViewTrendData> {
        // Once filled, the cache is returned and the argument is ignored; a null or empty source
        // leaves it empty, so each read tries again.
        if(dataList.isNotEmpty()) return dataList
        list?.forEach { item ->
            dataList.add(ViewTrendDataImpl(item))
        }
        return dataList
    }

    override val code: String
        get() = dataSet.code

    /**
     * Always 0 here, unlike the market_id / 1000 rule in the non-US data set.
     */
    override val idType: Int
        get() = 0

    override val marketId: Int
        get() = dataSet.market_id

    override val prevClose: Double
        get() = dataSet.prevClose

    override val prevReferPrice: Double
        get() = dataSet.prevReferPrice

    override val prevSettle: Double
        get() = dataSet.prevSettle

    override val time: String?
        get() = dataSet.time

    override val trendDataList: List<ViewTrendData>
        get() {
            // This local shadows the cached field of the same name but points at the same list.
            val dataList = create(dataSet.dataList)
            return dataList
        }

    override val trendDataTradeDay: String?
        get() = dataSet.day

    override val isAll: Boolean
        get() = dataSet.isAll
    override val isIn: Boolean
        get() = dataSet.isIn


    override val isPost: Boolean
        get() = dataSet.isPost

    override val isPrev: Boolean
        get() = dataSet.isPrev
}
