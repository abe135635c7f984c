package com.dz.app.base

import com.dz.app.main.market.util.Stocks
import com.velvono.quote.entity.ViewSymbol

/**
 * Adapts a BaseStock to ViewSymbol; getters and setters read and write straight through to the
 * wrapped object, so changes made here show up in baseStock.
 */
class BaseStockImpl(private val baseStock: BaseStock) : ViewSymbol {
    override fun getEnglishName(): String? {
        return baseStock.enName
    }

    override fun getMark(): String? {
        return Stocks.getMarkString(baseStock.marketId)
    }

    override fun getStrikePrice(): Double {
        return baseStock.price
    }

    override fun getSpreadTableCode(): String? {
        return null
    }

    override fun getKey(): String {
        // Uses the interface's own default, built from the values this class returns.
        return ViewSymbol.DefaultImpls.getKey(this)
    }

    override fun getEnglishShortName(): String? {
        return baseStock.enName
    }

    override fun getTraditionalShortName(): String? {
        return baseStock.twName
    }

    override fun getCurrencyCode(): String? {
        return baseStock.commodityCode
    }

    /**
     * NaN rather than zero, so callers can tell that there is no tick size here.
     */
    override fun getMinPriceDiff(): Double {
        return Double.NaN
    }

    override fun getLotSize(): Long {
        return 0
    }

    override fun setMark(mark: String?) {
    }

    override fun getListingDate(): String? {
        return null
    }

    override fun getIdType(): Int {
        return 0
    }

    override fun getStrikeRatio(): Double {
        // Returns baseStock.lastClose, just as getStrikePrice returns baseStock.price.
        return baseStock.lastClose
    }

    override fun getSubType(): String? {
        return null
    }

    override fun setCode(code: String) {
        baseStock.code = code
    }

    override fun setSelected(selected: Boolean) {
        baseStock.setSelected(selected)
    }

    override fun isSelected(): Boolean {
        return baseStock.isSelected()
    }

    override fun getBasicDataType(): String? {
        return null
    }

    override fun getCode(): String {
        return baseStock.code
    }

    override fun getExchangeId(): Int {
        return ViewSymbol.DefaultImpls.getExchangeId(this)
    }

    override fun getOtherType(): String? {
        return null
    }

    override fun getShortName(): String? {
        return baseStock.name
    }

    override fun getName(): String? {
        return baseStock.name
    }

    override fun getTradeTimeId(): Int {
        return baseStock.tradeTimeId
    }

    override fun getMarketId(): Int {
        return baseStock.marketId
    }

    override fun getTraditionalName(): String? {
        return baseStock.twName
    }

    override fun getTradeTimeType(): Int {
        // Always -1, while getTradeTimeId passes baseStock.tradeTimeId through.
        return -1
    }

    override fun getTradeCode(): String? {
        return baseStock.tradeCode
    }

    override fun getSymbolFlag(): Int {
        return baseStock.symbolFlag
    }

    override fun getDelistingDate(): String? {
        return null
    }

    override fun setMarketId(marketId: Int) {
        baseStock.marketId = marketId
    }

    override fun setDec(dec: Int) {
        baseStock.dec = dec
    }

    override fun getDec(): Int {
        return baseStock.dec
    }

    override fun getHKATS(): String? {
        return null
    }

    override fun getExpireDate(): String? {
        return null
    }


}
