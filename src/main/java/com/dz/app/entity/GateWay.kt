package com.dz.app.entity

/**
 * A gateway region entry; every field defaults to empty or zero when missing.
 */
data class GateWay(
    val code: String = "",//区域标识
    val linkCount: Int = 0,//使用次数
    val regionType: Int = 0,//区域类型
    val remark: String = "",//区域描述
    val updateTime: String = "",//更新时间
    val url: String = "",//接口地址
)
