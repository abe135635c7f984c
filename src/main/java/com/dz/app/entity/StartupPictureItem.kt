package com.dz.app.entity

/**
 * 开屏图片配置
 * status 1：启用
 * residenceTime 停留时长（秒），由各图片平分
 * switchMode 0：不可手动滑动，其他：可滑动
 */
data class StartupPictureItem(
    val status: Int = 0,
    val residenceTime: Int = 0,
    val switchMode: Int = 0,
    val modules: List<StartupModule>? = arrayListOf(),
)

/**
 * 开屏组件：点击跳转的链接及各设备、倍数的图片
 */
data class StartupModule(
    val addressLink: String = "",
    val images: List<ModuleImage>? = arrayListOf(),
)
