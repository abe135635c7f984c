/*
 * Declares the minimal market-plus-code identity of a stock, with a key built from both and
 * factories that return fixed anonymous instances.
 */
package com.velvono.quote.entity

import com.velvono.common.KeyMark
import com.velvono.util.UIUtils

interface ViewSimpleStock : KeyMark {

    val marketId: Int

    /**
     * Integer division: marketId 1001 gives 1, and -1 gives 0, since Kotlin truncates toward zero.
     */
    val exchangeId: Int
        get() = marketId / 1000

    val code: String

    val idType: Int

    override fun getKey(): String
        = UIUtils.getKey(marketId, code)

    companion object {
        fun create(market: Int, code: String): ViewSimpleStock {
            return create(market, code, 0)
        }

        fun create(marketValue: Int, codeValue: String, idTypeValue: Int): ViewSimpleStock {
            return object : ViewSimpleStock {
                override val marketId: Int
                    get() = marketValue
                override val code: String
                    get() = codeValue
                override val idType: Int
                    get() = idTypeValue
            }
        }
    }
}
