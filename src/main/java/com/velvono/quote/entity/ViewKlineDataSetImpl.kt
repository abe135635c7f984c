/*
 * Backs ViewKlineDataSet with a DZQuoteKline for code and market identity and with its own list
 * for candles, which setKlineDataList replaces wholesale.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteKline

internal class ViewKlineDataSetImpl(private val klineDataSet: DZQuoteKline) :
    ViewKlineDataSet {


    override var klineType: Int = 0

    override var weight: Int = 0



    private val klineList: MutableList<ViewKlineData> = mutableListOf()

    override fun setKlineDataList(list: List<ViewKlineData>) {

        klineList.clear()
        klineList.addAll(list)

    }

    override fun getKlineDataList(): List<ViewKlineData> {

        // Returns the live internal list, so a later setKlineDataList call changes what earlier
        // callers hold.
        return klineList

    }

    override val code: String
        get() = klineDataSet.code

    /**
     * Integer division keeps the thousands part, so market id 2105 gives 2.
     */
    override val exchangeId: Int
        get() = klineDataSet.market_id / 1000

    override val marketId: Int
        get() = klineDataSet.market_id

    override val idType: Int
        get() = 0



}
