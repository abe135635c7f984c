/*
 * Holds the auto-login settings state and exposes it through LiveData. Call init first: it
 * publishes the locally saved keep-alive time and fetches the server's login setting. Turning
 * auto-login on goes through a password check before the setting update is sent, and switchStatus
 * reports the resulting switch state. submitLoginSetting sends an update without the check and
 * reports the raw response through updateResult.
 */
package com.dz.app.main.service.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.entity.CheckPwdItem
import com.dz.app.entity.LoginSettingItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.manager.Setting
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.dz.common.DzEvent
import com.velvono.util.JsonUtil
import kotlinx.coroutines.launch
import org.json.JSONObject

class AutoLoginSettingViewModel : ViewModel() {

    /**
     * Posted true only after both the password check and the update succeed, and false if either
     * fails.
     */
    private val switchStatus = MutableLiveData<Boolean>()

    private val keepAliveTime = MutableLiveData<Int>()

    /**
     * Carries the server message when the password passed but the setting update failed.
     */
    private val msgEvent = MutableLiveData<DzEvent<String>>()

    val loginSetting = MutableLiveData<Result<LoginSettingItem>>()

    val updateResult = MutableLiveData<Result<String>>()

    private val api: UniformUserService = RetrofitBuilder.getApiService()

    fun init(context: Context) {
        // This local shadows the field, so the field is reached through this.
        val keepAliveTime = AccountUtil.getKeepAliveTime(context)
        this.keepAliveTime.postValue(keepAliveTime)
        getLoginSetting()
    }

    fun getLoginSetting() {
        viewModelScope.launch {
            val response = api.getCustomerSetting(Setting.LOGIN.code)
            var item: LoginSettingItem? = null
            // With null data the item stays null, but the code and message are still posted.
            if (response.data != null) {
                item = JsonUtil.jsonToBean(response.data.toString(), LoginSettingItem::class.java)
            }
            val result = Result<LoginSettingItem>()
            result.code = response.code
            result.message = response.message
            result.data = item
            loginSetting.postValue(result)
        }
    }

    fun changeKeepAliveTime(time: Int) {
        // A zero is not saved, so the previously stored time stays in place.
        if (time != 0) {
            AccountUtil.saveKeepAliveTime(BUtils.getApp(), time)
        }
    }

    /**
     * The Boolean returned by submitResult is ignored. The callback learns the password verdict
     * before the update is sent.
     */
    fun checkUserPwdWhileSwitchOn(pwd: String, submitResult: (success: Boolean) -> Boolean) {
        viewModelScope.launch {
            val checkResult = api.checkServicePwd(pwd)
            // Because of short-circuit evaluation, data is read only when the request succeeded.
            if (!checkResult.isSuccessful || !(checkResult.data as CheckPwdItem).success) {
                submitResult.invoke(false)
                switchStatus.postValue(false)
                return@launch
            } else {
                submitResult.invoke(true)
            }
            val loginSettingItem = LoginSettingItem()
            loginSettingItem.autoLogin = true
            val json = JsonUtil.beanToJson(loginSettingItem)
            val jsonObject = JSONObject(json)
            val updateResult = api.updateCustomerSetting(Setting.LOGIN.code, jsonObject)
            if (updateResult.isSuccessful) {
                switchStatus.postValue(true)
            } else {
                msgEvent.postValue(DzEvent(updateResult.message))
                switchStatus.postValue(false)
            }
        }
    }

    fun getKeepAliveTime(): MutableLiveData<Int> {
        return keepAliveTime
    }

    fun getMsgEvent(): MutableLiveData<DzEvent<String>> {
        return msgEvent
    }

    fun getSwitchStatus(): MutableLiveData<Boolean> {
        return switchStatus
    }

    /**
     * Leaves switchStatus untouched, and the caller must observe updateResult.
     */
    fun submitLoginSetting(isAutoLogin: Boolean) {
        viewModelScope.launch {
            val loginSettingItem = LoginSettingItem()
            loginSettingItem.autoLogin = isAutoLogin
            val jsonString = JsonUtil.beanToJson(loginSettingItem)
            val params = JSONObject(jsonString)
            val result = api.updateCustomerSetting(Setting.LOGIN.code, params)
            updateResult.postValue(result)
        }
    }
}
