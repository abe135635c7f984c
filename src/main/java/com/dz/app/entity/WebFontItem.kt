/*
 * Pairs a web page path with a text size that stays mutable, default 2.
 */
package com.dz.app.entity

data class WebFontItem(
    val page: String = "",//网页所在的path
    var textSize: Int = 2//文字大小
){
}
