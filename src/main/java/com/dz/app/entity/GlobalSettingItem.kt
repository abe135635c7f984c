/*
 * Groups five settings sections into one object; each section is nullable and defaults to null.
 */
package com.dz.app.entity

data class GlobalSettingItem(
    var appSetting: GeneralSettingItem? = null,
    var loginSetting: LoginSettingItem? = null,
    var quoteSetting: QuoteSettingItem? = null,
    var msgSetting: MessageSettingItem? = null,
    var tradeSetting: TradeSettingItem? = null
)
