/*
 * Bus event that redeclares type, what and obj as mutable overrides; SAVE_GROUP_DATA is 1.
 */
package com.dz.common.event

import com.velvono.common.AbsBusEvent

class OptionalEvent(
    override var type: Int = 0,
    override var what: Int = 0,
    override var obj: Any?
) : AbsBusEvent(type, what, obj) {

    companion object {
        const val SAVE_GROUP_DATA = 1
    }
}
