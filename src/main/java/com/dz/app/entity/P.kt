/*
 * Holds nullable skill lists and single skills, plus weightType (default 0) and methodType
 * (default -1).
 */
package com.dz.app.entity

data class P(
        var mainSkills: ArrayList<String>?,
        var subSkills: ArrayList<String>?,
        var mainSkill: String?,
        var subSkill: String?,
        var weightType: Int = 0,
        var methodType: Int = -1
)
