/*
 * Holds trade login state in memory: token, session, 2FA code, account sequence and the login
 * response. It also keeps a queue of dialog keys to show after login. saveTradeToken sets or
 * clears the session fields together. setTradeLoginInfo stores the response, handleTradeLogin
 * turns it into the prompt queue, and nextPromptType drains that queue one key at a time.
 * checkTimeForIdle records activity and broadcasts an idle-lock action once the configured
 * duration passes, and onUnlockDone restarts the timer. Only the account name is persisted to
 * preferences.
 */
package com.dz.app.manager

import android.content.Context
import android.text.TextUtils
import com.dz.app.MainActivity
import com.dz.app.entity.TradeLoginResItem
import com.dz.app.entity.TradeSettingItem
import com.dz.app.main.login.BaseLoginActivity
import com.dz.app.main.web.activity.WebActivity
import com.dz.common.AccountUtil
import com.dz.common.AppUtil
import com.dz.common.BUtils
import com.dz.common.readPwd
import com.dz.common.saveInAes
import com.velvono.util.LogUtils
import com.velvono.util.PreferencesUtils

/**
 * 交易管理
 */
object TradeManager {
    const val SP_NAME_TRADE = "sp_trade"  //交易登录信息
    const val KEY_TRADE_ACCOUNT = "trade_account"

    /**
     * 0 means no activity has been recorded, and in that state the idle lock never triggers.
     */
    private var lastVisitTradeTime: Long = 0  //交易页面最后交互时间

    private var tradeLoginRes: TradeLoginResItem? = null   //交易登录结果

    private var currentTradeAccount = ""   //当前交易账户

    private var tradeToken = ""   //交易Token

    var tradingAccSeq = ""   //当前交易账号

    var bcanStatus = ""   //港股通开户状态

    var tradeSession = ""   //交易会话

    var trade2faCode = ""   //交易二次验证码

    var signFundInRisk = ""   //资金风险提示签署状态

    val tradeSetting = TradeSettingItem()  //交易设置，含锁定时长

    private val loginPromptList = arrayListOf<String>()   //交易登录后待弹出的提示

    /**
     * Reading this property mutates the queue: each read removes and returns the head, and returns
     * "" once the queue is empty.
     */
    val nextPromptType: String   //返回下一个提示类型
        get() = if (loginPromptList.isNotEmpty()) {
            loginPromptList.removeAt(0)
        } else {
            ""
        }

    val tradePwd: String
        get() {
            return getTradeAccount().readPwd()
        }

    //交易是否空闲触发自动锁定
    private val isIdleAutoLockTrigger: Boolean
        get() {
            if (isTradeLogin() && lastVisitTradeTime != 0L) {
                tradeSetting?.let {
                    // For example, "5m" becomes 5, which locks after more than 300000 ms of
                    // inactivity. A null duration or "0m" disables the lock.
                    val minute = it.idleAutoLockDuration?.replace("m", "")?.toInt() ?: 0
                    LogUtils.DEBUG.e("TradeManager", "isIdleAutoLockTrigger=锁定时间=${minute}m")
                    return minute != 0 && System.currentTimeMillis() - lastVisitTradeTime > minute * 60 * 1000
                }
            }
            return false
        }

    /**
     * Passing an empty token also clears the session, 2FA code, account sequence, BCAN status and
     * login result.
     */
    fun cancelTradeLogin() {
        tradeLoginRes = null
        loginPromptList.clear()
        saveTradeToken("")
    }

    //取消登录后清除唤起页面
    fun cancelWakeup() {
        LogUtils.DEBUG.e("jumpToWakeup", "取消了登录，不跳了=>>>>" + AppManager.getWakeupToPage())
        AppManager.setWakeupToPage("")
    }

    /**
     * When leaving the trade page, the timestamp is always refreshed and no lock check runs. When
     * the lock triggers, the timestamp is not refreshed, so every later call keeps broadcasting
     * until onUnlockDone.
     */
    fun checkTimeForIdle(isLeavingTradePage: Boolean = false) {
        LogUtils.DEBUG.e("TradeManager", "==checkTradeTimeForIdle==")
        if (!isLeavingTradePage && isIdleAutoLockTrigger) {//交易是否锁定
            LogUtils.DEBUG.e("TradeManager", "checkTimeForIdle=交易已锁定，提示用户解锁")
            AppUtil.sendLocalBroadcast(BUtils.getApp(), "action.TRADE_IDLE_LOCK")
        } else {
            lastVisitTradeTime = System.currentTimeMillis()
            LogUtils.DEBUG.e("TradeManager", "lastVisitTradeTime=$lastVisitTradeTime")
        }
    }

    //检查唤起的页面
    fun checkWakeupPage(context: Context) {
        val wakeupToPage = AppManager.getWakeupToPage()
        if (TextUtils.isEmpty(wakeupToPage)) {
            return
        }
        LogUtils.DEBUG.e("jumpToWakeup", "context=" + context + ", wakeupPage=" + wakeupToPage)

        //判断页面：  首页未启动，不准唤起！
        if (!AppManager.isActive() && context !is MainActivity) {
            LogUtils.DEBUG.e("jumpToWakeup", "首页还未启动，啥也不干")
            return
        }
        // Checks run in this order: already on a login page, then guest mode, then
        // trade-login-required, then open the page. Only the last branch clears the pending page,
        // so it remains for retry after a login.
        val loginPage = context is BaseLoginActivity  //判断是否已在登录页
        var isTouristMode = AccountUtil.isGuest(context)  //是否是游客模式
        val isLoginRequire = isTradeLoginRequired(wakeupToPage ?: "")
        if (loginPage) {
            LogUtils.DEBUG.e("jumpToWakeup", "已在登录页，啥也不干")
        } else if (isTouristMode) {
            LogUtils.DEBUG.e("jumpToWakeup", "=去登录中台=")
            AppManager.toUniformLoginPage(context, LoginEnterWay.VISITOR_TO_SERVICE.type)
        } else if (isLoginRequire) {
            LogUtils.DEBUG.e("jumpToWakeup", "=去登录交易=")
            AppManager.toUniformLoginPage(context, LoginEnterWay.TRADE.type)
        } else {  //跳转页面
            LogUtils.DEBUG.e("jumpToWakeup", "=跳转页面=$wakeupToPage")
            // Codes with no mapping become "", so no activity starts but the pending page is still
            // cleared.
            val url = wakeupToPage?.toWebUrl()
            if (!TextUtils.isEmpty(url)) {
                WebActivity.startActivity(context, url ?: "", "")
            }
            AppManager.setWakeupToPage("")
        }
    }

    //是否是交易登录，返回true需要登录
    fun isTradeLoginRequired(page: String): Boolean {
        // Only CurrencyExchange needs a trade login, and only while logged out; every other code
        // returns false.
        return when (page) {
            WakeUpDestination.CurrencyExchange.code -> {
                !isTradeLogin()
            }
            else -> false
        }
    }

    //wakeup的url转换为具体的跳转地址
    fun String.toWebUrl(): String {
        return when (this) {
            //换汇
            WakeUpDestination.CurrencyExchange.code -> {
                GlobalConfig.h5Object.getUrlBy("/currency-change.html")
            }
            else -> ""
        }
    }

    fun clearTradeToken() {
        tradeToken = ""
        trade2faCode = ""
        tradeSession = ""
    }

    fun getTradeAccount(): String {
        // Loads the account from preferences lazily. An empty value counts as not loaded, so each
        // call re-reads preferences until an account is saved.
        if (currentTradeAccount == "") {
            currentTradeAccount =
                PreferencesUtils.getString(BUtils.getApp(), SP_NAME_TRADE, KEY_TRADE_ACCOUNT) ?: ""
        }
        return currentTradeAccount
    }

    //获取交易密码SharePreference名称
    fun getTradeAccountSpName(tradeAccount: String = ""): String {
        // For example, account "A1" gives "sp_trade_A1". An empty argument falls back to the
        // current account.
        return "${SP_NAME_TRADE}_" + if (tradeAccount == "") {
            getTradeAccount()
        } else {
            tradeAccount
        }
    }

    //处理TradeLogin，需要提示修改密码、证书更新、协议签署等弹框
    fun handleTradeLogin() {
        // Clearing first keeps repeated calls from duplicating keys. A null login response leaves
        // the queue empty.
        loginPromptList.clear()  //先清空

        tradeLoginRes?.let { res ->
            if (res.needChangePassword == 2) {  //强制修改密码
                loginPromptList.add("dialog_change_trade_pwd")
                // A forced password change returns early, so it becomes the only queued prompt.
                return
            }

            if (res.needChangePassword == 1) {   //提示修改密码
                loginPromptList.add("dialog_remind_change_pwd")
            }

            if (res.updateCertificateHint != "") {    //提示更新证书
                loginPromptList.add("dialog_remind_update_cert")
            }

            if (res.bcanStatus == "Z") {   //港股通申报状态
                loginPromptList.add("dialog_bcan_sign_agreement")
            }

            // Reads signFundInRisk as it stands at call time, so that field must be set before
            // this method runs.
            if (signFundInRisk == "N") {   //资金流入风险
                loginPromptList.add("dialog_fund_in_risk")
            }
        }
    }

    //是否有交易密码
    fun hasTradePwd(tradeAccount: String): Boolean {
        return tradeAccount != "" && !TextUtils.isEmpty(tradeAccount.readPwd())
    }

    fun hasLoginPrompt(): Boolean {
        return loginPromptList.isNotEmpty()
    }

    //取消解锁
    fun onCancelUnlock() {
        saveTradeToken("")
        AppUtil.sendLocalBroadcast(BUtils.getApp(), "trade_login.cancel")
    }

    //解锁完成
    fun onUnlockDone() {
        lastVisitTradeTime = System.currentTimeMillis()
        LogUtils.DEBUG.e("TradeManager", "lastVisitTradeTime=$lastVisitTradeTime")
    }

    fun saveTradeAccount(account: String) {
        currentTradeAccount = account
        PreferencesUtils.putString(BUtils.getApp(), SP_NAME_TRADE, KEY_TRADE_ACCOUNT, account)
    }

    fun saveTradePwd(pwd: String) {
        // Nothing is saved until saveTradeAccount or getTradeAccount has set currentTradeAccount.
        if (!TextUtils.isEmpty(currentTradeAccount)) {
            pwd.saveInAes(currentTradeAccount)
        }
    }

    fun saveTradeToken(token: String, session: String = "", faCode: String = "",
                       accSeq: String = "", status: String = "") {
        tradeToken = token
        // An empty token wipes all session state. A non-empty token with an empty session or
        // faCode updates only the token and keeps the previous session fields.
        if (token == "") {
            tradeSession = ""
            trade2faCode = ""
            tradingAccSeq = ""
            bcanStatus = ""
            tradeLoginRes = null
        } else if (session != "" && faCode != "") {
            tradeSession = session
            trade2faCode = faCode
            tradingAccSeq = accSeq
            bcanStatus = status
        }
    }

    fun getTradeLoginResult(): TradeLoginResItem? {
        return tradeLoginRes
    }

    fun isTradeLogin(): Boolean {
        // Login state depends only on the token being non-empty; session and 2FA fields are not
        // checked.
        return !TextUtils.isEmpty(tradeToken)
    }

    fun getTradeToken(): String {
        return tradeToken
    }

    fun setTradeLoginInfo(response: TradeLoginResItem) {
        tradeLoginRes = response
    }
}
