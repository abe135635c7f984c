/*
 * Message notification switches mapped by Gson, for receiving, sound, vibration and optional push,
 * all on by default.
 */
package com.dz.app.entity

import com.google.gson.annotations.SerializedName

data class MessageSettingItem(
    @SerializedName("receiveMessage")
    var receiveMessage: Boolean = true,
    @SerializedName("voice")
    var voice: Boolean = true,
    @SerializedName("vibrate")
    var vibrate: Boolean = true,
    @SerializedName("optionalPush")
    var optionalPush: Boolean = true
)
