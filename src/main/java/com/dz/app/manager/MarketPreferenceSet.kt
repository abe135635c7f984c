package com.dz.app.manager

/**
 *  偏好市场
 * NONE：未设置
 * HK：香港市场
 * US：美国市场
 * SH：沪深市场
 */

enum class MarketPreferenceSet(val type: String) {
    /**
     * NONE has an empty type, meaning no preference set.
     */
    NONE(""),
    HK("HK"),
    US("US"),
    SH("SH")
}
