/*
 * Adapts one DZQuoteTrend and one of its day items to ViewTrendDataSet. Code, market, time and id
 * come from the whole set, while the trading day and the points come from the day item. All three
 * previous prices fall back to the set's own fields only when the day item's prevClose is NaN;
 * otherwise each returns that day prevClose. The point list is converted on first read and kept in
 * a cache.
 */
package com.velvono.quote.entity

import com.velvono.util.UIUtils
import dz.app.quote.bean.DZQuoteTrend

class ViewTrendDataSetImpl(val set: DZQuoteTrend, private val daySet: DZQuoteTrend.DZQuoteTrendDayItem) : ViewTrendDataSet {
    private val list: MutableList<ViewTrendData> = mutableListOf()

    /**
     * Turns raw trend items into view points one by one; a null list gives an empty result.
     */
    private fun create(list: List<DZQuoteTrend.DZQuoteTrendItem>?): List<ViewTrendData> {
        val dataList: MutableList<ViewTrendData> = ArrayList()
        list?.forEach { item ->
            dataList.add(ViewTrendData.create(item))
        }
        return dataList
    }

    override val code: String
        get() = set.code

    override val exchangeId: Int
        get() = idType

    /**
     * Integer division of market_id by 1000, so a market_id of 2005 gives 2; exchangeId returns
     * this same value.
     */
    override val idType: Int
        get() = set.market_id / 1000

    override fun getKey(): String
        = UIUtils.getKey(marketId, code)

    override val marketId: Int
        get() = set.market_id

    override val prevClose: Double
        get() = if(daySet.prevClose.isNaN()) set.prev_close else daySet.prevClose

    override val prevReferPrice: Double
        get() = if(daySet.prevClose.isNaN()) set.prev_refer_price else daySet.prevClose

    override val prevSettle: Double
        get() = if(daySet.prevClose.isNaN()) set.prev_settle else daySet.prevClose

    override val time: String?
        get() = set.time

    override val trendDataList: List<ViewTrendData>
        get() {
            val dataList = daySet.dataList
            // The cached list is reused once filled; if the day item has no points the cache stays
            // empty, so each read converts again.
            return if (list.isNotEmpty()) {
                list
            } else{
                val dataList = create(dataList)
                list.clear()
                list.addAll(dataList)
                dataList
            }
        }

    override val trendDataTradeDay: String
        get() = daySet.day.toString()
}
