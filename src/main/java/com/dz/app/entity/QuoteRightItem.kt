/*
 * Gateway and product lists plus a tips string; the lists are nullable but default to empty.
 */
package com.dz.app.entity

data class QuoteRightItem(
    var gateways: MutableList<GateWay>? = mutableListOf(),
    var products: MutableList<Products>? = mutableListOf(),
    val tips: String = "",
)
