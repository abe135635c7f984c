/*
 * Mutable holder of name, code, market number and fee, with empty or zero defaults.
 */
package com.dz.app.entity

data class NewShares(
        var name: String = "",
        var code: String = "",
        var market: Int = 0,
        var fee: String = ""
)
