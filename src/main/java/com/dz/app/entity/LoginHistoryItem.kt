/*
 * Serializable record of one past login: device, channel, IP, system version and time fields.
 */
package com.dz.app.entity

import java.io.Serializable

data class LoginHistoryItem(
    val id: Int = 0,
    val deviceVersion: String = "",
    val channelType: String = "",
    var loginTime: String = "",
    var loginIp: String? = "",
    var systemVersion: String = "",
    var date: String = "",
    var time: String = ""
) : Serializable
