/*
 * Two theme choices, each carrying its lowercase type string.
 */
package com.dz.app.manager

enum class ThemeSet(val type: String) {
    //浅色
    LIGHT("light"),

    //深色
    DARK("dark")
}
