package com.dz.app.entity

/**
 * 公告的展示方式，即 BannerItem.showType 的取值（与 popupType 相同）
 */
enum class ShowType(val type: Int) {
    // 报单区框：滚动文字条
    STATUS_BAR(0),

    // 其他系统弹框
    DIALOG(1)
}
