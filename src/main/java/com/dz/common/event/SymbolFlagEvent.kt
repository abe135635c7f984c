/*
 * Bus event carrying only a type and a what code, both mutable.
 */
package com.dz.common.event

import com.velvono.common.AbsBusEvent

class SymbolFlagEvent(
    override var type: Int,
    override var what: Int
) : AbsBusEvent(type, what) {
}
