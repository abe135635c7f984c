/*
 * Describes a selectable list entry with a name, string and integer ids, and builds one through
 * createItem with selection off by default.
 */
package com.velvono.quote.entity

interface ViewItem {

    val intId: Int

    val id: String

    val name: String

    var isSelected: Boolean

    companion object {
        fun createItem(name: String, id: String, isSelected: Boolean = false): ViewItem {

            return Item(name, id, isSelected)

        }
    }

}
