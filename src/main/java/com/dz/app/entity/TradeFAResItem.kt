package com.dz.app.entity

/**
 * 用户双因子
 */
data class TradeFAResItem(
    val email: String = "",
    val mobile: String = "",
    val remainTimes: Int = 0,
)
