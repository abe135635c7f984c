/*
 * Holds app-wide keys and three protocol lists built from string-array resources. initConfig must
 * run before the read-only list getters are used, and each call clears and rebuilds every list, so
 * repeated calls don't duplicate items.
 */
package com.dz.app.manager

import android.content.Context
import com.dz.app.R
import com.dz.app.entity.ProtocolItem

/**
 * @Description: App配置数据
 */


object AppConfig {

    //一键登录密钥
    var oneKeySecret =
        "YOUR_ONE_KEY_SECRET"
    var wxAppId: String = "YOUR_WX_APP_ID"
    var pushAppId: String = "YOUR_PUSH_APP_ID"
    var pushSecretId: String = "YOUR_PUSH_SECRET_ID"

    // 配置的协议列表
    private val privacyList = ArrayList<ProtocolItem>() //隐私协议
    private val loginList = ArrayList<ProtocolItem>()   //登录协议
    private val aboutList = ArrayList<ProtocolItem>()   //关于协议

    // 协议列表 - 隐私协议列表
    val privacyProtocolList: List<ProtocolItem> get() = privacyList

    // 协议列表 - 登录协议列表
    val loginProtocolList: List<ProtocolItem> get() = loginList

    // 协议列表 - 关于协议列表
    val aboutProtocolList: List<ProtocolItem> get() = aboutList

    /**
     * 加载App配置信息
     */
    fun initConfig(context: Context) {
        // 拼接隐私协议
        privacyList.clear()
        // Each resource key becomes a ProtocolItem in array order, and keys that map to null are
        // skipped, so a list can be shorter than its array or empty.
        context.resources.getStringArray(R.array.privacy_protocol_keys)
            .forEach {
                // with(UiMap) brings key2ProtocolItem, an extension declared inside UiMap, into
                // scope for the key string.
                with(UiMap) { it.key2ProtocolItem() }?.let { item -> privacyList.add(item) }
            }

        // 拼接登录协议
        loginList.clear()
        context.resources.getStringArray(R.array.login_protocol_keys)
            .forEach {
                with(UiMap) { it.key2ProtocolItem() }?.let { item -> loginList.add(item) }
            }

        // 拼接关于协议
        aboutList.clear()
        context.resources.getStringArray(R.array.about_protocol_keys)
            .forEach {
                with(UiMap) { it.key2ProtocolItem() }?.let { item -> aboutList.add(item) }
            }
    }
}
