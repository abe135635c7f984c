package com.dz.app.entity

/**
 * 图表指标配置：主图、副图指标及复权与周期类型，横竖屏切换时传递
 */
data class SkillConfig(
    val mainSkills: ArrayList<String> = arrayListOf(), // 主图指标列表
    val subSkills: ArrayList<String> = arrayListOf(), // 副图指标列表
    val mainSkill: String? = "", // 当前主图指标
    val subSkill: String? = "", // 当前副图指标
    val weightType: Int = 0, // 复权
    val methodType: Int = 0, // 周期类型
)
