/*
 * Enumerates third-party platforms, each paired with a channel string.
 */
package com.dz.app.entity

enum class ThirdParty(val channel: String) {

    WX("WX"),
    /**
     * Here the channel string differs from the constant's name.
     */
    FACEBOOK("FACE_BOOK")
}
