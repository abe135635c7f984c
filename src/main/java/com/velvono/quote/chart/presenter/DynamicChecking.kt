/*
 * Contract for checks on market ids, selected chart tab ids and K-line types.
 */
package com.velvono.quote.chart.presenter

interface DynamicChecking {
    fun isHSMarket(marketId: Int): Boolean

    fun isMatchTrendAndCheckedId(checkedId: Int): Boolean
    fun isMatchFiveDaysTrendAndCheckedId(checkedId: Int): Boolean
    fun isMatchKlineTypeAndCheckedId(checkedId: Int, klineType: Int): Boolean
}
