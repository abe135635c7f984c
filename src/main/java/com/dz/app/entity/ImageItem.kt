package com.dz.app.entity

/**
 * 图片数据类
 */
data class ImageItem(
    val adId: String = "",// id
    val addressUrl: String = "",// 点击图片跳转的链接。
    val createTime: String = "",
    val imageUrl: String = "",
    val sort: Int = 0
)
