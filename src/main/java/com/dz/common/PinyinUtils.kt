package com.dz.common

import android.icu.text.Transliterator
import java.util.Locale

/**
 * Pinyin of Chinese names, used to sort and group them by first letter. Conversion goes through
 * ICU's "Han-Latin" transliterator; where it is missing the name is used as it is.
 */
object PinyinUtils {

    /**
     * Built once, on first use. If getInstance throws because the transform is unavailable, the
     * value is null and names pass through unconverted.
     */
    private val transliterator: Transliterator? by lazy {
        try {
            Transliterator.getInstance("Han-Latin; Latin-ASCII")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Pinyin of the whole name in lower case, syllables joined without spaces, e.g. "香港" -> "xianggang".
     * Characters that are not Chinese stay as they are (lower-cased).
     */
    @JvmStatic
    fun getPingYin(name: String?): String {
        if (name.isNullOrEmpty()) return ""
        val latin = transliterator?.transliterate(name) ?: name
        // Han-Latin puts a space between syllables, which is dropped here. Latin-ASCII has already
        // stripped the tone marks, so "香港" ends as "xianggang".
        return latin.replace(" ", "").lowercase(Locale.ROOT)
    }

    /**
     * Upper-case first letter of the name's pinyin, e.g. "香港" -> "X"; "#" when it does not start
     * with a letter.
     */
    @JvmStatic
    fun getAlpha(name: String?): String {
        val first = getPingYin(name).firstOrNull() ?: return "#"
        // Digits, symbols and any non-ASCII letter left by the no-transliterator fallback all
        // group under "#".
        return if (first in 'a'..'z') first.uppercaseChar().toString() else "#"
    }
}
