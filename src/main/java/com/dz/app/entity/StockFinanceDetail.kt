package com.dz.app.entity

/**
 * 个股融资信息
 */
data class StockFinanceDetail(
    val eligibleCollateral: String = "", // Y：可融资
)
