/*
 * Loads and updates a user's trade settings and trade account state from the remote user service,
 * and posts each outcome to LiveData fields for the screen to observe. Every request runs in a
 * viewModelScope coroutine through one shared apiService, and results are posted with postValue.
 * Shared state lives in the AppManager and TradeManager singletons: the first-launch check reads
 * and clears AppManager.isAppFirstLaunch and may set wakeupToPage, and the BCAN update writes
 * TradeManager.bcanStatus.
 */
package com.dz.app.main.service.viewmodel

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dz.app.entity.TradeSettingItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.manager.AppManager
import com.dz.app.manager.LoginEnterWay
import com.dz.app.manager.Setting
import com.dz.app.manager.TradeManager
import com.dz.common.AccountUtil
import com.dz.common.AppUtil
import com.dz.common.BUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils

import kotlinx.coroutines.launch

import org.json.JSONObject

class TradeViewModel : ViewModel() {

    /**
     * One service instance from RetrofitBuilder, used by every request in this class.
     */
    private val apiService: UniformUserService = RetrofitBuilder.getApiService()

    val isLevelTop = MutableLiveData(true)
    val settingResult: MutableLiveData<Result<TradeSettingItem>> = MutableLiveData()
    val updateResult: MutableLiveData<Result<String>> = MutableLiveData()
    val checkTokenResult: MutableLiveData<Result<String>> = MutableLiveData()
    val submitBCanResult: MutableLiveData<Result<String>> = MutableLiveData()

    val isDelayTipShow: MutableLiveData<Boolean> = MutableLiveData(false)

    fun checkFirstLaunchTrade(context: Context,onJumpTo:(String)->Unit) {
        LogUtils.DEBUG.e("jumpToWakeup", "checkFirstLaunchTrade=[isFirst=${AppManager.isAppFirstLaunch}]")
        if (!AccountUtil.isGuest(context) && AppManager.isAppFirstLaunch == true && AppManager.wakeupToPage == "") {
            viewModelScope.launch {
                val result = apiService.getWakeupPage("")

                if (result.isSuccessful) {
                    val need = result.data?.need ?: false
                    val page = result.data?.skipType ?: ""
                    // skipType is turned into a URL by TradeManager's toWebUrl extension; a null
                    // skipType is passed in as an empty string.
                    val pageInfo = with(TradeManager) { (result.data?.skipType?:"").toWebUrl() }
                    LogUtils.DEBUG.e("jumpToWakeup", "checkFirstLaunchTrade=result=>>>>[$need, $page]")
                    // Nothing happens when the server reports no need or the URL comes out empty.
                    if (!need || TextUtils.isEmpty(pageInfo)) return@launch

                    if (TradeManager.isTradeLoginRequired(page)) {
                        AppManager.wakeupToPage = page
                        AppManager.toUniformLoginPage(context,LoginEnterWay.TRADE.type)
                    } else {
                        // The callback receives the converted URL, not the raw skipType, and it
                        // runs inside the coroutine.
                        onJumpTo(pageInfo)
                    }
                }
            }
        }
        AppManager.isAppFirstLaunch = false
    }

    fun checkQuoteTipShow(isTipNeed:Boolean) {
        // The tip shows only when all three hold. For example, if the setting is enabled and the
        // tip is needed but the user closed it, the value is false.
        isDelayTipShow.value = (AppManager.appSetting.isDelayTipEnableInTrade && isTipNeed && !AppManager.isUserCloseQuoteTip())
    }

    fun checkTradeIdleOnResume() {
        viewModelScope.launch {
            val result = apiService.checkTradeToken()
            // Code 30231 is forwarded to checkTokenResult. Any other code, success included, posts
            // nothing and calls TradeManager.checkTimeForIdle instead.
            if (result.code == 30231) {
                checkTokenResult.postValue(result)
            } else {
                TradeManager.checkTimeForIdle()
            }
        }
    }

    fun getTradeSetting() {
        viewModelScope.launch {
            // With no token, or for a guest, no request is sent and settingResult is never posted.
            if (UniformUserService.getToken() != ""
                && !AccountUtil.isGuest(BUtils.getApp())
            ) {
                val result = apiService.getCustomerSetting(Setting.TRADE.code)
                if (result.isSuccessful) {
                    // When the server has no settings, a default TradeSettingItem is saved to the
                    // server and then posted. The result of that update is not checked.
                    val item = if (result.data == null) {
                        val one = TradeSettingItem()
                        val jsonItemObject = JSONObject(JsonUtil.beanToJson(one))
                        apiService.updateCustomerSetting(Setting.TRADE.code, jsonItemObject)
                        one
                    } else {
                        val item = TradeSettingItem()
                        (result.data as? Map<String, Any?>)?.let { map ->
                            if (map.containsKey("idleAutoLockDuration")) {
                                item.idleAutoLockDuration = map["idleAutoLockDuration"].toString()
                            }
                            if (map.containsKey("orderToConfirmByPwd")) {
                                item.orderToConfirmByPwd = map["orderToConfirmByPwd"].toString().toBoolean()
                            }
                            if (map.containsKey("orderToConfirmByDialog")) {
                                item.orderToConfirmByDialog = map["orderToConfirmByDialog"].toString().toBoolean()
                            }
                            if (map.containsKey("searchMarketPreference")) {
                                item.searchMarketPreference = map["searchMarketPreference"].toString()
                            }
                        }
                        item
                    }

                    // On success the code and item are posted without a message.
                    settingResult.postValue(Result<TradeSettingItem>().apply {
                        code = result.code
                        data = item
                    })
                } else {
                    // On failure the code and message are posted with no data.
                    val failedResult = Result<TradeSettingItem>()
                    failedResult.code = result.code
                    failedResult.message = result.message
                    settingResult.postValue(failedResult)
                }
            }
        }
    }

    fun updateBCanSign() {
        viewModelScope.launch {
            // Without a trade login result, nothing is sent or posted.
            TradeManager.getTradeLoginResult()?.let { it ->
                val result = apiService.updateBcanSign("Y", it.bcanMarket, TradeManager.tradingAccSeq)
                if (result.isSuccessful) {
                    // Only on success does the local status become "Y" and the config-change
                    // broadcast go out. The result is posted in both cases.
                    TradeManager.bcanStatus = "Y"
                    AppUtil.sendLocalBroadcast(
                        BUtils.getApp(),
                        "action.CHANGE_USER_CONFIG"
                    )
                }
                submitBCanResult.postValue(result)
            }
        }
    }

    fun updateItemSetting(settingType: Setting, key: String, value: Any) {
        viewModelScope.launch {
            // The value is sent as given, and the result is posted without being inspected.
            val result = apiService.updateCustomerItemSetting(settingType.code, key, value)
            updateResult.postValue(result)
        }
    }
}
