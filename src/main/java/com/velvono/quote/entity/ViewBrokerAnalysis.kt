/*
 * Mutable counterpart of the broker view, with the same groupings, so one object can be reset and
 * refilled instead of rebuilt. create fills a new ViewBrokerAnalysisImpl from its arguments; clean
 * blanks it, and copy overwrites it field by field from another instance. The object stays
 * writable, so every holder of it sees later changes.
 */
package com.velvono.quote.entity

interface ViewBrokerAnalysis {
    var brokerName: String
    var brokerCode: String
    var holdingStockRatio: Double // 持股比例
    var netBuySell: Double // 淨買超
    var holdingStock: Double
    var stockCode: String
    fun clean()
    fun copy(data: ViewBrokerAnalysis?)

    data class HoldingRate(
        val calcDay: String,
        val list: List<ViewBrokerAnalysis>?,
    )

    data class BrokerLine(
        val netBuyBroker: ViewBrokerAnalysis?,
        val netSellBroker: ViewBrokerAnalysis?,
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

    class ViewBrokerAnalysisImpl : ViewBrokerAnalysis {
        override var brokerName: String = ""
        override var holdingStockRatio: Double = 0.0
        override var netBuySell: Double = 0.0
        override var brokerCode: String = ""
        override var stockCode: String = ""
        override var holdingStock: Double = Double.NaN

        // Sets all three numbers to NaN, not to the 0.0 a fresh instance has, so a cleaned object
        // differs from a new one in holdingStockRatio and netBuySell.
        override fun clean() {
            brokerName = ""
            brokerCode = ""
            stockCode = ""
            holdingStock = Double.NaN
            holdingStockRatio = Double.NaN
            netBuySell = Double.NaN
        }

        // A null source leaves every field as it was. Otherwise all six fields are overwritten
        // with strings and primitive values, so later changes to the source do not reach this
        // object.
        override fun copy(data: ViewBrokerAnalysis?) {
            if (data != null) {
                brokerName = data.brokerName
                brokerCode = data.brokerCode
                stockCode = data.stockCode
                holdingStock = data.holdingStock
                holdingStockRatio = data.holdingStockRatio
                netBuySell = data.netBuySell
            }
        }
    }

    companion object {
        /**
         * Takes the same parameters and defaults as ViewBroker.create, so an omitted
         * holdingStockNum leaves NaN while ratio and net are 0.0.
         */
        fun create(
            brokerName: String,
            brokerCode: String,
            holdingStockRate: Double = 0.0,
            netBuySell: Double = 0.0,
            holdingStockNum: Double = Double.NaN,
            stockCode: String = "",
        ): ViewBrokerAnalysis = ViewBrokerAnalysisImpl().apply {
            this.brokerName = brokerName
            this.brokerCode = brokerCode
            this.holdingStockRatio = holdingStockRate
            this.netBuySell = netBuySell
            this.holdingStock = holdingStockNum
            this.stockCode = stockCode
        }
    }
}
