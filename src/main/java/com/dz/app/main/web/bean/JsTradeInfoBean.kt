package com.dz.app.main.web.bean

/**
 * 交易信息JS数据模型
 */
data class JsTradeInfoBean(
    var token: String    // 交易登录token
)
