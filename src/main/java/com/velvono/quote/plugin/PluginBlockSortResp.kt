/*
 * Parses a block ranking response. parseBody turns the JSON array under the key "array" into
 * BlockSort beans through JsonUtil and stores them in dataList. BlockSort is a plain bean of
 * public fields. Its numeric fields start as NaN, or 0 for the Int fields, and its text fields
 * start as an empty string.
 */
package com.velvono.quote.plugin

import com.velvono.util.JsonUtil
import dz.app.quote.DZBaseBean
import org.json.JSONObject

/**
 * 板块的排名
 */
class PluginBlockSortResp : PluginResponse() {
    /**
     * The reference never changes, but its contents are replaced by each parseBody call.
     */
    val dataList = mutableListOf<BlockSort>()

    /**
     * A null response leaves dataList as it was. Otherwise the old entries are cleared before the
     * new ones are added, so dataList holds only the latest parse, not an accumulation.
     */
    override fun parseBody(response: JSONObject?) {
        if (response != null) {
            val list = JsonUtil.jsonToBeanList<BlockSort>( response.optJSONArray("array"),BlockSort::class.java)
            dataList.clear()
            dataList.addAll(list)
        }
    }

    /**
     * Each field has a starting value, so reading a bean never meets an uninitialised property.
     */
    class BlockSort : DZBaseBean() {
        var IndexRise: Double = Double.NaN
        var IndexRise5: Double = Double.NaN
        var BlockCode: String? = ""
        var IndexRise20: Double = Double.NaN
        var AnnualRise: Double = Double.NaN
        var Change: Double = Double.NaN
        var BlockName_T: String? = ""
        var Code: String? = ""
        /** 上涨家数*/
        var RiseCount: Int = 0
        /** 月涨幅*/
        var MonthRise: Double = Double.NaN
        /** 周涨幅*/
        var WeekRise: Double = Double.NaN
        /** 领涨股票名称*/
        var StockName_T: String? = ""
        var MarketRate: Double = Double.NaN
        /** 领涨股的涨跌*/
        var StockRiseRate: Double = Double.NaN
        /** 流通净值*/
        var CircleValue: Double = Double.NaN
        var IndexRise3: Double = Double.NaN
        var MarketValue: Double = Double.NaN
        var NoChange: Double = Double.NaN
        var CircCapital: Double = Double.NaN
        var BlockMarket: Int = 0
        var BlockID: String? = ""
        var StockPrice: Double = Double.NaN
        var IndexRise10: Double = Double.NaN
        var Market: Int = 0
        var TotalQty: Double = Double.NaN
        var PERatio = Double.NaN
        var CapticalFlow = Double.NaN
        /** 下跌家数*/
        var FallCount: Int = 0
        /** 领涨股票名称*/
        var StockName: String?= ""
        /** 加权涨幅*/
        var WeightRise = Double.NaN
        /** 所属板块名称*/
        var BlockName: String? = ""
        /** 平均涨幅*/
        var AvgRise = Double.NaN
        var TotalAmount = Double.NaN

    }
}
