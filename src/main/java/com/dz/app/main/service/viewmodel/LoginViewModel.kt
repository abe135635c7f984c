/*
 * Drives the login screens: it tracks the chosen login mode, sends phone, account, one-key,
 * third-party, guest and trade-account logins to the user service, and reports results through
 * LiveData fields. Most flows post loadingStatus with code 1, then run a request in
 * viewModelScope. A non-"TOKEN" result type is passed straight to loginResult so the screen can
 * route further; a "TOKEN" result first needs a successful quote-server query before success is
 * posted. After a trade login, onNextAfterLogIn works through TradeManager's pending prompts one
 * at a time, and each prompt action calls it again. Login history is read, cleaned, edited and
 * saved through AccountUtil lists keyed 0 (phone), 1 (service account) and 2 (trade account).
 */
package com.dz.app.main.service.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.base.APIConfig
import com.dz.app.entity.LoginResItem
import com.dz.app.entity.RegionItem
import com.dz.app.entity.TradeLoginResItem
import com.dz.app.entity.TradeSettingItem
import com.dz.app.entity.UserCertificateItem
import com.dz.app.entity.UserLoginItem
import com.dz.app.main.preference.Preferences
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.main.user.activity.DialogActivity
import com.dz.app.manager.AppManager
import com.dz.app.manager.LaunchTradeFrom
import com.dz.app.manager.ServerManager
import com.dz.app.manager.Setting
import com.dz.app.manager.TradeManager
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.dz.common.DzEvent
import com.dz.common.queryQuoteServer
import com.dz.common.removeDivider
import com.dz.common.saveInAes
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.PreferencesUtils
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    /**
     * 用户登录信息
     */
    val loginInfo = MutableLiveData<UserLoginItem>()

    /**
     * 当前的登录类型
     */
    val loginMode = MutableLiveData<Int>()

    // 跳转页面
    val destination = MutableLiveData<String>()

    /**
     * 是否同意注册及服务协议
     */
    val isProtocolAgree = MutableLiveData(false)

    /**
     * 获取验证码结果
     */
    val getCodeResult = MutableLiveData<Result<String>>()

    /**
     * 账号登录成功
     */
    val loginResult = MutableLiveData<DzEvent<LoginResItem>>()

    /**
     * 需要弹出的提示框标识
     */
    val loginDialog = MutableLiveData<String>()

    /**
     * 错误信息
     */
    val errorMsg = MutableLiveData<DzEvent<String>>()

    /**
     * 唤起Toast提示
     */
    val toastMsg = MutableLiveData<DzEvent<String>>()

    /**
     * 加载框状态
     */
    val loadingStatus = MutableLiveData<Result<String>>()

    /**
     * 一键登录是否支持
     */
    val isOneKeyLoginSupport = MutableLiveData(true)


    /**
     * 手机号历史登录记录
     */
    val mobileHistoryList = MutableLiveData<List<UserLoginItem>>()

    /**
     * 用户账号登录记录
     */
    val accountHistoryList = MutableLiveData<List<UserLoginItem>>()

    /**
     * 交易账号登录记录
     */
    val tradeAccountHistoryList = MutableLiveData<List<UserLoginItem>>()

    /**
     * 账号删除时的事件
     */
    val deleteEvent = MutableLiveData<DzEvent<UserLoginItem>>()

    /**
     * 需要保留的组件
     */
    val keepVisibleView = MutableLiveData<View>()

    /**
     * BCAN交易账号是否已经线上签署
     */
    val bcanSignStatus = MutableLiveData<Boolean>()

    /**
     * 交易登录的发起来源
     */
    var launchLoginFrom = ""

    private var isOneKeyLoginPageShow = false

    /**
     * 校验是否需要更新支持手机号注册的国家/地区列表
     */
    private fun checkRegionListAvailable() {
        // 当天已更新则跳过
        if (DateTimeUtils.getDateTime() == PreferencesUtils.getString(
                BUtils.getApp(), "sp_common_config", "area_code_update", ""
            )
        ) return
        // This is reached only when the stored "area_code_update" value differs from today's
        // DateTimeUtils.getDateTime() string; otherwise the function has already returned.
        viewModelScope.launch {
            val res = apiService.queryAreaCodeList()
            if (res.isSuccessful) {
                val list = mutableListOf<RegionItem>()
                (res.data["areaCode"] as List<*>?)?.let { regionList ->
                    regionList.forEach { regionInfo ->
                        if (regionInfo is List<*>) {
                            // Each region entry must be a list with at least two elements, name
                            // first and code second; for example ["A", 86] becomes name "A" and
                            // code "86", while shorter or non-list entries are skipped.
                            if (regionInfo.size > 1) {
                                val countryCode = "${regionInfo[1]}"
                                list.add(
                                    RegionItem(
                                        nameValue = "${regionInfo[0]}", codeValue = countryCode
                                    ).apply {
                                        convert()
                                    })
                            }
                        }
                    }
                }
                // An empty parsed list leaves the saved region list as it was, so a failed or
                // malformed response never clears it.
                if (list.isNotEmpty()) {// 需要更新
                    AppManager.saveRegionList(list)
                }
            }
        }
    }

    /**
     * 获取行情地址
     */
    private suspend fun getQuoteServer(isGuest: Boolean = false): Result<String> {
        val application = BUtils.getApp()
        // For guests the guest account is cached before the quote-server query runs.
        if (isGuest) {
            // 将访客账号存入缓存
            AccountUtil.saveAccount(application, APIConfig.getGuestAccount())
        }
        return queryQuoteServer(RetrofitBuilder.getApiService(), isGuest)
    }

    /**
     * 获取交易设置
     */
    private suspend fun getTradeSetting() {
        // Suspends until the setting arrives; tradeLogin calls it before saving the trade token,
        // and a failed response or null data changes nothing.
        val res = apiService.getCustomerSetting(Setting.TRADE.code)
        if (res.isSuccessful) {
            res.data?.let { data ->
                try {
                    // Non-map data is ignored; each key is copied only when present, so a missing
                    // key leaves TradeSettingItem's default value.
                    if (data is Map<*, *>) {// 自动转换为map
                        val item = TradeSettingItem()
                        if (data.containsKey("idleAutoLockDuration")) {// 机器闲置多久自动锁定，可能无此字段
                            item.idleAutoLockDuration = "${data["idleAutoLockDuration"]}"
                        }
                        if (data.containsKey("orderToConfirmByPwd")) {// 下单时是否需要密码确认
                            // String.toBoolean is true only for "true", ignoring case, so "TRUE"
                            // gives true while "1" or a null value, which the template turns into
                            // "null", gives false.
                            item.orderToConfirmByPwd = "${data["orderToConfirmByPwd"]}".toBoolean()
                        }
                        if (data.containsKey("orderToConfirmByDialog")) {// 是否弹出下单确认框
                            item.orderToConfirmByDialog =
                                "${data["orderToConfirmByDialog"]}".toBoolean()
                        }
                        if (data.containsKey("searchMarketPreference")) {// 交易搜索框行情类别
                            item.searchMarketPreference = "${data["searchMarketPreference"]}"
                        }
                        // The parsed values go into the shared TradeManager.tradeSetting rather
                        // than into a field of this view model.
                        TradeManager.tradeSetting.copy(item)
                    }
                } catch (e: Exception) {
                    // Any parsing failure is only printed, and the trade login goes on with the
                    // settings it already had.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Used by most requests here; updateServer swaps it when the server address changes, while
     * tradeLogin fetches its own service from RetrofitBuilder.
     */
    private var apiService: UniformUserService = RetrofitBuilder.getApiService()

    /**
     * 一键登录
     */
    private fun loginByOneKey(accessCode: String) {
        // Code 1 on loadingStatus tells the screen to show its loading indicator.
        val loadingStatus = Result<String>()
        loadingStatus.code = 1
        this.loadingStatus.postValue(loadingStatus)
        viewModelScope.launch {
            val res = apiService.loginByOneKey(accessCode)
            // A failed one-key login posts the message and also falls back to the phone-plus-code
            // page.
            if (!res.isSuccessful) {// 业务错误，切换为手机号+验证码登录
                errorMsg.postValue(DzEvent(res.message))
                destination.value = DEST_CODE_LOGIN
                return@launch
            }
            // Any type other than "TOKEN" is a further step for the screen to handle, so no quote
            // server is needed yet.
            if (res.data!!.type != DEST_FRONT_PAGE) {
                loginResult.postValue(DzEvent(res.data))
                return@launch
            }
            // With a token in hand the quote server must resolve before success is posted; if it
            // fails, the user is sent back to code login.
            val nextRes = queryQuoteServer(apiService, false)
            if (nextRes.isSuccessful) {
                loginResult.postValue(DzEvent(res.data))
                // Stored code 6 makes init route the next launch to the one-key page.
                AccountUtil.saveLoginMode(BUtils.getApp(), 6)
            } else {
                errorMsg.postValue(DzEvent(nextRes.message))
                destination.value = DEST_CODE_LOGIN
            }
        }
    }

    /**
     * 第三方平台获取用户登录信息
     */
    private fun loginByThirdParty(uId: String, type: Int) {
        val loadingStatus = Result<String>()
        loadingStatus.code = 1
        this.loadingStatus.postValue(loadingStatus)
        viewModelScope.launch {
            val res = apiService.loginByThirdParty(uId, type)
            if (!res.isSuccessful) {// 业务处理失败
                errorMsg.postValue(DzEvent(res.message))
                destination.value = DEST_CODE_LOGIN
                return@launch
            }
            if (res.data!!.type != DEST_FRONT_PAGE) {
                // reserveNo carries the platform type (0 from getWechatUserInfo, 1 from
                // loginByFacebook) only on the non-token path.
                res.data.reserveNo = type
                loginResult.postValue(DzEvent(res.data))
                return@launch
            }
            val nextRes = queryQuoteServer(apiService, false)
            if (nextRes.isSuccessful) {
                // TYPE_PHONE_ONE_KEY equals 5, the stored code that init maps to the third-party
                // page.
                AccountUtil.saveLoginMode(BUtils.getApp(), TYPE_PHONE_ONE_KEY)
                AccountUtil.saveThirdPartyType(BUtils.getApp(), type)
                loginResult.postValue(DzEvent(res.data))
            } else {
                errorMsg.postValue(DzEvent(nextRes.message))
                destination.value = DEST_CODE_LOGIN
            }
        }
    }

    /**
     * 去掉空记录及重复记录
     */
    private fun removeEmptyItem(originList: List<UserLoginItem>): List<UserLoginItem> {
        // Keeps the first occurrence of each key, so list order decides which duplicate survives.
        val retList = mutableListOf<UserLoginItem>()
        val keyRecord = mutableSetOf<String?>()// account或者phone
        originList.forEach { item ->
            val key = if (item.mode == 0) {
                item.phone.removeDivider()
            } else item.account
            // Rows with an empty key are dropped.
            if (key != "" && !keyRecord.contains(key)) {
                retList.add(item)
                keyRecord.add(key)
            }
        }
        return retList
    }

    /**
     * 一键登录是否支持的检测
     */
    fun checkOneKeyLogin(context: Context, isCheckOnly: Boolean = false) {
        // Does nothing when one-key login is enabled; when disabled it marks it unsupported and
        // sends the user to code login.
        if (!AppManager.isOneKeyLoginEnable()) {
            isOneKeyLoginSupport.value = false
            destination.value = DEST_CODE_LOGIN
        }
    }

    /**
     * 删除相关登录历史记录
     */
    fun deleteLoginHistory(position: Int, tradeAccount: String = "") {
        // loginType stays -1 for modes without a history list, and then nothing is saved.
        var loginType = -1
        val newIns = mutableListOf<UserLoginItem>()
        // The list edited follows the current loginMode: phone modes use the mobile list, the
        // service account its list, and the trade account its list.
        when (loginMode.value) {
            TYPE_PHONE_PWD, TYPE_PHONE_CODE -> {
                loginType = 0
                // Every row except the one at position is kept and the removed row is posted on
                // deleteEvent; an out-of-range position removes nothing, and the unchanged list is
                // still posted and saved.
                mobileHistoryList.value?.forEachIndexed { index, item ->
                    if (index != position) newIns.add(item)
                    else deleteEvent.postValue(DzEvent(item))
                }
                mobileHistoryList.postValue(newIns)
            }
            TYPE_SERVICE_ACCOUNT -> {
                loginType = 1
                accountHistoryList.value?.forEachIndexed { index, item ->
                    if (index != position) newIns.add(item)
                    else deleteEvent.postValue(DzEvent(item))
                }
                accountHistoryList.postValue(newIns)
            }
            TYPE_TRADE_ACCOUNT -> {
                loginType = 2
                tradeAccountHistoryList.value?.forEachIndexed { index, item ->
                    if (tradeAccount != "") {
                        if (tradeAccount == item.account) {
                            deleteEvent.postValue(DzEvent(item))
                        } else {
                            newIns.add(item)
                        }
                    } else {
                        if (index != position) newIns.add(item)
                        else deleteEvent.postValue(DzEvent(item))
                    }
                }
                tradeAccountHistoryList.postValue(newIns)
            }
            else -> {

            }
        }
        // The edited list replaces the saved one for the same key (0, 1 or 2) that
        // readLoginHistory reads; if the LiveData list was unset, an empty list is saved.
        if (loginType != -1) AccountUtil.saveLoginAccountList(
            BUtils.getApp(), newIns, loginType
        )
    }

    /**
     * 用户访客登录
     */
    fun guestLogin() {
        // Code 1 starts the loading indicator.
        val loadingStatus =
            Result<String>().apply {
                code = 1 // 开始loading
            }
        this.loadingStatus.postValue(loadingStatus)
        viewModelScope.launch {
            LogUtils.DEBUG.e(
                "LoginViewModel",
                "游客登录"
            )
            val res = apiService.loginByVisitor()
            val application = BUtils.getApp()
            // Unlike the one-key and third-party flows, a failed guest login only posts the error
            // and sets no destination.
            if (!res.isSuccessful) {
                errorMsg.postValue(DzEvent(res.message))
                return@launch
            }
            // Stored login mode 2 is saved on both the non-token and token paths; init maps 2 to
            // the one-key page.
            if (res.data!!.type != DEST_FRONT_PAGE) {
                loginResult.postValue(DzEvent(res.data))
                AccountUtil.saveLoginMode(application, 2)
                return@launch
            }
            AccountUtil.saveLoginMode(BUtils.getApp(), 2)
            // Passing true caches the guest account before the quote-server query.
            val restRes = getQuoteServer(true)
            if (restRes.isSuccessful) {
                loginResult.postValue(DzEvent(res.data))
            } else {
                errorMsg.postValue(DzEvent(restRes.message))
            }
        }
    }

    /**
     * 初始化
     * 根据用户上一次的登录方式确定跳转页面
     */
    fun init(context: Context) {
        // Resets loginInfo to an empty phone record, then routes from the login mode stored at the
        // last login, but only when a uniform token already exists.
        val token = AccountUtil.getUniformToken(context)
        loginInfo.value = UserLoginItem(mode = 0)
        if (!TextUtils.isEmpty(token)) {// 有token
            // A returning user with a token is treated as having read the protocol.
            Preferences.get().getStatePreference().setProtocolRead(true)
            // These are the stored codes written through AccountUtil.saveLoginMode, not the TYPE_
            // constants: 0 phone password, 1 phone code, 2 and 6 one-key, 4 service account, 5
            // third party; any other code, such as 3, leaves destination unset.
            when (AccountUtil.getLoginMode(context)) {
                0 -> {// 密码登录，需要用户输入密码
                    destination.value = DEST_PWD_LOGIN
                    LogUtils.DEBUG.e("LoginViewModel", "密码登录")
                }
                1 -> {// 手机验证码登录
                    destination.value = DEST_CODE_LOGIN
                    // May switch the destination from code login to code login again and mark
                    // one-key unsupported when it is disabled.
                    checkOneKeyLogin(context, true)
                    LogUtils.DEBUG.e("LoginViewModel", "验证码登录")
                }
                2 -> {
                    destination.value = DEST_ONE_KEY_LOGIN
                }
                4 -> {
                    destination.value = DEST_SERVICE_LOGIN
                    LogUtils.DEBUG.e("LoginViewModel", "中台号登录")
                }
                5 -> {
                    destination.value = DEST_THIRD_PARTY_LOGIN
                    LogUtils.DEBUG.e("LoginViewModel", "第三方登录")
                }
                6 -> {// 一键登录
                    destination.value = DEST_ONE_KEY_LOGIN
                    LogUtils.DEBUG.e("LoginViewModel", "一键登录")
                }
            }
        }
    }

    /**
     * 左侧功能按钮点击响应
     */
    fun onLeftFunctionClick() {
        // Toggles between password and code login: phone password or service account goes to phone
        // code, phone code or one-key goes to phone password, and trade-account or unset modes
        // stay as they are.
        when (loginMode.value) {
            TYPE_PHONE_PWD, TYPE_SERVICE_ACCOUNT -> {
                loginMode.value = TYPE_PHONE_CODE
            }
            TYPE_PHONE_CODE, TYPE_PHONE_ONE_KEY -> {
                loginMode.value = TYPE_PHONE_PWD
            }
            else -> {}
        }
    }

    /**
     * 交易登录、跳转2FA完成后的下一步逻辑
     */
    fun onNextAfterLogIn() {
        // Each call handles at most one prompt; the dialog's action, such as updateBCanSign or
        // updateFundInRiskSign, calls back here until nextPromptType is empty.
        if (TradeManager.hasLoginPrompt()) {
            val nextDialog = TradeManager.nextPromptType
            if (nextDialog == "") {// 全部提示框交互完毕
                // An empty prompt type means every prompt is done, so a plain "TOKEN" result sends
                // the user to the front page.
                loginResult.postValue(DzEvent(LoginResItem("", DEST_FRONT_PAGE)))
            } else {// 唤起提示框交互
                loginDialog.postValue(nextDialog)
            }
        } else {
            loginResult.postValue(DzEvent(LoginResItem("", DEST_FRONT_PAGE)))
        }
    }

    /**
     * 右侧定义功能按钮点击响应（重置密码、一键登录）
     */
    fun onRightFunctionClick(context: Context) {
        // Password-based modes open the reset page that matches the mode, while code and one-key
        // modes switch to the one-key page.
        when (loginMode.value) {
            TYPE_PHONE_PWD, TYPE_SERVICE_ACCOUNT, TYPE_TRADE_ACCOUNT -> {// 重置密码
                toResetPwdPage()
            }
            TYPE_PHONE_CODE, TYPE_PHONE_ONE_KEY -> {
                loginMode.value = TYPE_PHONE_ONE_KEY
                destination.value = DEST_ONE_KEY_LOGIN
            }
            else -> {}
        }
    }

    /**
     * 登录操作
     */
    fun onSubmit() {
        // The loading status is posted before the mode is checked, so even TYPE_THIRD_PARTY, which
        // makes no request, shows loading.
        val loadingStatus = Result<String>()
        loadingStatus.code = 1
        this.loadingStatus.postValue(loadingStatus)

        val application = BUtils.getApp()
        // 隐私政策不再唤起
        Preferences.get().getStatePreference().setProtocolRead(true)
        // The protocol-read flag is written to preferences right away, so it stays set even if the
        // login then fails.
        Preferences.get().getStatePreference().write(application)

        // Dispatches on the TYPE_ constant in loginMode; an unset loginInfo skips the trade,
        // phone-password and service-account logins.
        when (loginMode.value) {
            TYPE_TRADE_ACCOUNT -> {
                loginInfo.value?.let { tradeLogin() }
            }
            TYPE_PHONE_PWD -> {
                // Stored code 0 is written before the request; loginByPwd writes it again on
                // success.
                AccountUtil.saveLoginMode(application, 0)
                loginInfo.value?.let { loginByPwd(true) }
            }
            TYPE_PHONE_CODE -> {
                // Not wrapped in a loginInfo check because loginByMobileCode returns on its own
                // when loginInfo is null.
                loginByMobileCode()
            }
            TYPE_SERVICE_ACCOUNT -> {
                loginInfo.value?.let { loginByPwd(false) }
            }
            TYPE_THIRD_PARTY -> {
                // Only stores code 5; the actual third-party login starts from getWechatUserInfo
                // or loginByFacebook.
                AccountUtil.saveLoginMode(application, 5)
            }
            else -> {}
        }
    }

    /**
     * 获取登录历史信息
     */
    fun readLoginHistory(context: Context) {
        // Keys 0, 1 and 2 are the same list keys deleteLoginHistory and saveLoginHistory write.
        val mobileHistoryList = AccountUtil.getLoginAccountList(context, 0)
        val accountHistoryList = AccountUtil.getLoginAccountList(context, 1)
        val tradeAccountHistoryList = AccountUtil.getLoginAccountList(context, 2)
        this.mobileHistoryList.postValue(removeEmptyItem(mobileHistoryList))
        this.accountHistoryList.postValue(removeEmptyItem(accountHistoryList))
        this.tradeAccountHistoryList.postValue(removeEmptyItem(tradeAccountHistoryList))
        // Reading history also triggers the region-list check, which may start a network request.
        checkRegionListAvailable()
    }

    /**
     * 登录成功后可调用，保存用户登录的方式、记录
     */
    fun saveLoginHistory() {
        val application = BUtils.getApp()
        // Stores the current UniformUserService token as the session code before the history is
        // rebuilt.
        AccountUtil.saveSessionCode(application, UniformUserService.getToken())

        // The new list puts the account just used first, followed by the previous history without
        // that account.
        val newItems = mutableListOf<UserLoginItem>()// 新列表
        var loginType = -1// 为-1时不保存记录
        when (loginMode.value) {
            TYPE_PHONE_PWD, TYPE_PHONE_CODE -> {
                loginType = 0
                var logInAccount = ""
                loginInfo.value?.let {
                    logInAccount = it.phone
                    newItems.add(
                        UserLoginItem(
                            mode = 0, phone = it.phone, areaCode = it.areaCode
                        )
                    )
                }
                // For example, history [A, B, C] with login B becomes [B, A, C]; only phone and
                // area code are copied, so other fields of old rows are dropped.
                mobileHistoryList.value?.forEach {
                    if (it.phone != logInAccount)// 手机号不同则保存记录
                        newItems.add(
                            UserLoginItem(
                                mode = 0, phone = it.phone, areaCode = it.areaCode
                            )
                        )
                }
            }
            TYPE_SERVICE_ACCOUNT -> {
                loginType = 1
                var logInAccount = ""
                loginInfo.value?.let {
                    logInAccount = it.account
                    newItems.add(UserLoginItem(account = it.account, mode = 1))
                }
                accountHistoryList.value?.forEach {
                    if (it.account != logInAccount)
                        newItems.add(
                            UserLoginItem(
                                account = it.account, mode = 1
                            )
                        )
                }
            }
            TYPE_TRADE_ACCOUNT -> {
                loginType = 2
                var logInAccount = ""
                loginInfo.value?.let {
                    logInAccount = it.account
                    newItems.add(UserLoginItem(account = it.account, mode = 2))
                    // Trade logins also save the account in TradeManager.
                    TradeManager.saveTradeAccount(logInAccount)
                }
                tradeAccountHistoryList.value?.forEach {
                    if (it.account != logInAccount) newItems.add(
                        UserLoginItem(
                            account = it.account, mode = 2
                        )
                    )
                }
            }
            else -> {}
        }
        // Modes with no history list (loginType -1) save no list.
        if (loginType != -1) {
            AccountUtil.saveLoginAccountList(application, newItems, loginType)
        }
        // 登录成功后保存登录密码
        loginInfo.value?.let {
            // The password is saved for phone and service logins but never for mode 2, the trade
            // account.
            if (it.mode != 2 && it.pwd != "") AccountUtil.savePassword(
                application, it.pwd
            )
        }
    }

    /**
     * 标记一键登录页面已展示
     */
    fun showOneKeyLoginPage(context: Context) {
        LogUtils.DEBUG.e("LoginViewModel", "showOneKeyLoginPage()")
        // Only sets the flag; the context parameter is not used.
        isOneKeyLoginPageShow = true
    }

    /**
     * 新用户注册
     */
    fun toNewUser(context: Context) {
        // When one-key login is off, the protocol agreement is reset and the user goes to code
        // login; destination is posted while the other two fields are set at once, so those change
        // first.
        if (!AppManager.isOneKeyLoginEnable()) {// 不可用
            LogUtils.DEBUG.i("LoginViewModel", "==一键登录不可用==")
            isOneKeyLoginSupport.value = false
            destination.postValue(DEST_CODE_LOGIN)
            isProtocolAgree.value = false
        } else {
            // Here checkOneKeyLogin finds the feature enabled and changes nothing.
            checkOneKeyLogin(context)
        }
    }

    /**
     * 老用户登录
     */
    fun toOldUser() {
        // Old users start in trade-account mode with the protocol checkbox reset.
        destination.postValue(DEST_OLD_USER)
        loginMode.value = TYPE_TRADE_ACCOUNT
        isProtocolAgree.value = false
    }

    /**
     * 去重置登录密码/交易密码
     */
    fun toResetPwdPage() {
        // Trade-account mode opens the trade-password reset; every other mode opens the
        // forgot-login-password page.
        when (loginMode.value) {
            TYPE_TRADE_ACCOUNT -> {
                destination.postValue(DEST_RESET_TRADE_PWD)
            }
            else -> {
                destination.postValue(DEST_FORGET_PWD)
            }
        }
    }

    /**
     * 验证码登录
     */
    private fun loginByMobileCode() {
        viewModelScope.launch {
            // Reads loginInfo at launch time, so the phone, area code and code are the values when
            // the coroutine starts.
            val item = loginInfo.value ?: return@launch
            val res = apiService.loginByMobileCode(
                item.phone, item.areaCode, item.code
            )
            // Marks the record as a phone record so saveLoginHistory and removeEmptyItem key it by
            // phone.
            item.mode = 0
            if (!res.isSuccessful) {// 业务错误
                errorMsg.postValue(DzEvent(res.message))
                return@launch
            }

            if (res.data!!.type != DEST_FRONT_PAGE) {
                loginResult.postValue(DzEvent(res.data))
                return@launch
            }

            val restRes = queryQuoteServer(apiService, false)
            if (restRes.isSuccessful) {
                loginResult.postValue(DzEvent(res.data))
                // TYPE_TRADE_ACCOUNT equals 1, the stored code init maps to the code login page.
                AccountUtil.saveLoginMode(BUtils.getApp(), TYPE_TRADE_ACCOUNT)
            } else {
                errorMsg.postValue(DzEvent(restRes.message))
            }
        }
    }

    /**
     * 使用账号/手机号与密码登录
     * @param useMobile true-手机号登录；false-中台账号登录
     */
    private fun loginByPwd(useMobile: Boolean) {
        viewModelScope.launch {
            val item = loginInfo.value ?: return@launch
            // Phone logins send phone, area code and type "MOBILE"; service logins send the
            // account with type "USER_NO"; both set item.mode to match.
            val res: Result<LoginResItem> = if (useMobile) {
                item.mode = 0
                apiService.loginByPwd(
                    item.phone, item.areaCode, "MOBILE", item.pwd
                )
            } else {
                item.mode = 1
                apiService.loginByPwd(
                    item.account, type = "USER_NO", pwd = item.pwd
                )
            }
            if (!res.isSuccessful) {// 账号、手机号错误、密码错误
                errorMsg.postValue(DzEvent(res.message))
                return@launch
            }
            if (res.data!!.type != DEST_FRONT_PAGE) {
                loginResult.postValue(DzEvent(res.data))
                return@launch
            }
            val nextRes = queryQuoteServer(apiService, false)
            if (nextRes.isSuccessful) {
                loginResult.postValue(DzEvent(res.data))
                // Stored code 0 routes the next launch to password login, 4 to service-account
                // login.
                AccountUtil.saveLoginMode(
                    BUtils.getApp(), if (useMobile) 0 else 4
                )
            } else {
                errorMsg.postValue(DzEvent(nextRes.message))
            }
        }
    }

    /**
     * 交易账号登录
     * @param launchFrom 启动交易登录是从哪里开始的
     */
    private fun tradeLogin(launchFrom: String = launchLoginFrom) {
        viewModelScope.launch {
            // The fund-in risk flag is cleared first so it is only set again when this login
            // checks it.
            TradeManager.signFundInRisk = "" // 重置风险阅读状态
            val item: UserLoginItem = loginInfo.value ?: return@launch
            // When encrypted tokens are off, a new one is requested; if that fails on DEV or TEST
            // servers, request encryption is switched off and login goes on, while on other
            // servers it goes on unchanged.
            if (!apiService.isEncTokenEnable()) {
                val res = apiService.getEncryptToken()
                if (!res.isSuccessful) {
                    when (ServerManager.SERVER) {
                        ServerManager.ServerType.DEV, ServerManager.ServerType.TEST -> {
                            AppManager.changeReqEncStatus(false)
                        }
                        else -> {}
                    }
                }
            }
            // A fresh service is fetched here instead of using the apiService field.
            val tradeService = RetrofitBuilder.getApiService()
            val res = tradeService.tradeLogin(item.account, item.pwd)
            // Mode 2 marks a trade record, so saveLoginHistory skips saving this password with
            // AccountUtil.
            item.mode = 2
            if (!res.isSuccessful) {// 业务错误
                errorMsg.postValue(DzEvent(res.message))
                return@launch
            }
            // Only after a successful login is the password stored with saveInAes under the
            // account.
            item.pwd.saveInAes(item.account)
            TradeManager.setTradeLoginInfo(res.data!!)
            // "N" needs no 2FA and goes on to the certificate and risk checks, "E" and "S" go to
            // the 2FA page, and any other status ends without posting anything.
            when (res.data!!.loginStatus) {
                "N" -> {// 无需2FA
                    // Each deferred is awaited right away, so the certificate check and the risk
                    // check run one after the other.
                    val res1Def = async {// 获取用户证书状态
                        checkUpdateCertificateDeferred()
                    }
                    val res1 = res1Def.await()
                    if (res1.isSuccessful) {
                        val item: UserCertificateItem? = res1.data as UserCertificateItem?
                        when (item?.expires) {
                            "Y", "Z" -> {
                                // Only expiry values "Y" and "Z" are copied to
                                // updateCertificateHint; any other value or a failed check leaves
                                // it unset.
                                res.data.updateCertificateHint = item.expires
                            }
                        }
                    }
                    // 仅从导航或下单唤起交易登录时才查询资金流入风险签署状态
                    if (launchFrom == LaunchTradeFrom.NAVIGATION.name || launchFrom == LaunchTradeFrom.STOCK_ORDER.name) {
                        // Only logins launched from NAVIGATION or STOCK_ORDER query the signing
                        // status; a null value is stored as "".
                        val deferred = async { checkFundInSignStatusDeferred() }
                        val fundInSignRes = deferred.await()
                        if (fundInSignRes.isSuccessful) {
                            TradeManager.signFundInRisk = fundInSignRes.data!!.signForeignManageRisk ?: ""
                        }
                    }
                }
                "E", "S" -> {// 需要跳转2FA
                    // The 2FA page receives the login code together with DEST_2FA_FLOW.
                    val loginResItem = LoginResItem(
                        res.data.code, DEST_2FA_FLOW
                    )
                    loginResult.postValue(DzEvent(loginResItem))
                    return@launch
                }
                else -> {
                    return@launch
                }
            }
            // Reached only for status "N".
            TradeManager.handleTradeLogin()
            val trade = res.data
            // A non-token type is passed on with the trade code; the token path updates the token,
            // loads settings and saves the trade session in that order.
            if (trade.type != DEST_FRONT_PAGE) {// 需要跳转2FA
                loginResult.postValue(DzEvent(LoginResItem(trade.code, trade.type)))
            } else {
                UniformUserService.updateToken(trade.code)
                getTradeSetting()
                TradeManager.saveTradeToken(
                    trade.code, trade.sessionId, trade.trade2faCode, trade.tradingAccSeq,
                    trade.bcanStatus
                )
                // If the trade code equals the stored uniform token, the quote server is not
                // queried and the prompt sequence starts at once.
                if (trade.code == AccountUtil.getUniformToken(BUtils.getApp())) {
                    onNextAfterLogIn()
                    return@launch
                }
                // Otherwise the quote server must resolve before the prompts start; on failure
                // only the error is posted.
                val restRes = queryQuoteServer(apiService, false)
                if (restRes.isSuccessful) {
                    onNextAfterLogIn()
                } else {
                    errorMsg.postValue(DzEvent(restRes.message))
                }
            }
        }
    }

    /**
     * 自动登录
     */
    fun autoLogin(onFailed: (() -> Unit)? = null) {
        viewModelScope.launch {
            val application = BUtils.getApp()
            // Checks whether the stored token is still valid.
            val res = apiService.checkToken(true)// 查询Token是否有效
            // Code 990151 stops auto login: debug builds call onFailed, and other builds open
            // DialogActivity with the message.
            if (res.code == 990151) {
                if (APIConfig.getBuildType() == "debug") {
                    onFailed?.invoke()
                } else {
                    DialogActivity.start(application, res.message)
                }
                return@launch
            }
            // Any other response goes on to the quote server, using the guest account when the
            // stored login is a guest one.
            val isGuest = AccountUtil.isGuest(application)
            val restRes = getQuoteServer(isGuest)
            if (restRes.isSuccessful) {
                loginResult.postValue(
                    DzEvent(
                        LoginResItem(
                            "",
                            DEST_FRONT_PAGE
                        )
                    )
                )
            } else {
                errorMsg.postValue(DzEvent(restRes.message))
            }
        }
    }

    /**
     * 获取交易登录结果
     */
    fun get2FAInfo(): TradeLoginResItem? {
        // Returns whatever TradeManager holds from the last trade login, or null.
        return TradeManager.getTradeLoginResult()
    }

    /**
     * 获取验证码
     */
    fun getSmsCode(mobile: String, areaCode: String) {
        viewModelScope.launch {
            // Sends the "LOGIN" SMS code request and passes the whole result, success or failure,
            // to getCodeResult.
            val res = apiService.sendSmsCode(areaCode, mobile, "LOGIN")
            getCodeResult.postValue(res)
        }
    }

    /**
     * 获取微信用户信息
     */
    fun getWechatUserInfo(authCode: String) {
        // Platform type 0 goes into loginByThirdParty and, on the token path, into
        // AccountUtil.saveThirdPartyType.
        loginByThirdParty(authCode, 0)
    }

    /**
     * 通过Facebook登录
     */
    fun loginByFacebook(code: String) {
        // Platform type 1 goes into loginByThirdParty.
        loginByThirdParty(code, 1)
    }

    fun toOpenAccount() {
        destination.postValue(DEST_OPEN_ACCOUNT)
    }

    fun toTradeLogin() {
        destination.postValue(DEST_TRADE_LOGIN)
    }

    fun updateBCanSign() {
        viewModelScope.launch {
            // Without a stored trade login result, nothing is sent and the prompt sequence does
            // not move on.
            TradeManager.getTradeLoginResult()?.let {
                val res = apiService.updateBcanSign(
                    "Y", it.bcanMarket, it.tradingAccSeq
                )
                // The sign status is posted whether or not the request succeeds, and the next
                // prompt is checked in both cases.
                bcanSignStatus.postValue(res.isSuccessful)
                onNextAfterLogIn()
            }
        }
    }

    fun updateFundInRiskSign() {
        viewModelScope.launch {
            // The request's result is not checked before moving on to the next prompt.
            apiService.updateFundInRisk()
            onNextAfterLogIn()
        }
    }

    /**
     * 服务器地址变更，需要更新
     */
    fun updateServer() {
        // Later requests through apiService use the new server; coroutines already running keep
        // the service they started with.
        apiService = RetrofitBuilder.getApiService()
    }

    /**
     * TYPE_ values are the in-memory loginMode values and differ from the stored login codes read
     * in init; for example, TYPE_PHONE_PWD is 2 while the stored code for phone password is 0.
     * DEST_FRONT_PAGE is compared with LoginResItem.type, and DIALOG_ values are prompt types.
     */
    companion object {
        //第一次启动app，无任何历史登录记录
        const val TYPE_FIRST_LAUNCH = 0

        // 已获得Token，进入前端页面
        const val DEST_FRONT_PAGE = "TOKEN"

        //手机号码
        const val TYPE_PHONE_PWD = 2

        //交易账号
        const val TYPE_TRADE_ACCOUNT = 1

        //中台账号
        const val TYPE_SERVICE_ACCOUNT = 3

        //手机号+验证码
        const val TYPE_PHONE_CODE = 4

        //一键登录
        const val TYPE_PHONE_ONE_KEY = 5

        //第三方平台
        const val TYPE_THIRD_PARTY = 6

        // 密码登录页面
        const val DEST_PWD_LOGIN = "to_pwd_login"

        // 验证码登录页面
        const val DEST_CODE_LOGIN = "to_code_login"

        // 中台账号登录
        const val DEST_SERVICE_LOGIN = "to_service_login"

        // 第三方账号登录
        const val DEST_THIRD_PARTY_LOGIN = "to_third_party_login"

        // 一键登录
        const val DEST_ONE_KEY_LOGIN = "to_one_key_login"

        // 新手用户注册
        const val DEST_NEW_USER = "new_user"

        // 老用户登录
        const val DEST_OLD_USER = "old_user"

        // 忘记登录密码
        const val DEST_FORGET_PWD = "to_forget_pwd"

        // 跳转2FA验证页面
        const val DEST_2FA_FLOW = "to_2fa_flow"

        // 跳转首次录入交易密码页面
        const val DEST_FIRST_SET_PWD = "SET_PWD"

        // 重置交易密码页面
        const val DEST_RESET_TRADE_PWD = "to_reset_trade_pwd"

        // 交易绑定已有手机号交易账号
        const val DEST_BIND_TRADE_ACCOUNT = "BIND_MOBILE"

        // 开户
        const val DEST_OPEN_ACCOUNT = "to_open_account"

        // 交易账号登录
        const val DEST_TRADE_LOGIN = "to_trade_login"

        // 提示修改交易密码
        const val DIALOG_CHANGE_TRADE_PWD = "dialog_change_trade_pwd"

        // 提示交易密码过期
        const val DIALOG_REMIND_CHANGE_PWD = "dialog_remind_change_pwd"

        // 提示BCAN签协议
        const val DIALOG_BCAN_SIGN_AGREEMENT = "dialog_bcan_sign_agreement"

        // 提示资金流入相关风险/签协议
        const val DIALOG_FUND_IN_RISK = "dialog_fund_in_risk"

        // 提示更新证书
        const val DIALOG_REMIND_UPDATE_CERTIFICATION = "dialog_remind_update_cert"
    }
}
