package com.dz.app.entity

/**
 * 成交记录
 */
data class TradeDealHistoryItem(
    val orderNo: String = "",   // 委托单号
    val stockCode: String = "",   // 股票代码
    val stockName: String = "",   // 股票名称
    val tradeMarket: String? = "",   // 交易类型
    val smallMarket: Int = -1,   // 小市场
    val bs: String = "",  // 买卖方向
    val qty: Int = 0,   // 成交数量
    val price: Double = 0.0,   // 成交价格
    val dealTime: String = "",   // 成交时间
)
