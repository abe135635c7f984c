package com.dz.app.entity

/**
 * 发送方式
 */
data class FAWayItem(
    var isDefault: Boolean = false,// 默认
    var isSend: Boolean = false,// 是否支持发送
    val sendType: Int = 0,

    val sendWay: String = "", // 发送方式
    val remains: String = "",// 剩余
)
