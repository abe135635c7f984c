/*
 * Name and id pair for a selectable list item; the numeric id comes from parsing id with
 * NumberUtils.
 */
package com.velvono.quote.entity

import com.velvono.util.NumberUtils

class Item(
    override val name: String = "",
    override val id: String = "",
    override var isSelected: Boolean = false
) : ViewItem {
    /**
     * The id is parsed again on every read rather than cached.
     */
    override val intId: Int
        get() = NumberUtils.toInt(id)

    override fun toString(): String {
        return "[$name, $id, $isSelected]"
    }
}
