/*
 * Stores the user's current quote-permission record and answers which quote level applies to the
 * US, HK and A-share markets. Each product code is prefixed by its market type and compared
 * against the fixed codes in the companion. Replacing a stored record posts MessageEvent(33) on
 * the default EventBus when the products changed. Until a record is set, no code is found: US
 * delay, HK delay and A level1 then read true when no market is given, and every other check reads
 * false.
 */
package com.dz.app.manager

import android.content.Context
import com.dz.app.R
import com.dz.app.entity.Products
import com.dz.app.entity.QuoteRightItem
import com.dz.app.entity.SupplierItem
import com.dz.app.main.market.util.Stocks
import com.velvono.app.MessageEvent
import com.velvono.util.UIUtils
import org.greenrobot.eventbus.EventBus

class Level {
    /**
     * Stays null until the first setQuoteRightItem call; every level query reads its products.
     */
    private var quoteRightItem: QuoteRightItem? = null
    var supplier: SupplierItem? = null

    /**
     * The first call only stores the item, because there is no old record to compare. The
     * comparison must run before the assignment because isQuoteRightChanged reads the old record.
     * The new item is stored whether or not the event fired.
     */
    fun setQuoteRightItem(item: QuoteRightItem?) {
        if (quoteRightItem != null) {
            if (isQuoteRightChanged(item)) {
                EventBus.getDefault().post(MessageEvent(33))
            }

        }
        quoteRightItem = item
    }

    /**
     * Context is unused; this returns the record's tips, or "" when there is no record or no tips.
     */
    fun getQuoteLevelAndSupplier(context: Context): String {
        return quoteRightItem?.tips ?: ""
    }

    /**
     * Level2 is checked before level1, and no US code at all falls through to the delay text.
     */
    fun getUSALevelDesc(context: Context): String {
        return when {
            isUSALevel2() -> {
                UIUtils.getString(context, R.string.level_usa_level2)
            }
            isUSALevel1() -> {
                UIUtils.getString(context, R.string.level_usa_level1)
            }
            else -> UIUtils.getString(context, R.string.level_usa_delay)
        }
    }

    /**
     * An hk_level1 code matches neither branch, so it also shows the delay text.
     */
    fun getHKLevelDesc(context: Context): String {
        return when {
            isHKLevel2() -> UIUtils.getString(context, R.string.level_hk_level2)
            isHKBMP() -> UIUtils.getString(context, R.string.level_hk_bmp)
            else -> UIUtils.getString(context, R.string.level_hk_delay)
        }
    }

    /**
     * Any state other than level2, including no record, shows the level1 text.
     */
    fun getALevelDesc(context: Context): String {
        return if (isALevel2()) UIUtils.getString(context, R.string.level_a_level2)
        else UIUtils.getString(context, R.string.level_a_level1)
    }

    /**
     * 比较新老代码是否变化
     * @param newItem QuoteRightItem?
     * @return Boolean
     */
    fun isQuoteRightChanged(newItem: QuoteRightItem?): Boolean {
        // Returns true when there is no old record, or when the product counts differ (a null list
        // counts as different from a sized one).
        if (quoteRightItem != null) {
            val oldProductsSize = quoteRightItem?.products?.size
            val newProductsSize = newItem?.products?.size
            // With equal counts, new products are indexed by market type, and a later duplicate
            // type overwrites an earlier one. For example, old [1:"level2"] and new [1:"bmp"] give
            // true, while new [2:"level1"] gives false because market 1 has no new entry to
            // compare.
            if (oldProductsSize == newProductsSize) {
                //存储新数据
                val productsHashMap = mutableMapOf<String, Products>()
                newItem?.products?.forEach {
                    productsHashMap[it.marketType.toString()] = it
                }
                if (quoteRightItem?.products?.isNotEmpty() == true) {
                    quoteRightItem?.products?.forEach {
                        val newProduct = productsHashMap[it.marketType.toString()]
                        //如果原有数据与新数据所携带的代码不同则证明是需要更新的数据
                        if (newProduct != null && newProduct.code != it.code) {
                            return true
                        }
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * 1, 2 and 3 map to hk_, a_ and usa_; any other type gets no prefix, so it matches no
     * constant.
     */
    private fun marketTypeInPrefix(marketType: Int): String {
        return when (marketType) {
            1 -> "hk_"
            2 -> "a_"
            3 -> "usa_"
            else -> ""
        }
    }


    /**
     * Returns the first prefixed code, in product order, that the predicate accepts. For example,
     * type 1 with code "level2" gives "hk_level2". It returns "" when there is no record, no
     * products, or no match.
     */
    private fun findLevelCode(findWay: (String) -> Boolean): String {
        val products = quoteRightItem?.products
        if (products?.isNotEmpty() == true) {
            products.forEach {
                val code = "${marketTypeInPrefix(it.marketType)}${it.code}"
                if (findWay(code)) {
                    return code
                }
            }
        }
        return ""
    }

    private fun findUSALevelCode(): String {
        return findLevelCode {
            QUOTE_USA_LEVEL1 == it || QUOTE_USA_LEVEL2 == it || QUOTE_USA_DELAY == it
        }
    }

    /**
     * -1 means no market filter; any other id must pass Stocks.isUSMarket.
     */
    fun isUSALevel1(marketId: Int = -1): Boolean {
        return (marketId == -1 || Stocks.isUSMarket(marketId)) && QUOTE_USA_LEVEL1 == findUSALevelCode()
    }

    fun isUSALevel2(marketId: Int = -1): Boolean {
        return (marketId == -1 || Stocks.isUSMarket(marketId)) && QUOTE_USA_LEVEL2 == findUSALevelCode()
    }

    private fun findHKLevelCode(): String {
        return findLevelCode {
            QUOTE_HK_LEVEL1 == it ||
                    QUOTE_HK_LEVEL2 == it ||
                    QUOTE_HK_DELAY == it ||
                    QUOTE_HK_BMP == it
        }
    }

    @Deprecated("港股没有level1，只有level0/bmp/level2")
    fun isHKLevel1(marketId: Int = -1): Boolean {
        return (marketId == -1 || Stocks.isHKMarket(marketId)) && QUOTE_HK_LEVEL1 == findHKLevelCode()
    }

    fun isHKLevel2(marketId: Int = -1): Boolean {
        return (marketId == -1 || Stocks.isHKMarket(marketId)) && QUOTE_HK_LEVEL2 == findHKLevelCode()
    }

    /**
     * With no record, this is true because both delay checks default to true.
     */
    fun isDelayPermission(): Boolean {
        return isUSADelay() || isHKDelay() || isHKBMP()
    }

    fun isHKBMP(marketId: Int = -1): Boolean {
        return (marketId == -1 || Stocks.isHKMarket(marketId)) && QUOTE_HK_BMP == findHKLevelCode()
    }

    fun isUSADelay(marketId: Int = -1): Boolean {
        val levelCode = findUSALevelCode()
        // The empty-code default applies only when marketId is -1; with a specific market, an
        // empty code gives false.
        return if (marketId == -1 && levelCode == "") {
            true
        } else (marketId == -1 || Stocks.isUSMarket(marketId)) && QUOTE_USA_DELAY == findUSALevelCode()
    }

    fun isHKDelay(marketId: Int = -1): Boolean {
        val levelCode = findHKLevelCode()
        return if (marketId == -1 && levelCode == "") {
            true
        } else (marketId == -1 || Stocks.isHKMarket(marketId)) && QUOTE_HK_DELAY == levelCode
    }

    private fun findALevelCode(): String {
        return findLevelCode {
            QUOTE_A_LEVEL1 == it || QUOTE_A_LEVEL2 == it
        }
    }

    fun isALevel1(marketId: Int = -1): Boolean {
        val levelCode = findALevelCode()
        // Like the delay checks, no A code and no market id count as level1.
        return if (marketId == -1 && levelCode == "") {
            true
        } else (marketId == -1 || Stocks.isHSMarket(marketId)) && QUOTE_A_LEVEL1 == levelCode
    }

    fun isALevel2(marketId: Int = -1): Boolean {
        return (marketId == -1 || Stocks.isHSMarket(marketId)) && QUOTE_A_LEVEL2 == findALevelCode()
    }

    companion object {
        private const val QUOTE_USA_LEVEL1 = "usa_level1"
        private const val QUOTE_USA_LEVEL2 = "usa_level2"
        private const val QUOTE_USA_DELAY = "usa_level0"
        private const val QUOTE_HK_LEVEL1 = "hk_level1"
        private const val QUOTE_HK_LEVEL2 = "hk_level2"
        private const val QUOTE_HK_BMP = "hk_bmp"
        private const val QUOTE_HK_DELAY = "hk_level0"
        private const val QUOTE_A_LEVEL1 = "a_level1"
        private const val QUOTE_A_LEVEL2 = "a_level2"

        /**
         * Only the exact strings "L1" and "L2" get their own theme colours; anything else uses the
         * generic level background.
         */
        fun getLevelColor(context: Context, level: String): Int {
            return if (level == "L1") UIUtils.getColorByAttr(context, R.attr.market_stock_level1_bg)
            else if (level == "L2") UIUtils.getColorByAttr(context, R.attr.market_stock_level2_bg)
            else UIUtils.getColorByAttr(context, R.attr.market_stock_level_bg)
        }
    }
}
