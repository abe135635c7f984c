/*
 * Holds the wake-up decision; both fields default to null when omitted.
 */
package com.dz.app.entity

data class WakeupItem(
    val need:Boolean? = null, //是否需要唤醒
    val skipType:String? = null //跳转交易或者app
)
