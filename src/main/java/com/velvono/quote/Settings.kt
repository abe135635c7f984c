/*
 * Holds app-wide mutable display settings: text scale, a row-flash flag and three quote colors.
 */
package com.velvono.quote

import android.graphics.Color

object Settings {
    var fontScale = 1.0f
    var needFlashRow = true

    var greenColor: Int = Color.parseColor("#029A01")
    var redColor: Int = Color.parseColor("#EF5A3C")
    var evenColor: Int = Color.parseColor("#919191")
}
