package com.dz.app.entity

/**
 * Banner 的类型
 */
enum class BannerType(val type: Int) {
    // 文字 展示渠道 0：首页报单区上方
    TEXT(0),

    // 图 展示渠道 1：新股入口下方 4：资讯/首页/消息弹窗
    IMAGE(1),

    // 新股订阅提示 的 Banner 展示渠道 2：我的订阅页顶部
    SUBSCRIPTION_HINT(2)
}
