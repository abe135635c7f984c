/*
 * Gathers shared quote constants and thin subclasses of the dz quote library's snapshot,
 * params-wrapper and symbol-flag types.
 */
package com.velvono.quote

import dz.app.quote.DZJSONParamsWrapper
import dz.app.quote.bean.DZQuoteSnapshots
import dz.app.quote.bean.DZSymbolFlag

object Const {

    const val COORDINATION_ADDITION_RATE = 0.0005f
    /**
     * The integer division runs first: 2147483647 / 256 = 8388607, which then becomes 8388607.0.
     */
    const val MAX_PRICE = (Int.MAX_VALUE / 256).toDouble()
    const val DEFAULT_DOUBLE = -999999.99

    const val PORTRAIT = 0
    const val LANDSCAPE = 1

    /**
     * 默认实时报价
     */
    class QuoteSnapshots : DZQuoteSnapshots()

    /**
     * 用于填充JSON数据体中的params
     */
    open class JSONParamsWrapper : DZJSONParamsWrapper()

    /**
     * 升序
     */
    const val SORT_UP = "A" //Ascending

    /**
     * 降序
     */
    const val SORT_DOWN = "D" //Descending

    /**
     * 不排序
     */
    const val SORT_NONE = "N"

    class SymbolFlag : DZSymbolFlag()

    /**
     * 异常值
     */
    const val INVALID_VALUE = 1.40737488355327E14
}
