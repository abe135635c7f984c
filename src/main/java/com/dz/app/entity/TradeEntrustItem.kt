package com.dz.app.entity

/**
 * 委托
 */
data class TradeEntrustItem(
    val averagePrice: Double = 0.0,   // 均价
    val bs: String = "",  // 买卖方向
    val feeAmt: Double = 0.0,   // 手续费
    val filledQty: Int = 0,  // 已成交数量
    val isCancel: String = "",   // 是否可撤
    val isActive: String = "",   // 是否生效中
    val orderNo: String = "",   // 委托单号
    val orderPrice: Double = 0.0,   // 委托价格
    val orderTime: String = "",   // 委托时间
    val orderType: String = "",   // 委托类型
    val orderTypeDescription: String = "",   // 委托类型描述
    val qty: Int = 0,   // 委托数量
    val status: Int = 0,   // 状态
    val statusDescription: String = "",   // 状态描述
    val stockCode: String = "",   // 股票代码
    val stockName: String = "",   // 股票名称
    val smallMarket: Int = -1,   // 小市场
    val bigMarket: Int = -1,   //  大市场
    val tradeMarket: String? = "",   // 交易类型
)
