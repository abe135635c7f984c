package com.dz.app.entity

import com.google.gson.annotations.SerializedName

/**
 * 登录时返回的普通 Resource
 */
data class LoginResItem(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("type")
    val type: String = "",

    var reserveNo: Int = -1
)
