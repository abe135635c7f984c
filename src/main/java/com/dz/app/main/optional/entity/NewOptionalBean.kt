/*
 * Describes one stock entry in a group, with names, order and status fields. Its identity comes
 * from a KeyMark key, which also drives equality and hashing.
 */
package com.dz.app.main.optional.entity

import com.velvono.common.KeyMark
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

data class NewOptionalBean(
    var id: Int = 0,
    var marketCode: String? = "",
    var stockCode: String? = "",
    var orderNo: Int = 0,
    var groupId: Int = 0,
    var status: Int = 0,
    var name: String? = "",
    var twName: String? = "",
    var expireStatus: Int = 0
) : KeyMark {
    override fun getKey(): String {
        return UIUtils.getKey(NumberUtils.toInt(marketCode), stockCode)
    }

    // Two beans are equal when they refer to the same market and stock
    override fun equals(other: Any?): Boolean {
        return if (other is NewOptionalBean) {
            getKey() == other.getKey()
        } else {
            // Arguments of any other type fall back to the reference check inherited from Any.
            super.equals(other)
        }
    }

    /**
     * Hashes the same key that equals compares, so beans that are equal also hash alike in sets
     * and maps.
     */
    override fun hashCode(): Int {
        return getKey().hashCode()
    }
}
