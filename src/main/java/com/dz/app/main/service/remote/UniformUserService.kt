/*
 * Every request goes through small helpers: body turns key-value pairs into a JSON body, the
 * companion token is passed to each call that takes it, and trade calls add tradeHeaders and the
 * gateway URL that AppManager reports at that moment. Login answers go through keepToken, which
 * replaces the companion token when a new one is issued. Because the token lives in the companion,
 * every instance sends the newest one. downloadFile, querySubscribeStockStatics and
 * downloadStatement bypass call: the first returns null, the second a BodyResult with code -1, and
 * the third lets exceptions propagate.
 */
package com.dz.app.main.service.remote

import android.os.Build
import com.dz.app.base.APIConfig
import com.dz.app.entity.AppConfigItem
import com.dz.app.entity.BannerItem
import com.dz.app.entity.CheckPwdItem
import com.dz.app.entity.FundInSignStatusItem
import com.dz.app.entity.GateWay
import com.dz.app.entity.IpoStockItem
import com.dz.app.entity.LocateConfig
import com.dz.app.entity.LoginHistoryItem
import com.dz.app.entity.LoginResItem
import com.dz.app.entity.QuoteRightItem
import com.dz.app.entity.SettingItem
import com.dz.app.entity.StartupPictureItem
import com.dz.app.entity.StockFinanceDetail
import com.dz.app.entity.SubscribeStockItem
import com.dz.app.entity.ThirdPartyBindItem
import com.dz.app.entity.TradeDealHistoryItem
import com.dz.app.entity.TradeEntrustActive
import com.dz.app.entity.TradeEntrustItem
import com.dz.app.entity.TradeFAResItem
import com.dz.app.entity.TradeHoldItem
import com.dz.app.entity.TradeLoginResItem
import com.dz.app.entity.UnreadMsgItem
import com.dz.app.entity.UserCertificateItem
import com.dz.app.entity.UserResItem
import com.dz.app.entity.VersionItem
import com.dz.app.entity.WakeupItem
import com.dz.app.main.service.viewmodel.BodyResult
import com.dz.app.main.service.viewmodel.Result
import com.dz.app.manager.AppManager
import com.dz.app.manager.TradeManager
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.dz.common.ThemeUtil
import com.velvono.util.LogUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Wraps the Retrofit [UniformUserApi]: every call builds its JSON body from the arguments, adds the
 * token (and, for the trade gateway, the trade session headers) and returns the Result of the call.
 * A call that fails in transport returns a Result with code -1 and the error text instead of
 * throwing.
 */
class UniformUserService(val api: UniformUserApi) {

    /**
     * The token is shared by all instances. It starts from the saved login and changes only
     * through updateToken or keepToken.
     */
    companion object {
        // Restored from the saved login on first use, so auto login can check it.
        @get:JvmName("tokenValue")
        var token: String = runCatching { AccountUtil.getUniformToken(BUtils.getApp()) ?: "" }.getOrDefault("")
            /**
             * Private setter: outside code changes the token only through updateToken. If the
             * saved token is null or cannot be read, the token starts empty, which sendSmsCode and
             * checkSmsCode treat as logged out.
             */
            private set

        // Token from gateway/security/getToken for request encryption; empty until fetched.
        private var encToken: String = ""

        /**
         * The property getter is renamed to tokenValue so that this explicit getToken can keep the
         * JVM name getToken without a signature clash.
         */
        @JvmStatic
        fun getToken(): String = token

        @JvmStatic
        fun updateToken(newToken: String) {
            token = newToken
        }
    }

    /**
     * The charset in the media type makes okhttp encode the JSON string as UTF-8.
     */
    private val jsonType = "application/json; charset=utf-8".toMediaTypeOrNull()

    private fun body(vararg pairs: Pair<String, Any?>): RequestBody {
        val json = JSONObject()
        for ((key, value) in pairs) {
            // A null value is written as JSON null, because JSONObject.put with a plain null would
            // remove the key. For example, body("a" to null, "b" to 1) gives {"a":null,"b":1}.
            // JSONArray and JSONObject values are nested as they are.
            json.put(key, value ?: JSONObject.NULL)
        }
        return json.toString().toRequestBody(jsonType)
    }

    /**
     * Falls back to "zh-CN" if the language lookup throws.
     */
    private fun language(): String = runCatching { ThemeUtil.getLanguageForParams(BUtils.getApp()) }.getOrDefault("zh-CN")

    private suspend fun <T> call(block: suspend () -> Result<T>): Result<T> {
        return try {
            // Any exception from the request, network or parsing alike, becomes Result(-1,
            // message). An exception without a message reads "network error".
            block()
        } catch (e: Exception) {
            LogUtils.DEBUG.e("UniformUserService", "request failed: ${e.message}")
            Result(-1, e.message ?: "network error")
        }
    }

    /** The device as the login log records it, sent with the logins as NewOptionalModel sends it. */
    private val device = mapOf("deviceVersion" to Build.BRAND + " " + Build.MODEL, "systemVersion" to "Android " + Build.VERSION.RELEASE)

    /** Headers of the trade gateway: the function name, token, trade session and device. */
    private fun tradeHeaders(funcId: String): MutableMap<String, String> {
        // Built afresh for each call, so the token, trade session and account sequence are the
        // current values. The device map added last has no keys that overlap with these.
        val map = mutableMapOf(
            "funcId" to funcId,
            "token" to token,
            "sessionId" to TradeManager.tradeSession,
            "tradingAccSeq" to TradeManager.tradingAccSeq,
            "channelType" to "ANDROID",
            "Accept-Language" to language(),
        )
        // If the device id or version lookup throws, that header is left out and the request still
        // goes ahead.
        runCatching { map["deviceNo"] = AppManager.getDeviceId() }
        runCatching { map["appVersion"] = "App/" + APIConfig.getVersion() }
        map.putAll(device)
        return map
    }

    /**
     * Read on each call, so a gateway change in AppManager applies from the next request.
     */
    private fun tradeUrl(): String = AppManager.getTradeGateWay()

    /**
     * A login answer of type TOKEN carries the new token in code: it becomes the token of every
     * later call (callers then save it through UniformUserService.token).
     */
    private fun <T> Result<T>.keepToken(): Result<T> {
        // Only the two login answer types carry code and type. Any other data, null included,
        // returns the Result unchanged.
        val (code, type) = when (val item = data) {
            is LoginResItem -> item.code to item.type
            is TradeLoginResItem -> item.code to item.type
            else -> return this
        }
        // A successful answer with type "TOKEN" and code "abc" sets the token to "abc". A failed
        // answer, another type or an empty code keeps the old token.
        if (isSuccessful && type == "TOKEN" && code.isNotEmpty()) token = code
        return this
    }

    fun getTokenAsParam(): String = token

    fun isEncTokenEnable(): Boolean = encToken.isNotEmpty()

    // ---------------- login ----------------

    suspend fun loginByPwd(account: String, areaCode: String = "", type: String, pwd: String): Result<LoginResItem> =
        call { api.login(device, body("type" to type, "account" to account, "areaCode" to areaCode, "password" to pwd)) }.keepToken()

    suspend fun loginByMobileCode(mobile: String, areaCode: String, code: String): Result<LoginResItem> =
        call { api.loginMobileCode(device, body("mobile" to mobile, "areaCode" to areaCode, "code" to code)) }.keepToken()

    suspend fun loginByOneKey(accessCode: String): Result<LoginResItem> =
        call { api.loginByOneKey(device, body("accessCode" to accessCode)) }.keepToken()

    /** type 0 is WeChat, 1 is Facebook. */
    suspend fun loginByThirdParty(uId: String, type: Int): Result<LoginResItem> = call {
        val request = body("code" to uId, "type" to type)
        // Type 0 takes the first endpoint, and any other value, not only 1, takes the second.
        if (type == 0) api.loginByWechat(device, request) else api.loginByFacebook(device, request)
    }.keepToken()

    /**
     * The visitor login sends no device headers. If the device id lookup throws, deviceNo is sent
     * empty.
     */
    suspend fun loginByVisitor(): Result<LoginResItem> =
        call { api.loginByVisitor(body("deviceNo" to runCatching { AppManager.getDeviceId() }.getOrDefault(""))) }.keepToken()

    suspend fun bindMobileWithThirdParty(bindCode: String, smsCode: String, areaCode: String, mobile: String): Result<LoginResItem> =
        call { api.bindMobile(device, body("code" to bindCode, "smsCode" to smsCode, "areaCode" to areaCode, "mobile" to mobile)) }.keepToken()

    suspend fun setServiceAccountPwd(code: String, pwd: String): Result<LoginResItem> =
        call { api.setPwdFirstLogin(device, body("code" to code, "password" to pwd)) }.keepToken()

    suspend fun resetPwd(code: String, pwd: String): Result<LoginResItem> =
        call { api.resetPwd(device, body("code" to code, "password" to pwd)) }.keepToken()

    suspend fun sendSmsCode(areaCode: String = "", mobile: String = "", type: String): Result<String> = call {
        val request = body("areaCode" to areaCode, "mobile" to mobile, "type" to type)
        // With a token the request uses the overload that carries it, otherwise the one without,
        // so one method serves logged-in and logged-out users.
        if (token.isNotEmpty()) api.sendSmsCode(token, request) else api.sendSmsCode(request)
    }

    suspend fun checkSmsCode(areaCode: String, mobile: String, type: String, code: String): Result<String> = call {
        val request = body("areaCode" to areaCode, "mobile" to mobile, "type" to type, "code" to code)
        if (token.isNotEmpty()) api.checkSmsCode(token, request) else api.checkSmsCode(request)
    }

    /**
     * Sends the current token, with isAutoLogin in the body as autoLogin.
     */
    suspend fun checkToken(isAutoLogin: Boolean = false): Result<String> =
        call { api.checkToken(token, body("autoLogin" to isAutoLogin)) }

    suspend fun getEncryptToken(): Result<String> {
        val data = runCatching { AppManager.getDeviceId() }.getOrDefault("")
        // The device id is sent as a plain-text body, not as JSON. If the id lookup throws, the
        // body is empty.
        val res = call { api.getEncryptToken(encryptData = data.toRequestBody("text/plain".toMediaTypeOrNull())) }
        // A failed fetch or an empty answer keeps the previous encToken.
        if (res.isSuccessful && !res.data.isNullOrEmpty()) encToken = res.data
        return res
    }

    /**
     * The token is not cleared here.
     */
    suspend fun logout(): Result<String> = call { api.logout(token) }

    // ---------------- customer ----------------

    suspend fun getCustomerInfo(): Result<UserResItem> = call { api.getCustomerInfo(token) }

    /**
     * Sends the same request as getCustomerInfo under a second name.
     */
    suspend fun getUserInfo(): Result<UserResItem> = getCustomerInfo()

    /** Changes the login password, proved by the SMS code sent to the bound mobile (type MODIFY_PWD). */
    suspend fun updatePwd(smsCode: String, pwd: String): Result<Any> =
        call { api.updatePwd(token, body("code" to smsCode, "password" to pwd)) }

    suspend fun checkServicePwd(pwd: String): Result<CheckPwdItem> =
        call { api.checkServicePwd(token, body("password" to pwd)) }

    suspend fun updateAvatar(avatar: String): Result<String> =
        call { api.updateAvatar(token, body("avatar" to avatar)) }

    suspend fun updateNickname(nickname: String): Result<String> =
        call { api.updateNickname(token, body("nickname" to nickname)) }

    /** Checks the SMS code sent to the current mobile before it is changed. */
    suspend fun checkSecurityMobile(code: String): Result<String> =
        call { api.checkBeforeModifyMobile(token, body("code" to code)) }

    suspend fun modifySecurityMobile(smsCode: String, areaCode: String, newMobile: String): Result<String> =
        call { api.modifyMobile(token, body("code" to smsCode, "areaCode" to areaCode, "mobile" to newMobile)) }

    suspend fun checkBindingSecurityAccount(): Result<String> =
        call { api.checkBindingSecurityAccount(token, body()) }

    suspend fun unregisterAccount(pwd: String = ""): Result<String> =
        call { api.unregisterAccount(token, body("password" to pwd)) }

    suspend fun getLoginHistoryList(lastId: Int, pageSize: Int, accountType: Int): Result<List<LoginHistoryItem>> =
        call { api.getLoginLogList(token, body("lastId" to lastId, "pageSize" to pageSize, "accountType" to accountType)) }

    suspend fun getLoginDeviceList(): Result<String> = call { api.getLoginDeviceList(token) }

    // ---------------- settings ----------------

    suspend fun getCustomerAllSetting(): Result<List<SettingItem>> = call { api.getCustomerAllSetting(token, body()) }

    /**
     * Sends the same request as getCustomerAllSetting under a second name.
     */
    suspend fun getAllSetting(): Result<List<SettingItem>> = getCustomerAllSetting()

    suspend fun getCustomerSetting(code: String): Result<Any> = call { api.getCustomerSetting(token, body("code" to code)) }

    suspend fun updateCustomerSetting(code: String, item: JSONObject): Result<String> =
        call { api.updateCustomerSetting(token, body("code" to code, "item" to item)) }

    /**
     * The value is sent as its string form; for example, true becomes "true" and 15 becomes "15".
     */
    suspend fun updateCustomerItemSetting(code: String, key: String, value: Any): Result<String> =
        call { api.updateCustomerItemSetting(token, body("code" to code, "key" to key, "value" to "$value")) }

    // ---------------- third party ----------------

    suspend fun getThirdPartyBindList(): Result<List<ThirdPartyBindItem>> = call { api.getThirdPartyBindList(token) }

    suspend fun bindThirdParty(channel: String, authCode: String): Result<String> =
        call { api.bindThirdParty(token, body("channel" to channel, "code" to authCode)) }

    suspend fun unbindThirdParty(channel: String): Result<String> =
        call { api.unbindThirdParty(token, body("channel" to channel)) }

    // ---------------- platform ----------------

    suspend fun getIpLocate(url: String): Result<LocateConfig> = call { api.getIpLocate(url) }

    suspend fun getAppConfig(areaType: String? = null): Result<AppConfigItem> = call { api.getAppConfig(areaType) }

    suspend fun queryStartupPictures(): Result<StartupPictureItem> = call { api.queryStartupPicture() }

    suspend fun queryVersion(currentVersion: String): Result<VersionItem> =
        call { api.queryVersion(token, body("currentVersion" to currentVersion, "channelType" to "ANDROID")) }

    suspend fun getWakeupPage(page: String): Result<WakeupItem> = call { api.getWakeupPage(body("page" to page)) }

    suspend fun queryBanner(regionCode: String): Result<BannerItem> =
        call { api.queryBanner(token, body("regionCode" to regionCode)) }

    suspend fun queryNotice(): Result<List<BannerItem>> = call { api.queryNotice(token, body()) }

    suspend fun queryAreaCodeList(): Result<Map<String, List<Any>>> =
        call { api.queryDict(token, body("types" to JSONArray().put("areaCode"))) }

    /**
     * Unlike call, a failure here is logged and returns null, which the result must be checked
     * for.
     */
    suspend fun downloadFile(url: String): ResponseBody? = try {
        api.download(url)
    } catch (e: Exception) {
        LogUtils.DEBUG.e("UniformUserService", "download failed: ${e.message}")
        null
    }

    // ---------------- quotation, push ----------------

    suspend fun getQuoteServer(): Result<List<GateWay>> = call { api.getQuoteServer(token, body()) }

    suspend fun getQuotePermission(): Result<QuoteRightItem> = call { api.getQuotePermission(token, body()) }

    suspend fun queryUnreadMsgNum(): Result<List<UnreadMsgItem>> = call { api.queryUnreadMsgNum(token, body()) }

    suspend fun updateDeviceForPush(deviceId: String, uid: Int): Result<String> =
        call { api.updateDevice(token, body("deviceId" to deviceId, "uid" to uid, "channelType" to "ANDROID")) }

    suspend fun querySubscribeStockStatics(): BodyResult<SubscribeStockItem> = try {
        // market is fixed at 1. A failure gives BodyResult(-1, message, null) with no data.
        api.querySubscribeStockStatics(token, body = body("market" to 1))
    } catch (e: Exception) {
        BodyResult(-1, e.message ?: "network error", null)
    }

    // ---------------- trade gateway ----------------

    suspend fun tradeLogin(account: String, pwd: String): Result<TradeLoginResItem> =
        call { api.tradeLogin(tradeUrl(), tradeHeaders("tradeLogin"), body("account" to account, "password" to pwd)) }.keepToken()

    suspend fun get2FACode(sendType: String, trade2faCode: String): Result<TradeFAResItem> =
        call { api.get2FACode(tradeUrl(), tradeHeaders("get2FACode"), body("sendType" to sendType, "trade2faCode" to trade2faCode)) }

    /**
     * Trade login answers also pass through keepToken, so a TOKEN answer here replaces the shared
     * user token.
     */
    suspend fun check2FACode(code: String, trade2faCode: String): Result<TradeLoginResItem> =
        call { api.check2FACode(tradeUrl(), tradeHeaders("check2FACode"), body("code" to code, "trade2faCode" to trade2faCode)) }.keepToken()

    /**
     * Goes through keepToken as the other trade login answers do.
     */
    suspend fun bindMobileWithTrade(code: String, smsCode: String, areaCode: String, mobile: String): Result<TradeLoginResItem> =
        call {
            api.bindTradeToService(tradeUrl(), tradeHeaders("bindTradeToService"),
                body("code" to code, "smsCode" to smsCode, "areaCode" to areaCode, "mobile" to mobile))
        }.keepToken()

    /**
     * Turns each string into an element of a JSON array, in order; queryEntrustActive also uses it
     * for order numbers.
     */
    private fun markets(tradeMarkets: Array<out String>): JSONArray = JSONArray().apply { tradeMarkets.forEach { put(it) } }

    /**
     * The JvmName separates this array overload from the vararg one, since both compile to the
     * same JVM signature. Both overloads pass an empty accSeq.
     */
    @JvmName("queryHoldArray")
    suspend fun queryHold(stockCode: String?, tradeMarkets: Array<String>): Result<List<TradeHoldItem>> =
        queryHoldByAccSeq(stockCode, "", *tradeMarkets)

    suspend fun queryHold(stockCode: String?, vararg tradeMarkets: String): Result<List<TradeHoldItem>> =
        queryHoldByAccSeq(stockCode, "", *tradeMarkets)

    /**
     * A null stockCode is sent as an empty string. accSeq goes in the body, while the header still
     * carries TradeManager's tradingAccSeq.
     */
    suspend fun queryHoldByAccSeq(stockCode: String?, accSeq: String, vararg tradeMarkets: String): Result<List<TradeHoldItem>> =
        call {
            api.queryHold(tradeUrl(), tradeHeaders("queryHold"),
                body("stockCode" to (stockCode ?: ""), "tradingAccSeq" to accSeq, "tradeMarkets" to markets(tradeMarkets)))
        }

    suspend fun queryEntrust(stockCode: String?, tradeMarkets: Array<String>): Result<List<TradeEntrustItem>> =
        call {
            api.queryEntrust(tradeUrl(), tradeHeaders("queryEntrust"),
                body("stockCode" to (stockCode ?: ""), "tradeMarkets" to markets(tradeMarkets)))
        }

    /**
     * The order numbers are sent as a JSON array, even when there is only one.
     */
    suspend fun queryEntrustActive(orderNos: Array<String>): Result<TradeEntrustActive> =
        call { api.queryEntrustActive(tradeUrl(), tradeHeaders("queryEntrustActive"), body("orderNos" to markets(orderNos))) }

    suspend fun entrustWithdraw(orderNo: String, pwd: String, price: Double, qty: Int, withdrawType: Int): Result<TradeEntrustActive> =
        call {
            // price and qty go into the JSON as numbers; withdrawType is passed through unchanged.
            api.entrustWithdraw(tradeUrl(), tradeHeaders("entrustWithdraw"),
                body("orderNo" to orderNo, "password" to pwd, "price" to price, "qty" to qty, "withdrawType" to withdrawType))
        }

    suspend fun queryDealHistory(startDate: String, endDate: String, stockCode: String?, tradeMarkets: Array<String>): Result<List<TradeDealHistoryItem>> =
        call {
            // The dates are sent as the given strings, without parsing; a null stockCode becomes
            // empty.
            api.queryDealHistory(tradeUrl(), tradeHeaders("queryDealHistory"),
                body("startDate" to startDate, "endDate" to endDate, "stockCode" to (stockCode ?: ""), "tradeMarkets" to markets(tradeMarkets)))
        }

    suspend fun changeTradePwd(oldPwd: String, pwd: String): Result<Any> =
        call { api.changeTradePwd(tradeUrl(), tradeHeaders("changeTradePwd"), body("oldPassword" to oldPwd, "password" to pwd)) }

    suspend fun checkTradePwd(pwd: String): Result<String> =
        call { api.checkTradePwd(tradeUrl(), tradeHeaders("checkTradePwd"), body("password" to pwd)) }

    suspend fun checkTradeToken(): Result<String> =
        call { api.checkTradeToken(tradeUrl(), tradeHeaders("checkTradeToken"), body()) }

    suspend fun updateBcanSign(sign: String, bcanMarket: String, tradingAccSeq: String): Result<String> =
        call {
            api.updateBcanSign(tradeUrl(), tradeHeaders("updateBcanSign"),
                body("sign" to sign, "bcanMarket" to bcanMarket, "tradingAccSeq" to tradingAccSeq))
        }

    /**
     * The sign is always sent as "Y".
     */
    suspend fun updateFundInRisk(): Result<Any> =
        call { api.updateFundInRisk(tradeUrl(), tradeHeaders("updateFundInRisk"), body("sign" to "Y")) }

    suspend fun checkFundInSignStatus(): Result<FundInSignStatusItem> =
        call { api.checkFundInSignStatus(tradeUrl(), tradeHeaders("checkFundInSignStatus"), body()) }

    suspend fun checkUpdateCertificate(): Result<UserCertificateItem> =
        call { api.checkUpdateCertificate(tradeUrl(), tradeHeaders("checkUpdateCertificate"), body()) }

    suspend fun getIpoStockList(): Result<List<IpoStockItem>> =
        call { api.getNewIpoList(tradeUrl(), tradeHeaders("getNewIpoList"), body()) }

    suspend fun queryIpoSubscriptionNum(): Result<Int> =
        call { api.queryIpoSubscriptionNum(tradeUrl(), tradeHeaders("queryIpoSubscriptionNum"), body()) }

    suspend fun getStockFianceDetail(stockCode: String, tradeMarket: String): Result<StockFinanceDetail> =
        call {
            // Both values are sent as given, with the funcId header set to getStockFinanceDetail.
            api.getStockFinanceDetail(tradeUrl(), tradeHeaders("getStockFinanceDetail"),
                body("stockCode" to stockCode, "tradeMarket" to tradeMarket))
        }

    /** The statement file of the given date and type, streamed. */
    suspend fun downloadStatement(statementDate: String, statementType: String): ResponseBody =
        api.queryStatement(tradeUrl(), tradeHeaders("queryStatement"),
            mutableMapOf("statementDate" to statementDate, "statementType" to statementType))
}
