/*
 * Pairs a key string with a name; both default to empty.
 */
package com.dz.app.entity

data class SupplierItem(
    val key: String = "",
    val name: String = ""
)
