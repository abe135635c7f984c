/*
 * Describes a kline series for one instrument as a candle list plus weight and type settings, and
 * builds one either around an existing DZQuoteKline or around a new one carrying only market id
 * and code.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteKline

interface ViewKlineDataSet : ViewSimpleStock {

    var weight: Int
    var klineType: Int
    fun getKlineDataList(): List<ViewKlineData>

    fun setKlineDataList(list: List<ViewKlineData>)

    companion object {
        fun create(klineDataSet: DZQuoteKline): ViewKlineDataSet {

            return ViewKlineDataSetImpl(klineDataSet)

        }

        // The candle list starts empty here, so setKlineDataList must fill it.
        fun create(marketId: Int, code: String): ViewKlineDataSet {

            val kline = DZQuoteKline()
            kline.market_id = marketId
            kline.code = code
            return ViewKlineDataSetImpl(kline)

        }
    }

}
