/*
 * Describes one held position as Gson reads it, with the JSON field tradeMarket stored as marketId
 * and defaults filling absent fields.
 */
package com.dz.app.entity

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

data class TradeHoldItem(
    val bigMarket: Int = 0,
    val costPrice: Double = 0.0,
    val currentQty: Double = 0.0,
    val enableQty: Double = 0.0,
    val floatingPL: Double = 0.0,
    val floatingPLPercent: String? = "",
    val holdRatio: String? = "",
    val lastPrice: Double = 0.0,
    @SerializedName("tradeMarket") val marketId: String = "",
    val marketValue: Double = 0.0,
    val mf: String = "",
    val preClosePrice: Double = 0.0,
    val smallMarket: Int = 0,
    val stockCode: String = "",
    val stockName: String = "",
    val totalPL: Double = 0.0,
    val totalPLPercent: String? = "",
) {
    /**
     * Joins code and small market with a pipe, e.g. stockCode "A1", smallMarket 3 gives "A1|3".
     */
    val keys: String
        get() = String.format("%s|%s", stockCode, smallMarket)

    fun isSameAs(item: TradeHoldItem): Boolean {
        // Two items with empty codes never match, and market fields are not compared.
        return !TextUtils.isEmpty(this.stockCode) && item.stockCode == stockCode && item.stockName == stockName
    }
}
