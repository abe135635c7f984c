/*
 * Pairs a string resource id with a page name that getH5Url turns into a URL; an empty name gives
 * an empty URL.
 */
package com.dz.app.entity

import androidx.annotation.StringRes
import com.dz.app.manager.GlobalConfig

data class ProtocolItem(
    @StringRes
    val nameResId: Int = 0,
    private val h5PageName: String = ""
) {
    fun getH5Url(): String {
        if (h5PageName == "") {
            return ""
        }
        // Absolute http or https addresses come back unchanged; any other name is resolved through
        // GlobalConfig.h5Object.
        if (h5PageName.startsWith("https://") || h5PageName.startsWith("http://")) {
            return h5PageName
        }
        return GlobalConfig.h5Object.getUrlBy(h5PageName)
    }
}
