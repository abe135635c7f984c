package com.dz.app.entity

import java.io.Serializable

/**
 * 交易登录结果
 * loginStatus N：无需2FA，E/S：需要2FA
 * needChangePassword 1：提示修改密码，2：强制修改密码
 * bcanStatus Z：需签署港股通协议
 */
data class TradeLoginResItem(
    val code: String = "",
    val type: String = "",
    val loginStatus: String = "",
    val sessionId: String = "",   // 交易会话
    val trade2faCode: String = "",   // 交易二次验证码
    val tradingAccSeq: String = "",   // 交易账号
    val bcanStatus: String = "",   // 港股通开户状态
    val bcanMarket: String = "",
    val needChangePassword: Int = 0,
    var mobile: String = "",
    var areaCode: String = "",
    val sendFlag: Boolean = false,   // 验证码是否已发送
    val authInfo: TradeAuthInfo? = null,   // 2FA 发送渠道
    var updateCertificateHint: String = "",   // 证书状态 Y/Z：提示更新证书
) : Serializable
