package com.dz.app.manager

/**
 * Each code is the string sent for that settings group, so it can differ from the constant name,
 * as with LOGIN and GENERAL.
 */
enum class Setting(val code: String) {
    //交易
    TRADE("TRADE"),

    //自动登录
    LOGIN("AUTO_LOGIN"),

    //行情
    QUOTATION("QUOTATION"),

    //通用
    GENERAL("APP"),

    //消息
    MESSAGE("MESSAGE_NOTIFY")

}
