/*
 * Colours the first occurrence of a search key inside a symbol's name and code with the
 * search_result_checked theme colour. It then passes both texts to the callback, in the order name
 * then code. A text that does not contain the key is passed on unchanged as the plain String.
 */
package com.dz.app.main.search

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.dz.app.R
import com.velvono.util.UIUtils

class SearchSpan {
    companion object {
        fun span(context:Context, key: String, name: String, code: String, callback: (CharSequence, CharSequence) -> Unit) {
            var nameSpan: CharSequence = name
            var codeSpan: CharSequence = code
            var codeStart = code.indexOf(key)
            var nameStart = name.indexOf(key)
            var color = UIUtils.getColorByAttr(context, R.attr.search_result_checked)
            if (nameStart != -1) {
                SpannableStringBuilder(name).apply {
                    // For example, key "60" in code "600519" gives codeStart 0 and colours indexes
                    // 0 to 2; INCLUSIVE_EXCLUSIVE means later insertions at the start would join
                    // the span but ones at the end would not.
                    setSpan(ForegroundColorSpan(color), nameStart, nameStart + key.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    nameSpan = this
                }
            }
            if (codeStart != -1) {
                SpannableStringBuilder(code).apply {
                    setSpan(ForegroundColorSpan(color), codeStart, codeStart + key.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    codeSpan = this
                }
            }
            callback(nameSpan, codeSpan)
        }

    }

}
