package com.dz.app.entity

/**
 * 各类消息的未读数
 */
data class UnreadMsgItem(
    val type: Int = 0,
    val typeName: String = "",
    val unreadNum: Int = 0,
)
