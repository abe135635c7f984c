/*
 * Runs the trade-login two-factor step: it builds the list of code delivery channels (email,
 * mobile) from the trade login result in TradeManager, picks a selected channel and may request a
 * code at once. submit2FACode checks the code, then runs a certificate-expiry check and, for some
 * launch sources, a fund-in risk sign check. It stores the response in TradeManager and either
 * reports the login directly or first requires queryQuoteServer to succeed. loginResCode from that
 * check is sent by submitBind and submitSetPwd, so those steps follow a successful submit2FACode.
 * Outcomes reach the screen only through the LiveData fields.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dz.app.entity.FAWayItem
import com.dz.app.entity.LoginResItem
import com.dz.app.entity.UserLoginItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.manager.LaunchTradeFrom
import com.dz.app.manager.TradeManager
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.dz.common.DzEvent
import com.dz.common.queryQuoteServer

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class Trade2FAFlowViewModel : ViewModel() {
    /**
     * Read once when the view model is created; every method works from this snapshot, and its
     * null checks fall back to empty strings or false.
     */
    private val tradeLoginInfo = TradeManager.getTradeLoginResult()
    val loginResult = MutableLiveData<DzEvent<LoginResItem>>()
    var loginInfo: UserLoginItem? = null
    private val tradeApiService = RetrofitBuilder.apiService
    private val apiService = RetrofitBuilder.apiService

    val sendWayList = MutableLiveData<List<FAWayItem>>()
    val sendWay = MutableLiveData<FAWayItem>()
    val submit2FACodeResult = MutableLiveData<Result<String>>()
    val get2FACodeResult = MutableLiveData<Result<String>>()
    val submitBindResult = MutableLiveData<Result<String>>()
    val getCodeResult = MutableLiveData<Result<String>>()
    val submitResetResult = MutableLiveData<Result<String>>()
    val isLoading = MutableLiveData<Boolean>()
    val userMobile = MutableLiveData<String>()
    var tradeAccount = ""
    /**
     * Empty until submit2FACode succeeds; it is replaced after a non-TOKEN bind and then sent by
     * submitSetPwd.
     */
    var loginResCode = ""
    var tradePwd = ""
    /**
     * Default value for submit2FACode's from argument, which decides whether the fund-in risk
     * check runs.
     */
    var launchFrom = ""

    fun get2FAInfo() {
        val newList = arrayListOf<FAWayItem>()

        // True only when a login result exists and its status is anything other than "N".
        val loginHasBind = tradeLoginInfo != null && tradeLoginInfo.loginStatus != "N"
        // Both flags come from sendFlag, so the two leading FAWayItem arguments are always equal;
        // default2FACode also decides whether a code is requested when no channel exists.
        val currentSignalType = tradeLoginInfo?.sendFlag ?: false
        val default2FACode = tradeLoginInfo?.sendFlag ?: false
        val loginStatus = tradeLoginInfo?.loginStatus ?: ""
        val trade2faCode = tradeLoginInfo?.trade2faCode ?: ""

        // Email is added before mobile, with sendType 1 for email and 0 for mobile, matching the
        // Int overload of get2FACode; an empty address adds no item.
        tradeLoginInfo?.authInfo?.let {
            if (it.email != "") {
                newList.add(FAWayItem(currentSignalType, default2FACode, 1, it.email, it.remainTimes))
            }

            if (it.mobile != "") {
                newList.add(FAWayItem(currentSignalType, default2FACode, 0, it.mobile, it.remainTimes))
            }
        }

        // The list is posted asynchronously while sendWay is set with value, so sendWay changes
        // first and this method must run on the main thread.
        sendWayList.postValue(newList)

        var isSetSendWay = false
        // The first item flagged as default is selected; the flag stops later default items from
        // replacing it.
        for (item in newList) {
            if (!isSetSendWay && item.isDefault) {
                sendWay.value = item
                isSetSendWay = true
            }
        }
        // With no channel, status "E" gives sendType 1 and anything else 0. If sendFlag is false,
        // a code is requested with the raw login status; otherwise success code 0 is posted
        // without a request.
        if (newList.isEmpty()) {
            val sendStatus = if (loginStatus == "E") {
                1
            } else {
                0
            }
            sendWay.value = FAWayItem(sendType = sendStatus)
            if (!default2FACode) {
                get2FACode(loginStatus, trade2faCode)
            } else {
                val result = Result<String>()
                result.code = 0
                get2FACodeResult.postValue(result)
            }
            return
        }

        // Example: two channels with neither default selects email (index 0) and sends nothing; a
        // default channel with loginHasBind true posts code 0 instead of sending.
        if (!isSetSendWay && newList.isNotEmpty()) {//默认没有选中第一个，则选中第一个，但也不发送验证码
            sendWay.value = newList[0]
        } else {//默认有选中第一个
            if (isSetSendWay && loginHasBind) {//已登录有绑定，不发送验证码
                val result = Result<String>()
                result.code = 0
                get2FACodeResult.postValue(result)
            }
        }
        // Here sendWay is newList[0] from the branch above, so a single non-default channel with a
        // bound login gets its code sent automatically.
        if (newList.size == 1 && !isSetSendWay && loginHasBind) {//只有一种选择且已登录有绑定时，自动发送验证码
            sendWay.value?.let {
                get2FACode(it.sendType, trade2faCode)
            }
        }
    }

    /*保存使用过的用户名和Trade2fa验证码、tradeSession、tradingAccSeq、bcanStatus*/
    fun saveLoginHistory() {
        // Mode 0 saves the phone, 1 the account, 2 the trade account; any other mode writes no
        // history.
        val context = BUtils.getApp()
        loginInfo?.let {
            val newList = ArrayList<UserLoginItem>()
            val mode = it.mode
            if (mode == 0 ||
                mode == 1 ||
                mode == 2
            ) {
                newList.add(it)
                when (mode) {
                    0 -> {
                        AccountUtil.saveAccount(context, it.phone)
                    }

                    1 -> {
                        AccountUtil.saveAccount(context, it.account)
                    }

                    2 -> {
                        TradeManager.saveTradeAccount(it.account)
                    }
                }
                // The current entry goes first and old entries matching it by sameAs are dropped,
                // so the saved list is newest-first without repeats.
                val oldList = AccountUtil.getLoginAccountList(context, mode)
                for (item in oldList) {
                    if (!item.sameAs(it)) {
                        newList.add(item)
                    }
                }
                AccountUtil.saveLoginAccountList(context, newList, mode)
            }
        }
        // Runs even when loginInfo is null, storing the session, 2FA code, account sequence and
        // BCAN status with the shared token.
        tradeLoginInfo?.let {
            TradeManager.saveTradeToken(
                UniformUserService.token,
                it.sessionId,
                it.trade2faCode,
                it.tradingAccSeq,
                it.bcanStatus
            )
            if (it.mobile != "") {
                AccountUtil.saveAccount(context, it.mobile)
            }
        }
    }

    /**
     * A null list or a position outside it leaves sendWay unchanged.
     */
    fun setSendWay(position: Int) {
        sendWayList.value?.let {
            for ((index, item) in it.withIndex()) {
                if (index == position) {
                    sendWay.value = item
                }
            }
        }
    }

    fun submit2FACode(code: String, from: String = launchFrom) {
        // Set with value, so this must be called on the main thread.
        isLoading.value = true
        viewModelScope.launch {
            // Cleared before the request, so a failed check or a launch source other than
            // navigation or stock order leaves no earlier sign state behind.
            TradeManager.signFundInRisk = ""
            val responseResult = tradeApiService.check2FACode(code, tradeLoginInfo?.trade2faCode ?: "")
            if (!responseResult.isSuccessful) {
                val result = Result<String>()
                result.code = responseResult.code
                result.message = responseResult.message
                submit2FACodeResult.postValue(result)
                isLoading.postValue(false)
                return@launch
            } else {
                loginResCode = responseResult.data!!.code

                // The deferred is awaited at once, so the checks run one after another; a failed
                // certificate check just leaves the hint unset.
                val checkCertificateDeferred = async {
                    RetrofitBuilder.apiService.checkUpdateCertificate()
                }

                val cResult = checkCertificateDeferred.await()
                if (cResult.isSuccessful) {
                    val expire = cResult.data?.expires
                    // Only "Y" or "Z" is copied onto the response, before it is stored below.
                    if (expire == "Y" || expire == "Z") {
                        responseResult.data!!.updateCertificateHint = expire
                    }
                }

                if (from == LaunchTradeFrom.NAVIGATION.name || from == LaunchTradeFrom.STOCK_ORDER.name) {
                    val checkFundInRiskDeferred = async {
                        RetrofitBuilder.apiService.checkFundInSignStatus()
                    }
                    val result = checkFundInRiskDeferred.await()
                    if (result.isSuccessful) {
                        TradeManager.signFundInRisk = result.data!!.signForeignManageRisk ?: ""
                    }
                }

                // The response must be stored before handleTradeLogin runs.
                TradeManager.setTradeLoginInfo(responseResult.data!!)

                TradeManager.handleTradeLogin()

                // In non-TOKEN mode the returned mobile and area code are written into
                // tradeLoginInfo, where submitBind and getSmsCode read them.
                if (responseResult.data!!.type != "TOKEN") {//不是Token模式
                    tradeLoginInfo?.apply {
                        mobile = responseResult.data!!.mobile
                        areaCode = responseResult.data!!.areaCode
                    }
                    userMobile.postValue(responseResult.data!!.mobile)
                    loginResult.postValue(DzEvent(LoginResItem(responseResult.data!!.code, responseResult.data!!.type)))
                    isLoading.postValue(false)
                    return@launch
                } else {
                    // In TOKEN mode the login is reported only when the quote-server query
                    // succeeds; its failure is posted as the submit result.
                    val queryQuoteResult = queryQuoteServer()
                    if (queryQuoteResult.isSuccessful) {
                        loginResult.postValue(DzEvent(LoginResItem(responseResult.data!!.code, responseResult.data!!.type)))
                    } else {
                        isLoading.postValue(false)
                        val result = Result<String>()
                        result.code = queryQuoteResult.code
                        result.message = queryQuoteResult.message
                        submit2FACodeResult.postValue(result)
                    }
                }
            }
        }
    }

    private suspend fun queryQuoteServer(): Result<String> {
        return apiService.queryQuoteServer()
    }

    /**
     * When tradeLoginInfo is null, nothing is requested or posted.
     */
    fun submitBind(code: String, account: String) {//提交绑定
        isLoading.postValue(true)
        viewModelScope.launch {
            tradeLoginInfo?.apply {
                // Sends loginResCode with the area code and mobile stored on tradeLoginInfo.
                val responseResult = tradeApiService.bindMobileWithTrade(loginResCode, code, areaCode, mobile)
                if (!responseResult.isSuccessful) {
                    val result = Result<String>()
                    result.code = responseResult.code
                    result.message = responseResult.message
                    submitBindResult.postValue(result)
                    isLoading.postValue(false)
                    return@launch
                } else {
                    if (responseResult.data!!.type != "TOKEN") {//不是Token模式
                        // The bind's code replaces loginResCode so the following step sends the
                        // newest value.
                        loginResCode = responseResult.data!!.code
                        loginResult.postValue(DzEvent(LoginResItem(responseResult.data!!.code, responseResult.data!!.type)))
                        isLoading.postValue(false)
                        return@launch
                    } else {
                        val queryQuoteResult = queryQuoteServer()
                        if (queryQuoteResult.isSuccessful) {
                            loginResult.postValue(DzEvent(LoginResItem(responseResult.data!!.code, responseResult.data!!.type)))
                        } else {
                            isLoading.postValue(false)
                            val result = Result<String>()
                            result.code = queryQuoteResult.code
                            result.message = queryQuoteResult.message
                            submitBindResult.postValue(result)
                        }
                    }
                }
            }
        }
    }

    /**
     * The status is passed through unchanged, and an empty trade2faCode falls back to the stored
     * one. Code and message are posted whether or not the request succeeded.
     */
    fun get2FACode(loginStatus: String, trade2faCode: String) {//发送或重发登入验证码
        viewModelScope.launch {
            val responseResult =
                tradeApiService.get2FACode(loginStatus, trade2faCode.ifEmpty { tradeLoginInfo?.trade2faCode ?: "" })
            val result = Result<String>()
            result.code = responseResult.code
            result.message = responseResult.message
            get2FACodeResult.postValue(result)
        }
    }

    /**
     * Example: sendType 1 requests with "E", while 0 or any other value requests with "S".
     */
    fun get2FACode(sendType: Int, trade2faCode: String) {//发送或重发登入验证码
        viewModelScope.launch {
            val responseResult =
                tradeApiService.get2FACode(
                    if (sendType == 1) "E" else "S",
                    trade2faCode.ifEmpty { tradeLoginInfo?.trade2faCode ?: "" })
            val result = Result<String>()
            result.code = responseResult.code
            result.message = responseResult.message
            get2FACodeResult.postValue(result)
        }
    }

    /**
     * The request sends the area code and mobile stored on tradeLoginInfo, with the fixed purpose
     * LOGIN_BIND_MOBILE.
     */
    fun getSmsCode(mobile: String) {//获取短信验证码
        viewModelScope.launch {
            tradeLoginInfo?.apply {
                val responseResult =
                    tradeApiService.sendSmsCode(areaCode, this.mobile, "LOGIN_BIND_MOBILE")
                val result = Result<String>()
                result.code = responseResult.code
                result.message = responseResult.message
                getCodeResult.postValue(result)
            }
        }
    }

    fun submitSetPwd(
        pwd: String
    ) {
        viewModelScope.launch {
            // Sends loginResCode. The password is saved locally only after the server accepts it,
            // and the full response data becomes the login event.
            val responseResult = apiService.setServiceAccountPwd(loginResCode, pwd)
            if (!responseResult.isSuccessful) {
                val result = Result<String>()
                result.code = responseResult.code
                result.message = responseResult.message
                submitResetResult.postValue(result)
                return@launch
            }
            AccountUtil.savePassword(BUtils.getApp(), pwd)
            if (responseResult.data!!.type != "TOKEN") {//不是Token模式
                loginResult.postValue(DzEvent(responseResult.data!!))
                return@launch
            } else {
                val queryQuoteResult = queryQuoteServer()
                if (queryQuoteResult.isSuccessful) {
                    loginResult.postValue(DzEvent(responseResult.data!!))
                } else {
                    val result = Result<String>()
                    result.code = queryQuoteResult.code
                    result.message = queryQuoteResult.message
                    submitResetResult.postValue(result)
                }
            }
        }
    }
}
