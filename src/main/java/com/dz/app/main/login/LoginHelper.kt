/*
 * Holds at most one pending post-login action: a URL to open, a page tag for a callback, and a
 * flag that demands trade login. hasLoginEvent either redirects to the uniform login page and
 * returns true, or uses up one pending action and returns false. A guest gets the
 * visitor-to-service entry, and a user who is not trade-logged-in gets the trade entry. The tag
 * reaches the callback only if setCallback was called first.
 */
package com.dz.app.main.login

import android.content.Context
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.AppManager
import com.dz.app.manager.LaunchTradeFrom
import com.dz.app.manager.LoginEnterWay
import com.dz.app.manager.TradeManager
import com.dz.common.AccountUtil
import com.velvono.common.Callback
import com.velvono.util.LogUtils

class LoginHelper {

    constructor(pageTag: String = "", url: String = "", isTradeLoginRequire: Boolean = false) {
        this.pageTag = pageTag
        this.url = url
        this.isTradeLoginRequire = isTradeLoginRequire
    }

    var url = ""
    var pageTag = ""
    var isTradeLoginRequire = false

    private var tagCallback: Callback? = null

    /**
     * Also drops the callback, so setCallback is needed again before a tag can be delivered.
     */
    fun clearEvent() {
        url = ""
        pageTag = ""
        isTradeLoginRequire = false
        tagCallback = null
    }

    /**
     * Returns true only when a login page was opened; the trade flag is not cleared, so later
     * calls redirect again until the user logs in.
     */
    fun hasLoginEvent(context: Context): Boolean {
        var ret = true
        if (isTradeLoginRequire && AccountUtil.isGuest(context)) {
            LogUtils.DEBUG.e("base_login","hasLoginEvent=>>toUniformLoginPage(VISITOR_TO_SERVICE)")
             AppManager.toUniformLoginPage(
                 context,
                 LoginEnterWay.VISITOR_TO_SERVICE.type,
                 LaunchTradeFrom.STOCK_ORDER.name
             )
        }  else if (isTradeLoginRequire && !TradeManager.isTradeLogin()) {
            LogUtils.DEBUG.e("base_login","hasLoginEvent=>>toUniformLoginPage(TRADE)")
            AppManager.toUniformLoginPage(context, LoginEnterWay.TRADE.type, LaunchTradeFrom.STOCK_ORDER.name)
        } else {

            // Picks the first true branch, so only one action runs per call; with url "a" and
            // pageTag "b", the web page opens and url clears, but "b" waits for the next call.
            when (true) {
                url.isNotEmpty() -> {
                    WebActivity.startActivity(context, url, "")
                    url = ""
                }
                (pageTag != "") -> {
                    LogUtils.DEBUG.e("base_login","hasLoginEvent=>>pageTag=$pageTag")
                    // With no callback set, the tag is still cleared here and never delivered.
                    tagCallback?.nextStep(0, pageTag)
                    pageTag = ""
                }
                else -> { LogUtils.DEBUG.e("base_login","<<==noLoginEvent!!!==>>")}
            }
            ret = false
        }
        return ret
    }

    fun setCallback(callback: Callback) {
        tagCallback = callback
    }
}
