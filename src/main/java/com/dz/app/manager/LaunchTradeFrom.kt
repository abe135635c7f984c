package com.dz.app.manager

/**
 * 0:从导航进入交易中心
 * 1:从股票列表进入下单界面
 * 2:其他
 */
enum class LaunchTradeFrom {
    NAVIGATION,
    STOCK_ORDER,
    OTHER
}
