/*
 * Wraps an ETF category item that has a code plus simplified and traditional names. Each property
 * reads the bean on access and turns a null field into an empty string, so no value is ever null.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZETFTypes

/**
 * ETF项
 */
interface ViewETFItem {

    companion object {

        fun create(item: DZETFTypes.DZETFItem): ViewETFItem {
            return object : ViewETFItem {
                override val code: String
                    get() = item.code ?: ""
                override val name: String
                    get() = item.name_si ?: ""
                override val nameTw: String
                    get() = item.name_tr ?: ""
            }
        }
    }

    /**
     * ETF商品代号
     */
    val code: String

    /**
     * ETF商品名简体
     */
    val name: String

    /**
     * ETF商品名繁体
     */
    val nameTw: String
}
