/*
 * Two Chinese script choices, each carrying its string in type.
 */
package com.dz.app.manager

enum class LanguageSet(val type: String) {
    SIMPLIFIED("simplified"),
    TRADITIONAL("traditional")
}
