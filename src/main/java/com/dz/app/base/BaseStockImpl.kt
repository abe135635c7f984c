/*
 * Adapts a BaseStock to the ViewSymbol interface by forwarding most reads to the wrapped object,
 * while several members return fixed values such as null, NaN, 0 or -1. The adapter holds no state
 * of its own, so setCode, setMarketId, isSelected and dec write straight through to the wrapped
 * BaseStock.
 */
package com.dz.app.base

import com.dz.app.main.market.util.Stocks
import com.velvono.quote.entity.ViewSymbol

class BaseStockImpl(private val baseStock: BaseStock) : ViewSymbol {
    override val englishName: String? get() {
        return baseStock.enName
    }

    /**
     * Recomputed from marketId through Stocks.getMarkString on every read; the setter ignores its
     * argument, so an assigned mark is never kept.
     */
    override var mark: String?
        get() {
            return Stocks.getMarkString(baseStock.marketId)
        }
        set(mark) {
        }

    /**
     * Maps the stock's current price onto the strike price member.
     */
    override val strikePrice: Double get() {
        return baseStock.price
    }

    override val spreadTableCode: String? get() {
        return null
    }

    /**
     * Defers to the default key from the ViewSymbol interface instead of a BaseStock field.
     */
    override fun getKey(): String {
        return super.key
    }

    override val englishShortName: String? get() {
        return baseStock.enName
    }

    override val traditionalShortName: String? get() {
        return baseStock.twName
    }

    /**
     * The currency code comes from commodityCode.
     */
    override val currencyCode: String? get() {
        return baseStock.commodityCode
    }

    /**
     * NaN rather than 0, so any comparison against this value is false.
     */
    override val minPriceDiff: Double get() {
        return Double.NaN
    }

    override val lotSize: Long get() {
        return 0
    }

    override val listingDate: String? get() {
        return null
    }

    override val idType: Int get() {
        return 0
    }

    /**
     * Maps the previous close onto the strike ratio member.
     */
    override val strikeRatio: Double get() {
        return baseStock.lastClose
    }

    override val subType: String? get() {
        return null
    }

    override fun setCode(code: String) {
        baseStock.code = code
    }

    override var isSelected: Boolean
        get() {
            return baseStock.isSelected()
        }
        set(selected) {
            baseStock.setSelected(selected)
        }

    override val basicDataType: String? get() {
        return null
    }

    override val code: String get() {
        return baseStock.code
    }

    /**
     * Uses the interface default, since BaseStock supplies no exchange id here.
     */
    override val exchangeId: Int get() {
        return super.exchangeId
    }

    override val otherType: String? get() {
        return null
    }

    override val shortName: String? get() {
        return baseStock.name
    }

    override val name: String? get() {
        return baseStock.name
    }

    override val tradeTimeId: Int get() {
        return baseStock.tradeTimeId
    }

    override val marketId: Int get() {
        return baseStock.marketId
    }

    override val traditionalName: String? get() {
        return baseStock.twName
    }

    /**
     * -1, unlike the other fixed numeric members, which return 0.
     */
    override val tradeTimeType: Int get() {
        return -1
    }

    override val tradeCode: String? get() {
        return baseStock.tradeCode
    }

    override val symbolFlag: Int get() {
        return baseStock.symbolFlag
    }

    override val delistingDate: String? get() {
        return null
    }

    override fun setMarketId(marketId: Int) {
        baseStock.marketId = marketId
    }

    override var dec: Int
        get() {
            return baseStock.dec
        }
        set(dec) {
            baseStock.dec = dec
        }

    override val HKATS: String? get() {
        return null
    }

    override val expireDate: String? get() {
        return null
    }


}
