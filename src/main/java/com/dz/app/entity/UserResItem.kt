/*
 * Holds one user record read by Gson using the annotated key names, and gives a masked mobile
 * number for display.
 */
package com.dz.app.entity

import com.dz.common.inMask
import com.google.gson.annotations.SerializedName

data class UserResItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("areaCode")
    val areaCode: String = "",
    @SerializedName("cusNo")
    val cusNo: Int = 0,
    @SerializedName("nickname")
    val nickname: String = "",
    @SerializedName("mobile")
    val mobile: String = "",
    @SerializedName("avatar")
    val avatar: String? = "",
    @SerializedName("bindTrade")
    val bindTrade: Boolean? = false,
    @SerializedName("tradeAccounts")
    val tradeAccounts: List<String>? = ArrayList()
) {

    fun getMobileInMask(): String {
        // Any mobile containing an asterisk is returned unchanged instead of going through inMask;
        // an empty mobile still goes to inMask.
        return if (!mobile.contains("*")) {
            mobile.inMask()
        } else {
            mobile
        }
    }
}
