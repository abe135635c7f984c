/*
 * A stock row in a ranking list built from constructor values. Price, amount and turnover rate are
 * the only parts that change later, and they change only through copyPush. Change and change
 * percent are computed on each read from price, last close and the given rise figures through
 * QuoteUtils. Fields the ranking does not carry return NaN or empty strings.
 */
package com.velvono.quote.entity

import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

class RankingItem(
    override val marketId: Int = -1,
    override val code: String = "",
    override val name: String = "",
    price: Double = Double.NaN,
    override val lastClose: Double = Double.NaN,
    private val priceRise: Double = Double.NaN,
    private val priceRiseRate: Double = Double.NaN,
    private var hsl: Double = Double.NaN,
    amount: Double = Double.NaN,
    override val dec: Int = 3,
    override var isSelected: Boolean = false, mark: String = ""
) : ViewStock {

    /**
     * The setter is private, so pushes through copyPush are the only writers after construction.
     */
    override var price: Double = price
        private set
    override var amount: Double = amount
        private set
    /**
     * This is backed by hsl, which copyPush refreshes from the push's tradeRate.
     */
    override val turnoverRate: Double
        get() = hsl
    // a null mark is stored as an empty string
    override var mark: String? = mark
        set(value) {
            field = value ?: ""
        }

    override val idType: Int
        get() = 0

    override val nameEn: String
        get() = ""
    override val nameTw: String
        get() = ""
    override val volume: Double
        get() = Double.NaN

    override val open: Double
        get() = Double.NaN
    override val high: Double
        get() = Double.NaN
    override val low: Double
        get() = Double.NaN
    override fun getKey(): String

        = UIUtils.getKey(marketId, code)

    /**
     * Applies a pushed quotation, skipping any NaN field so the last known value stays. For
     * example, a push whose amount is NaN still updates the price.
     */
    override fun copyPush(pushVq: ViewQuotation) {
        if (!pushVq.price.isNaN()) {
            price = pushVq.price
        }
        if (!pushVq.tradeRate.isNaN()) {
            hsl = pushVq.tradeRate
        }
        if (!pushVq.amount.isNaN()) {
            amount = pushVq.amount
        }
    }


    /**
     * A NaN priceRise is passed to QuoteUtils as 0.00, so the fallback argument is never NaN.
     */
    override val change: Double
        get() = QuoteUtils.getChange(
            price, lastClose,
            priceRise.let { if (priceRise.isNaN()) 0.00 else priceRise }
        )
    /**
     * priceRiseRate gets the same NaN-to-0.00 substitution before the percentage is computed.
     */
    override val changePct: Double
        get() = QuoteUtils.getChangePercent(price, lastClose,
            priceRiseRate.let { if (priceRiseRate.isNaN()) 0.00 else priceRiseRate })
    override val amplitude: Double
        get() = Double.NaN
    override val aggregateMarketValue: Double
        get() = Double.NaN
}
