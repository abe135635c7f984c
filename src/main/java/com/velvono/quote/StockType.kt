package com.velvono.quote

import com.velvono.quote.entity.ViewSimpleStock

/**
 * Fixed symbols the market pages ask for: the HK indices, the broker's own H and A shares
 * (first slot of the recommended lists), the Stock Connect lists (blocks) and the Connect
 * quota quotes of the fund-flow page.
 */
object StockType {
    @JvmField val HK_HSI: ViewSimpleStock = ViewSimpleStock.create(2005, "HSI")
    @JvmField val HK_HSCEI: ViewSimpleStock = ViewSimpleStock.create(2005, "HSCEI")
    @JvmField val HK_HSTECH: ViewSimpleStock = ViewSimpleStock.create(2005, "HSTECH")

    @JvmField val HK_ZXJT: ViewSimpleStock = ViewSimpleStock.create(2002, "06066")
    @JvmField val HS_ZXJT: ViewSimpleStock = ViewSimpleStock.create(1, "601066")

    /**
     * These list entries have an empty code and pass a third argument of 1, which the other
     * entries leave out.
     */
    @JvmField val HK_GGT_H_FOR_LIST: ViewSimpleStock = ViewSimpleStock.create(8300, "", 1)
    @JvmField val HK_GGT_S_FOR_LIST: ViewSimpleStock = ViewSimpleStock.create(8600, "", 1)
    @JvmField val HK_HGT_FOR_LIST: ViewSimpleStock = ViewSimpleStock.create(8400, "", 1)
    @JvmField val HK_SGT_FOR_LIST: ViewSimpleStock = ViewSimpleStock.create(8500, "", 1)

    /**
     * The quota quotes use a code under the same first argument as the indices above, not the
     * entries with an empty code.
     */
    @JvmField val HK_HKSH_STOCK: ViewSimpleStock = ViewSimpleStock.create(2005, "SHHK04")
    @JvmField val HK_HKSZ_STOCK: ViewSimpleStock = ViewSimpleStock.create(2005, "SZHK04")
    @JvmField val HS_SHHK_STOCK: ViewSimpleStock = ViewSimpleStock.create(0, "SHHK05")
    @JvmField val HS_SZHK_STOCK: ViewSimpleStock = ViewSimpleStock.create(1000, "SZHK05")
}
