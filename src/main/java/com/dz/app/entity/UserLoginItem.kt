/*
 * Mutable, serializable login record; sameAs decides whether two records stand for the same login.
 */
package com.dz.app.entity

import java.io.Serializable

data class UserLoginItem(
    var account: String = "",
    var phone: String = "",
    var pwd: String = "",
    var code: String = "",
    var areaCode: String = "",
    var mode: Int = 0,
    var isDeletable: Boolean = true  // 可删除
): Serializable {
    // mode 为 0 时按手机号和区号比较，为 1 或 2 时按账号比较
    fun sameAs(item: UserLoginItem): Boolean {
        // The branch is picked by this item's mode alone, so each branch must also check that both
        // modes are equal.
        return when (mode) {
            0 -> {
                mode == item.mode && phone == item.phone && areaCode == item.areaCode
            }

            1, 2 -> {
                mode == item.mode && account == item.account
            }

            else -> {
                // Unknown modes never match, not even an item compared with itself.
                false
            }
        }
    }
}
