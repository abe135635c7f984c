/*
 * Two colour settings, each carrying its string value in type.
 */
package com.dz.app.manager

enum class UpDownSet(val type: String) {
    RED("red"),
    GREEN("green")
}
