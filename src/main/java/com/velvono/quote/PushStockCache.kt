/*
 * Tracks which stocks each named caller has subscribed, so PushManager can send only new stocks on
 * add and only held stocks on remove. Each name maps to an insertion-ordered set, and all public
 * methods are synchronized on the instance.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewSimpleStock

class PushStockCache {
    private val mAddStockMap = LinkedHashMap<String, MutableSet<ViewSimpleStock>>()

    /**
     * Returns only stocks not already in that name's set, in input order; with set {A} and input
     * [A, B, B] it returns [B] and leaves {A, B}.
     */
    private fun addPushStocksImpl(name: String, stocks: List<ViewSimpleStock>): List<ViewSimpleStock> {
        val pushStockList = ArrayList<ViewSimpleStock>(stocks.size)
        val cache = mAddStockMap[name] ?: LinkedHashSet()
        for (stock in stocks) {
            if (!cache.contains(stock)) {
                pushStockList.add(stock)
                cache.add(stock)
            }
        }
        mAddStockMap[name] = cache
        return pushStockList
    }

    @Synchronized
    fun addAllPushStocks(name: String, stocks: List<ViewSimpleStock>): List<ViewSimpleStock> {
        val pushStockList = ArrayList<ViewSimpleStock>()
        addPushStocksImpl(name, stocks)
        val cache = mAddStockMap[name] ?: LinkedHashSet()
        pushStockList.addAll(cache)
        return pushStockList
    }

    @Synchronized
    fun removeAllPushStocks(): List<ViewSimpleStock> {
        val allStockList = ArrayList<ViewSimpleStock>()
        // Sets are kept per name, so a stock held under two names appears twice in the result.
        for (key in mAddStockMap.keys) {
            val stockList = mAddStockMap[key] ?: continue
            for (stock in stockList) {
                allStockList.add(stock)
            }
        }
        mAddStockMap.clear()
        return allStockList
    }

    /**
     * An unknown name yields an empty list and adds no map entry; sets emptied here stay in the
     * map.
     */
    @Synchronized
    fun removePushStocks(name: String, stocks: List<ViewSimpleStock>): List<ViewSimpleStock> {
        val pushStockList = ArrayList<ViewSimpleStock>()
        val cache = mAddStockMap[name] ?: LinkedHashSet()
        for (stock in stocks) {
            if (cache.contains(stock)) {
                pushStockList.add(ViewSimpleStock.create(stock.marketId, stock.code))
                cache.remove(stock)
            }
        }
        return pushStockList
    }

    @Synchronized
    fun addPushStocks(name: String, stocks: List<ViewSimpleStock>): List<ViewSimpleStock> {
        return addPushStocksImpl(name, stocks)
    }

}
