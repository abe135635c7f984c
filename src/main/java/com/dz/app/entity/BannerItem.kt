package com.dz.app.entity

import com.dz.common.appendThemeLanguage
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a payload missing a key keeps that default. images and
 * newStockList are nullable and can still end up null.
 */
data class BannerItem(
    var id: Int = 0,
    // 消息类型
    @SerializedName("type")
    var type: Int = 0,
    // 展示渠道 0：首页报单区上方 1：新股入口下方 2：我的订阅页顶部 3：新股订阅弹框 4：资讯/首页/消息弹窗
    @SerializedName("showType")
    var showType: List<Int> = arrayListOf(),
    // 弹窗类型 0：报单区框 1：其他系统弹框
    var popupType: Int = 0,
    // 弹窗触发频率 0：无限制 1：单次 2：每天一次 3：每周一次
    @SerializedName("triggerFrequency")
    var popupFrequency: Int = 0,
    @SerializedName("title")
    var title: String = "",
    var content: String = "",
    var picUrl: String = "",
    @SerializedName("addressUrl")
    var url: String = "",
    var startTime: String = "",
    var endTime: String = "",
    // 消息状态 0：未发布 1：已发布
    var status: Int = 0,
    // 终端类型 0：所有用户 1：投资者 2：参与人
    var terminal: Int = 0,
    var updateTime: String = "",
    // 通知含有的自定义字段
    var obj: Any? = null,
    var images: MutableList<ImageItem>? = mutableListOf(),
    // isPublish 为心跳类型且有新股订阅提示的时候会带该字段
    var newStockList: MutableList<NewStockItem>? = mutableListOf(),
) {
    // 链接中既无 theme 也无 language 时添加主题和语言
    val newUrlLink: String
        get() {
            // This is a plain substring test anywhere in the link. Either word alone, even inside
            // another word, skips appending both.
            val url = if (url.contains("theme") || url.contains("language")) {
                url
            } else {
                // An empty url also reaches here, because it contains neither word.
                url.appendThemeLanguage()
            }
            return url
        }
}
