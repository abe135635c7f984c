/*
 * Exposes one candle of a kline series as mutable prices, volume, amount and hold, and builds
 * instances backed by a DZQuoteKlineItem, either a given one or a new one.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteKline

interface ViewKlineData {

    val time: String

    val tradeDay: String

    var dec: Int

    var amount: Double
    var volume: Double
    var openPrice: Double
    var lowPrice: Double
    var closePrice: Double
    var highPrice: Double
    var lastClose: Double
    var avgPrice: Double
    var hold: Double
    var index: Int

    companion object {
        fun create(klineData: DZQuoteKline.DZQuoteKlineItem): ViewKlineData {

            return ViewKlineDataImpl(klineData)

        }

        /**
         * Wraps a fresh default item, so every field reads whatever its no-argument constructor
         * leaves.
         */
        fun create(): ViewKlineData {

            return ViewKlineDataImpl(DZQuoteKline.DZQuoteKlineItem())

        }
    }

}
