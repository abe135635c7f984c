/*
 * Repeats the four mutable fields of NewShares and adds read-only image fields, a nullable
 * NewShares list and an integer type.
 */
package com.dz.app.entity

data class NewStockItem(
        var name: String = "",
        var code: String = "",
        var market: Int = 0,
        var fee: String = "",
        val images: List<String>? = arrayListOf(),
        val image: String = "",
        val shares: List<NewShares>? = arrayListOf(),
        val type: Int = 0
)
