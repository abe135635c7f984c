/*
 * Mutable trade settings with defaults. copy(item) is a one-argument overload beside the generated
 * data-class copy: it overwrites all four fields in place rather than building a new object, so
 * every holder of this instance sees the new values.
 */
package com.dz.app.entity

import com.dz.app.manager.LockDurationSet
import com.dz.app.manager.MarketPreferenceSet

/**
 * 交易设置（Setting.TRADE）
 */
data class TradeSettingItem(
    var idleAutoLockDuration: String? = LockDurationSet.MIN_15.type, // 闲置自动锁定时长，如 "15m"
    var orderToConfirmByPwd: Boolean = false, // 下单时是否需要密码确认
    var orderToConfirmByDialog: Boolean = true, // 是否弹出下单确认框
    var searchMarketPreference: String = MarketPreferenceSet.NONE.type, // 交易搜索框行情类别
) {
    /**
     * 复制另一份设置的全部字段到本对象；null 不做改变
     */
    fun copy(item: TradeSettingItem?) {
        item ?: return
        idleAutoLockDuration = item.idleAutoLockDuration
        orderToConfirmByPwd = item.orderToConfirmByPwd
        orderToConfirmByDialog = item.orderToConfirmByDialog
        searchMarketPreference = item.searchMarketPreference
    }
}
