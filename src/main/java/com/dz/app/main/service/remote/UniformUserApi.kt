package com.dz.app.main.service.remote

/**
 * Path prefixes end with "/" so an endpoint path can be appended to them directly.
 */
const val USER_CENTER = "uc/"
const val PLATFORM = "platform/"
const val GATEWAY = "gateway/"
const val PUSH = "push/"
const val SELF = "self/"
const val QUOTATION = "quotation/"

const val API_QUOTE_PERMISSION = "user/product/permissions"

const val API_CHECK_TOKEN = "auth/checkToken"

const val ENC_TOKEN_EXPIRED: Int = 100211//token过期
const val TRADE_LOGIN_EXPIRED: Int = 30231
const val TRADE_OFF_LINE = 76
const val KICK_OFF_LINE: Int = 990151
