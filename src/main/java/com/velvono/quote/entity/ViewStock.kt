/*
 * Defines the row model for stock lists on top of ViewSimpleStock: names, price figures,
 * precision, a free-form mark and a selection flag, plus copyPush to absorb pushed quotes.
 * SimpleViewStock is an open default whose numbers are NaN and whose push and selection writes are
 * ignored, so subclasses override only what they carry. The companion builds RankingItem objects
 * for index and ranking rows and tags each with a mark looked up from its market. It can also wrap
 * a live ViewQuotation so that every read is forwarded to it at call time.
 */
package com.velvono.quote.entity

import com.velvono.quote.Fields
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

interface ViewStock : ViewSimpleStock {

    /**
     * 名称
     */
    val nameEn: String?

    val nameTw: String?

    val name: String?

    /**
     * 最新价
     */
    val price: Double

    /**
     * 昨收
     */
    val lastClose: Double

    /**
     * 涨跌
     */
    val change: Double

    /**
     * 涨跌幅
     */
    val changePct: Double

    /**
     * 成交量
     */
    val volume: Double

    /**
     * 成交额
     */
    val amount: Double

    /**
     * 换手
     */
    val turnoverRate: Double

    /**
     * 市值
     */
    val aggregateMarketValue: Double

    /**
     * 数字精度
     */
    val dec: Int

    /**
     * 简单标记
     */
    var mark: String?

    /**
     * 选中标记
     */
    var isSelected: Boolean

    /**
     * 今开
     */
    val open: Double

    /**
     * 最高
     */
    val high: Double

    /**
     * 最低
     */
    val low: Double

    /**
     * 振幅
     */
    val amplitude: Double


    /**
     * Builds a new object on each read and fixes idType to 0, so this stock's own idType is not
     * carried over.
     */
    val simpleStock: ViewSimpleStock
        get() = ViewSimpleStock.create(marketId, code, 0)

    /**
     * How a pushed quote is applied depends on the implementation: the default class ignores it,
     * and the ViewQuotation wrapper forwards it.
     */
    fun copyPush(pushVq: ViewQuotation)

    //----------------------------------------
    open class SimpleViewStock : ViewStock {

        /**
         * 选中标记，固定未选中
         */
        override var isSelected: Boolean
            get() = false
            set(value) {}

        // No-op, so these placeholder values stay as they are after any push.
        override fun copyPush(pushVq: ViewQuotation) {
            // ignore
        }

        // With -1 here, the inherited exchangeId works out to -1 / 1000 = 0.
        override val marketId: Int
            get() = -1

        override val code: String
            get() = ""

        // Same formula as the ViewSimpleStock default, repeated here so that subclasses which
        // override marketId or code still get a matching key.
        override fun getKey(): String
            = UIUtils.getKey(marketId, code)

        /**
         * 名称
         */
        override val nameEn: String?
            get() = ""

        override val nameTw: String?
            get() = ""

        override val name: String?
            get() = ""

        /**
         * 最新价
         */
        override val price: Double
            get() = Double.NaN

        /**
         * 最高
         */
        override val high: Double
            get() = Double.NaN

        /**
         * 最低
         */
        override val low: Double
            get() = Double.NaN

        /**
         * 昨收
         */
        override val lastClose: Double
            get() = Double.NaN

        /**
         * 涨跌
         */
        override val change: Double
            get() = Double.NaN

        /**
         * 涨跌幅
         */
        override val changePct: Double
            get() = Double.NaN

        /**
         * 振幅
         */
        override val amplitude: Double
            get() = Double.NaN

        /**
         * 成交量
         */
        override val volume: Double
            get() = Double.NaN

        /**
         * 成交额
         */
        override val amount: Double
            get() = Double.NaN

        /**
         * 换手
         */
        override val turnoverRate: Double
            get() = Double.NaN

        /**
         * 市值
         */
        override val aggregateMarketValue: Double
            get() = Double.NaN

        override val idType: Int
            get() = 0

        /**
         * 数字精度
         */
        override val dec: Int
            get() = 3

        // The only stored state in this class; unlike isSelected, writes to it are kept.
        override var mark: String? = ""

        /**
         * 今开
         */
        override val open: Double
            get() = Double.NaN
    }


    companion object {

        /**
         * Leaves amount and hsl to RankingItem's own defaults and passes isSelected through; the
         * mark comes from Fields.HELPER for the given marketId.
         */
        fun newIndex(
            marketId: Int = -1,
            code: String = "",
            name: String = "",
            price: Double = Double.NaN,
            lastClose: Double = Double.NaN,
            priceRise: Double = Double.NaN,
            priceRiseRate: Double = Double.NaN,
            dec: Int = 3,
            isSelected: Boolean = false
        ): ViewStock {
            return RankingItem(
                marketId = marketId,
                code = code,
                name = name,
                price = price,
                lastClose = lastClose,
                priceRise = priceRise,
                priceRiseRate = priceRiseRate,
                dec = dec,
                isSelected = isSelected,
                mark = Fields.HELPER.getMarkString(marketId)
            )
        }

        /**
         * Like newIndex but also passes hsl and amount, while isSelected is left to RankingItem's
         * default.
         */
        fun newRanking(
            marketId: Int = -1,
            code: String = "",
            name: String = "",
            price: Double = Double.NaN,
            lastClose: Double = Double.NaN,
            priceRise: Double = Double.NaN,
            priceRiseRate: Double = Double.NaN,
            hsl: Double = Double.NaN,
            amount: Double = Double.NaN,
            dec: Int = 3
        ): ViewStock {
            return RankingItem(
                marketId = marketId,
                code = code,
                name = name,
                price = price,
                lastClose = lastClose,
                priceRise = priceRise,
                priceRiseRate = priceRiseRate,
                dec = dec,
                mark = Fields.HELPER.getMarkString(marketId),
                amount = amount,
                hsl = hsl
            )
        }

        /**
         * Adapts a ViewQuotation: each getter reads symbol when called, so values follow later
         * pushes into symbol without copying, and isSelected reads and writes straight through to
         * it.
         */
        fun create(symbol: ViewQuotation): ViewStock {
            return object : ViewStock {
                override var isSelected: Boolean
                    get() = symbol.isSelected
                    set(value) {
                        symbol.isSelected = value
                    }

                /**
                 * Forwards to the wrapped quote, so the push mutates symbol itself.
                 */
                override fun copyPush(pushVq: ViewQuotation) {
                    symbol.copyPush(pushVq)
                }

                override val change: Double
                    get() = symbol.change
                override val changePct: Double
                    get() = symbol.changePct
                override val amount: Double
                    get() = symbol.amount
                override val volume: Double
                    get() = symbol.volume
                /**
                 * Field names differ from the quote here: amplitude reads priceAmplitude, and
                 * turnoverRate below reads tradeRate.
                 */
                override val amplitude: Double
                    get() = symbol.priceAmplitude
                override val turnoverRate: Double
                    get() = symbol.tradeRate
                override val dec: Int
                    get() = symbol.dec
                /**
                 * Stored on the wrapper, not taken from symbol, and not set from Fields.HELPER as
                 * in the factories above.
                 */
                override var mark: String? = ""
                override val high: Double
                    get() = symbol.high
                override val price: Double
                    get() = symbol.price
                override val low: Double
                    get() = symbol.low
                override val open: Double
                    get() = symbol.open
                override val lastClose: Double
                    get() = symbol.prevClose
                /**
                 * Recomputed from the current price and allCapital on every read through
                 * QuoteUtils.getMv.
                 */
                override val aggregateMarketValue: Double
                    get() = QuoteUtils.getMv(symbol.price, symbol.allCapital)
                override val marketId: Int
                    get() = symbol.marketId
                /**
                 * Taken from symbol, so it follows ViewQuotation's ViewSymbol-based exchangeId
                 * rather than the marketId / 1000 default.
                 */
                override val exchangeId: Int
                    get() = symbol.exchangeId
                override val code: String
                    get() = symbol.code
                /**
                 * Builds the key with UIUtils.getKey from symbol's marketId and code, not by
                 * calling symbol.getKey().
                 */
                override fun getKey(): String
                    = UIUtils.getKey(symbol.marketId, symbol.code)
                /**
                 * Fixed at 0 whatever the wrapped quote is.
                 */
                override val idType: Int
                    get() = 0
                override val nameEn: String?
                    get() = symbol.englishName
                override val nameTw: String?
                    get() = symbol.traditionalName
                override val name: String?
                    get() = symbol.name
            }
        }
    }
}
