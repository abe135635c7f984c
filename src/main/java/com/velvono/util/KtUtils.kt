/*
 * Helpers that reduce a URL to its host part and resize a TextView's compound drawables,
 * reapplying them so the new bounds take effect.
 */
package com.velvono.util

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.TextView

fun String.getDomainName(): String {
    var domain = replace("https://", "").replace("http://", "")
        .replace("wss://", "").replace("ws://", "")
    if (!TextUtils.isEmpty(domain)) {
        if (domain.contains("/")) {
            domain = domain.substring(0, domain.indexOf("/"))
        }
    }
    return domain
}

fun TextView.resetDrawableSize(height: Int, width: Int) {
    val drawables = compoundDrawables
    val drawablesRelative = compoundDrawablesRelative
    var drawable: Drawable?
    var direction = 0
    for (i in drawables.indices) {
        drawable = drawables[i]
        if (drawable != null) {
            //四个参数：左上右下，组件左上右下为起点的坐标
            drawable.setBounds(0, 0, width, height)
        }
        if (drawable != null && direction == 0) {
            direction = 1
        }
    }
    for (i in drawablesRelative.indices) {
        drawable = drawablesRelative[i]
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height)
        }
        if (drawable != null && direction == 0) {
            direction = 2
        }
    }
    // Every non-null drawable in both sets already has its new bounds; the absolute set is
    // reapplied if it had any drawable, otherwise the relative set.
    when (direction) {
        1 -> {
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        }
        2 -> {
            setCompoundDrawablesRelative(
                drawablesRelative[0], drawablesRelative[1],
                drawablesRelative[2], drawablesRelative[3]
            )
        }
        else -> {
        }
    }
}

fun TextView.resetDrawableTopSize(height: Int, width: Int) {
    // Requires a top drawable; the call below clears the left, right and bottom drawables.
    val top = compoundDrawables[1]
    top.setBounds(0, 0, width, height)
    setCompoundDrawables(null, top, null, null)
}
