/*
 * Carries a group id with market and stock codes for a stock entry.
 */
package com.dz.app.main.optional.entity

import com.velvono.common.KeyMark
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

data class AddOptionalParam(
    var groupId: Int = 0,
    var marketCode: String = "",
    var stockCode: String = ""
): KeyMark {
    override fun getKey(): String {
        // Builds the KeyMark key from the market code read as an integer plus the stock code.
        return UIUtils.getKey(NumberUtils.toInt(marketCode), stockCode)
    }

    override fun toString(): String {
        return "[$groupId, $marketCode, $stockCode]"
    }
}
