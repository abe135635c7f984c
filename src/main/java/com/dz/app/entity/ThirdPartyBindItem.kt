/*
 * Describes one third-party binding; Serializable lets it pass through Java serialization.
 */
package com.dz.app.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ThirdPartyBindItem(
    val type: Int = 0,
    val nickname: String = "",
    val uniqueId: String = "",
    @SerializedName("channel")
    val channel: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("isBind")
    val isBind: Boolean = false,
    var status: Int=0,
): Serializable
