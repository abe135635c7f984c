package com.dz.app.main.web.bean

/**
 * 服务器信息
 */
data class JsServerInfoBean(
    val commonServer: String = "",  // 通用服务器
    val singleStockServer: String = "", // 个股服务器
    val websocketServer: String = "",   // websocket服务器
    val infoNodeServer: String = "",
)
