/*
 * Mutable holder for account, ID number, mobile and area code text, each empty by default.
 */
package com.dz.app.entity

data class InputProfile(
    var tradeAccount: String = "",//交易账号
    var userIdNo: String = "",//证件号码
    var userMobile: String = "",//手机
    var areaCode: String = ""
)
