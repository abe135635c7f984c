package com.dz.app.main.web.bean

/**
 * JS调用权限数据
 */
data class JsPermission(
    var funCode: String,    // 权限码
    var code: Int = 0   // 权限码对应验证结果
)
