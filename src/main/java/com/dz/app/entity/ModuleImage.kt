package com.dz.app.entity

/**
 * 组件成图图片
 * create_time	是	string	创建时间
image_url	是	string	图片
equipment  是 string 设备
magnification 是 int 倍数
sdm_id 是 int 电子显微镜ID
 */
data class ModuleImage(
        val id:Int = 0,
        val createTime: String = "",
        val imageUrl: String = "",
        val equipment: String = "",
        val magnification: Int = 0,
        val sdmId: Int = 0
)
