/*
 * Holds email, mobile, remaining times as text and a send flag; Serializable.
 */
package com.dz.app.entity

import java.io.Serializable

data class TradeAuthInfo(
    val email: String = "",
    val mobile: String = "",
    val remainTimes: String = "",
    val sendFlag: Boolean = false
):Serializable
