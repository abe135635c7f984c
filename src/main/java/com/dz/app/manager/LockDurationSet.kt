package com.dz.app.manager

/**
 * 15m 客户选项：15分钟
 * 30m 客户选项：30分钟
 * 60m 客户选项：1小时
 */

enum class LockDurationSet(val type: String) {
    MIN_15("15m"),
    MIN_30("30m"),
    MIN_60("60m")
}
