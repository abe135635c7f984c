package com.dz.app.manager

/**
 * 登录账户的入口
 */
enum class LoginEnterWay(val type: Int) {
    LAUNCH(0),//从应用启动
    VISITOR_TO_TRADE(1),//游客进入交易
    VISITOR_TO_SERVICE(2),//游客进入客户服务
    TRADE(3),//交易
    LOGOUT(4),//登出账号
    OPEN_ACCOUNT(5),//开户
    /**
     * No comment in the list above; value 6.
     */
    SERVICE_UNAVAILABLE(6)
}
