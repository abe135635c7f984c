/*
 * Region entry with a name and a code; convert fills alpha and pinyin from the name.
 */
package com.dz.app.entity

import com.dz.common.PinyinUtils

data class RegionItem(
    val id: Int = 0,
    var name: String = "",
    val code: String = "",
    var alpha: String = "",
    var pinyin: String = "",
) {
    // 服务器区号列表的一项：[名称, 区号]
    constructor(nameValue: String, codeValue: String) : this(name = nameValue, code = codeValue)

    /**
     * Call after name is set or changed, because alpha and pinyin are derived from it and are not
     * updated on their own.
     */
    fun convert() {
        this.alpha=PinyinUtils.getAlpha(this.name)
        this.pinyin=PinyinUtils.getPingYin(this.name)

    }
}
