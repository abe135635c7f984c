/*
 * Holds a date string and three integer lists, each starting as an empty mutable list.
 */
package com.dz.app.entity

data class ReadBannerItem (
    var date: String = "",
    var dayList: MutableList<Int> = mutableListOf(),
    var launchList: MutableList<Int> = mutableListOf(),
    var neverList: MutableList<Int> = mutableListOf()
)
