/*
 * Read-only view of one broker's position in a stock, plus containers that group such views by
 * calculation day, by net-buy and net-sell pair, or per stock with maxima, day count and update
 * time. Instances come from create and never change afterwards.
 */
package com.velvono.quote.entity

interface ViewBroker {
    val brokerName: String
    val brokerCode: String
    val holdingStockRatio: Double // 持股比例
    val netBuySell: Double // 淨買超
    val holdingStock: Double
    val stockCode: String

    data class HoldingRate(
        val calcDay: String,
        val list: List<ViewBroker>?,
    )

    /**
     * Either side of the pair may be null, so readers must check each one.
     */
    data class BrokerLine(
        val netBuyBroker: ViewBroker?,
        val netSellBroker: ViewBroker?,
    )

    data class AllBrokerLines(
        val market: Int,
        val code: String, // 股票代碼
        val netBuySellList: List<BrokerLine>,
        val maxBuy: Double,
        val maxSell: Double,
        val days: Int,
        val updateTime: Long,
    )

    companion object {
        /**
         * Returns an anonymous object whose getters return the captured arguments.
         * holdingStockRate backs holdingStockRatio and holdingStockNum backs holdingStock. An
         * omitted holding amount reads as NaN, while ratio and net default to 0.0.
         */
        fun create(
            brokerName: String,
            brokerCode: String,
            holdingStockRate: Double = 0.0,
            netBuySell: Double = 0.0,
            holdingStockNum: Double = Double.NaN,
            stockCode: String = "",
        ): ViewBroker = object : ViewBroker {
            override val brokerName: String
                get() = brokerName
            override val brokerCode: String
                get() = brokerCode
            override val holdingStockRatio: Double
                get() = holdingStockRate
            override val netBuySell: Double
                get() = netBuySell
            override val holdingStock: Double
                get() = holdingStockNum
            override val stockCode: String
                get() = stockCode

        }
    }
}
