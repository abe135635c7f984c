/*
 * Wraps a DZSearch search hit as a ViewSymbol. Code, market and names are read from the wrapped
 * object, and the setters write back into it, so the change is visible to anyone holding the same
 * DZSearch. isSelected, dec and mark live only in this wrapper. Symbol details that a search hit
 * lacks return null, -1, 0 or NaN.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZSearch

class SearchImpl(private val dzSearch: DZSearch) : ViewSymbol {

    override val idType: Int
        get() = 0
    override val code: String
        get() = dzSearch.code
    /**
     * This writes through to the wrapped DZSearch, not to a local copy.
     */
    override fun setCode(code: String) {
            dzSearch.code = code
        }
    override val marketId: Int
        get() = dzSearch.market
    override fun setMarketId(marketId: Int) {
            dzSearch.market = marketId
        }
    override var isSelected: Boolean = false
    override var dec: Int = 3
    override var mark: String? = ""
    override val name: String?
        get() = dzSearch.sc_name
    override val otherType: String?
        get() = null
    override val subType: String?
        get() = null
    override val currencyCode: String?
        get() = null
    override val tradeCode: String?
        get() = null
    override val listingDate: String?
        get() = null
    override val delistingDate: String?
        get() = null
    override val expireDate: String?
        get() = null
    override val tradeTimeType: Int
        get() = -1
    override val tradeTimeId: Int
        get() = -1
    override val lotSize: Long
        get() = 0
    override val strikePrice: Double
        get() = Double.NaN
    override val strikeRatio: Double
        get() = Double.NaN
    override val HKATS: String?
        get() = null
    override val shortName: String?
        get() = dzSearch.shortname
    override val traditionalName: String?
        get() = dzSearch.tc_name
    /**
     * The English name and English short name both read sc_name, the same field that name uses.
     */
    override val englishName: String?
        get() = dzSearch.sc_name
    /**
     * The traditional short name reuses tc_name, the same field as traditionalName.
     */
    override val traditionalShortName: String?
        get() = dzSearch.tc_name
    override val englishShortName: String?
        get() = dzSearch.sc_name
    override val minPriceDiff: Double
        get() = Double.NaN
    override val spreadTableCode: String?
        get() = null
    override val basicDataType: String?
        get() = null
    /**
     * The flag is 16384 only when is_delisting equals exactly 1. Any other value gives 0.
     */
    override val symbolFlag: Int
        get() = if (dzSearch.is_delisting == 1) 16384 else 0
}
