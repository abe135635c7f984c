/*
 * Holds the language, theme and font-size settings, with defaults from LanguageSet and ThemeSet;
 * Gson reads and writes them under fixed JSON keys.
 */
package com.dz.app.entity

import com.dz.app.manager.LanguageSet
import com.dz.app.manager.ThemeSet
import com.google.gson.annotations.SerializedName

data class GeneralSettingItem(
    @SerializedName("language")
    var language: String = LanguageSet.SIMPLIFIED.type,
    @SerializedName("theme")
    var theme: String = ThemeSet.LIGHT.type,
    @SerializedName("font")
    var font: Int = 2// 字号设置
) {
    override fun equals(other: Any?): Boolean {
        if (other is GeneralSettingItem) {
            return language == other.language && theme == other.theme && font == other.font
        }
        // Any other type falls back to Any's identity check, which returns false.
        return super.equals(other)
    }
}
