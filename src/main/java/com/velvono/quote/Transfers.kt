/*
 * Maps Fields.Language values to and from locale tags and picks a display name by language with
 * fallbacks. It also truncates long names and merges a batch of pushed quotations into one entry
 * per key.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewQuotation

object Transfers {
    private const val MAX_NAME_LENGTH: Int = 128
    /**
     * The first item seen for a key is marked with setCopyPushState(true) and stored; later items
     * with that key are merged into it by copyPush. For example, [A1(k), B(j), A2(k)] yields {k:
     * A1 with A2 copied in, j: B}. The stored objects are mutated, not copied.
     */
    fun newCopyPush(list: List<ViewQuotation>): Map<String, ViewQuotation> {
        val m: MutableMap<String, ViewQuotation> = HashMap(list.size)
        var vq: ViewQuotation
        for (item in list) {
            vq = item
            val k = vq.key
            if (m.containsKey(k)) {
                val v = m[k]
                if (v != null) {
                    v.copyPush(vq)
                    vq = v
                } else vq.setCopyPushState(true)
                m[k] = vq
            } else {
                vq.setCopyPushState(true)
                m[k] = vq
            }
        }
        return m
    }

    fun transfer(language: Fields.Language): String {
        return when (language) {
            Fields.Language.CN -> "zh-CN"
            Fields.Language.TW -> "zh-TW"
            Fields.Language.US -> "en-US"
        }
    }

    /**
     * Name priority: CN uses name, enName, twName; TW uses twName, enName, name; US uses enName,
     * twName, name.
     */
    fun transferName(language: Fields.Language, name: String?, twName: String?, enName: String?): String {
        return when (language) {
            Fields.Language.CN -> transferNameImpl(name, enName, twName)
            Fields.Language.TW -> transferNameImpl(twName, enName, name)
            Fields.Language.US -> transferNameImpl(enName, twName, name)
        }
    }

    fun transfer(language: String): Fields.Language {
        when (language) {
            "zh-CN" -> return Fields.Language.CN
            "zh-TW" -> return Fields.Language.TW
            "en-US" -> return Fields.Language.US
        }
        // Any tag other than the three handled above falls back to CN.
        return Fields.Language.CN
    }

    private fun transferNameImpl(name1: String?, name2: String?, name3: String?): String {
        // Returns the first non-null, non-empty argument, or "--". For example, TW with twName ""
        // and enName "Apple" gives "Apple".
        var target = name1
        if (target.isNullOrEmpty()) {
            target = if (!name2.isNullOrEmpty()) name2
            else if (!name3.isNullOrEmpty()) name3
            else "--"
        }
        return target
    }

    /**
     * 校验名称的长度
     *
     * @param name 名称
     */
    fun checkNameLength(name: String): String {
        // Keeps the first 128 UTF-16 chars; names of 128 chars or fewer are returned unchanged.
        return if (name.length > MAX_NAME_LENGTH) name.substring(0, MAX_NAME_LENGTH) else name
    }

    fun transferName(language: String, name: String?, twName: String?, enName: String?): String {
        // Unknown tags map to CN, so they get the CN name priority.
        val lang = transfer(language)
        return when (lang) {
            Fields.Language.CN -> transferNameImpl(name, enName, twName)
            Fields.Language.TW -> transferNameImpl(twName, enName, name)
            Fields.Language.US -> transferNameImpl(enName, twName, name)
        }
    }
}
