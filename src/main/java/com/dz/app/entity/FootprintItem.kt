/*
 * Holds one entry: a time label, a title, image and link addresses, and time-visibility and
 * checked flags.
 */
package com.dz.app.entity

data class FootprintItem(
    var id: Int = 0,
    var time: String = "",    //时间标签
    var title: String = "",   //标题
    var imgUrl: String = "",  //图片地址
    var url: String = "",     //跳转地址
    var isTimeShow: Boolean = true,
    var isCheck: Boolean = false,
)
