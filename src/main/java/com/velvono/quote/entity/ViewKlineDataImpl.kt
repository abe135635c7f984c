/*
 * Adapts a DZQuoteKlineItem to ViewKlineData by forwarding most properties to the wrapped item, so
 * a write through this view changes that item in place. The index, dec and lastClose values live
 * only on the adapter and are never stored in the item, so wrapping the same item again starts
 * them from their defaults.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteKline

class ViewKlineDataImpl(val klineData: DZQuoteKline.DZQuoteKlineItem) : ViewKlineData {

    /**
     * Position of this candle in its series, starting at 0 until a caller assigns it.
     */
    override var index: Int = 0

    override val time: String
        get() = klineData.time

    override val tradeDay: String
        get() = klineData.trade_day

    /**
     * Defaults to 3 for every new adapter and is not read from the item.
     */
    override var dec: Int = 3

    override var amount: Double
        get() = klineData.amount
        set(value) {
            klineData.amount = value
        }

    override var volume: Double
        get() = klineData.volume
        set(value) {
            klineData.volume = value
        }

    override var openPrice: Double
        get() = klineData.open
        set(value) {
            klineData.open = value
        }

    override var lowPrice: Double
        get() = klineData.low
        set(value) {
            klineData.low = value
        }

    override var closePrice: Double
        get() = klineData.close
        set(value) {
            klineData.close = value
        }

    override var highPrice: Double
        get() = klineData.high
        set(value) {
            klineData.high = value
        }

    /**
     * Reads as NaN until assigned, because the item supplies no value for it.
     */
    override var lastClose: Double = Double.NaN

    override var avgPrice: Double
        get() = klineData.avg
        set(value) {
            klineData.avg = value
        }
    override var hold: Double
        get() = klineData.hold
        set(value) {
            klineData.hold = value
        }

}
