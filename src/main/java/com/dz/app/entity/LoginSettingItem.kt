/*
 * Login setting mapped by Gson, with auto login on by default.
 */
package com.dz.app.entity

import com.google.gson.annotations.SerializedName

data class LoginSettingItem(
    /**
     * 自动登录
     */
    @SerializedName("autoLogin")
    var autoLogin: Boolean = true
)
