package com.dz.app.entity

/**
 * 生效中的委托 / 撤单结果：委托单号，以及请求的返回码和信息
 */
data class TradeEntrustActive(
    val orderNo: String? = "",   // 委托单号
    val code: Int = 0,
    val message: String? = "",
)
