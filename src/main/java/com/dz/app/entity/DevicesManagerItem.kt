/*
 * Serializable device entry whose fields default to empty strings and zero time.
 */
package com.dz.app.entity

import java.io.Serializable

data class DevicesManagerItem(
    val name: String = "",// 设备名称
    val brand: String = "",// 设备品牌
    var time: Long = 0L, // 登录时间
) : Serializable
