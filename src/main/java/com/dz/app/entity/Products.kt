/*
 * Product record holding a code, a market type and start/end enable strings, defaulting to empty
 * or zero.
 */
package com.dz.app.entity

data class Products(
    val enableEnd: String="",
    val enableStart: String="",
    val marketType: Int=0,
    val code: String=""
)
