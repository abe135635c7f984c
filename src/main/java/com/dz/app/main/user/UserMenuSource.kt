/*
 * Supplies a user menu whose entries come from the user_business_menu_keys resource array, read
 * once at construction through the application returned by BUtils. A key's index in that list is
 * its menu position. Icons, titles, start drawables and URLs are looked up per key through UiMap
 * extension functions in the same order. A second resource array marks which keys need a trade
 * login before opening.
 */
package com.dz.app.main.user

import com.dz.app.R
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.UiMap
import com.dz.common.BUtils
import com.dz.common.appendParams
import com.velvono.widget.MenuSource

class UserMenuSource : MenuSource(){
    private val menuConfigIds: MutableList<String> = ArrayList()//菜单配置ID
    private val loginRequiredMenus: MutableList<String> = ArrayList()//需要进行交易登录的

    init {
        val application = BUtils.getApp()
        val menuConfigArray = application.resources.getStringArray(R.array.user_business_menu_keys)
        val loginRequiredArray = application.resources.getStringArray(R.array.trade_login_require_menu)
        //添加此模块工作需要的配置ID
        menuConfigIds.addAll(menuConfigArray.toList())
        loginRequiredMenus.addAll(loginRequiredArray.toList())
    }

    /**
     * Tags and positions are fixed values and do not follow the configured keys.
     */
    override fun getTags(): Array<String> = arrayOf("user_menu_1", "user_menu_2", "user_menu_3")
    override fun getPositions(): IntArray = intArrayOf(0, 1, 2, 3)

    /**
     * Returns the internal list itself, not a copy.
     */
    fun getMenuKeys():List<String> = menuConfigIds

    override fun getIconAttrs(): IntArray {
        val list = ArrayList<Int>()
        for (key in menuConfigIds) {
            val attrId = with(UiMap) { key.key2IconAttrId() }
            list.add(attrId)
        }
        return list.toIntArray()
    }

    override fun getIconSelectedAttrs(): IntArray {
        // Selected and unselected icons use the same attributes.
        return getIconAttrs()
    }

    override fun getTitles(): IntArray {
        val list = ArrayList<Int>()
        for (key in menuConfigIds) {
            list.add(with(UiMap) { key.key2NameResId() })
        }
        return list.toIntArray()
    }

    fun getDrawableStartAttrs(): IntArray {
        val list = ArrayList<Int>()
        for (key in menuConfigIds) {
            list.add(with(UiMap) { key.key2DrawableStartId() })
        }
        return list.toIntArray()
    }

    fun getUrlByMenuKey(key: String):String{
        return with(UiMap) { key.key2Url() }
    }

    /**
     * 在交易登录后的跳转路径，绑卡、上传证件、风险测评页面需要追加参数
     * @param menuKey 对应的key
     * @return 实际跳转URL
     */
    fun getUrlAfterTradeLogin(menuKey: String): String {
        // Only a URL exactly equal to one of the three h5Object page URLs passes through
        // appendParams; every other URL is returned as mapped.
        val url = with(UiMap) { menuKey.key2Url() }
        if (url == GlobalConfig.h5Object.getUrlBy("/#/AddCard") ||
            url == GlobalConfig.h5Object.getUrlBy("/#/UploadCard") ||
            url == GlobalConfig.h5Object.getUrlBy("/#/RiskAssessmentUI")) {
            return url.appendParams("")
        }
        return url
    }

    fun isTradeLoginRequired(position: Int): Boolean {
        // Example: with keys [a, b] and login-required [b], position 1 gives true and position 2
        // gives false because it lies past the end.
        if (loginRequiredMenus.isEmpty() || position >= menuConfigIds.size) {
            return false
        }
        val key = menuConfigIds[position]
        return loginRequiredMenus.contains(key)
    }

}
