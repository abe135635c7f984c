/*
 * Loads and saves the customer's settings through the remote API, one settings group at a time,
 * with each group chosen by the code of a Setting value. Each request runs in viewModelScope, so
 * it is cancelled when the ViewModel is cleared. The fetch methods post to the LiveData for their
 * group. Both update methods post to the shared updateResult, so an observer cannot tell which
 * update a value came from.
 */
package com.dz.app.main.service.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.entity.GeneralSettingItem
import com.dz.app.entity.MessageSettingItem
import com.dz.app.entity.QuoteSettingItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.manager.AppManager
import com.dz.app.manager.Setting
import com.dz.common.AccountUtil
import com.velvono.util.JsonUtil
import kotlinx.coroutines.launch
import org.json.JSONObject

class SettingViewModel : ViewModel() {

    /**
     * Written by both updateItemSetting and updateSetting.
     */
    val updateResult = MutableLiveData<Result<String>>()

    private val apiService = RetrofitBuilder.apiService
    val quoteSetting: MutableLiveData<Result<QuoteSettingItem>> = MutableLiveData<Result<QuoteSettingItem>>()
    val commonSetting: MutableLiveData<Result<GeneralSettingItem>> = MutableLiveData<Result<GeneralSettingItem>>()
    val messageSetting: MutableLiveData<Result<MessageSettingItem>> = MutableLiveData<Result<MessageSettingItem>>()

    /**
     * 更新推送设备的语言类型
     */
    fun updatePushWithLanguageChanged(context: Context) {
        // The user id is read from context before the coroutine starts. Guests get 0, and so does
        // a signed-in user whose info is null.
        val uid = if (AccountUtil.isGuest(context)) {
            0
        } else {
            AccountUtil.getUniformUserInfo(context)?.id ?: 0
        }
        viewModelScope.launch {
            val deviceId = AppManager.deviceId
            // When no device id is known, no request is sent and nothing is posted.
            if (!deviceId.isNullOrBlank()) {
                apiService.updateDeviceForPush(deviceId, uid)
            }
        }
    }

    /**
     * 获取常用设置
     */
    fun fetchCommonSetting() {
        viewModelScope.launch {
            val result = apiService.getCustomerSetting(Setting.GENERAL.code)
            commonSetting.postValue(
                result.wrapInfo {
                    // The payload handed to the lambda is turned back into a string with toString
                    // and then parsed into the bean.
                    JsonUtil.jsonToBean(it.toString(), GeneralSettingItem::class.java)
                }
            )
        }
    }

    /**
     * 获取消息推送设置
     */
    fun fetchMessageSetting() {
        viewModelScope.launch {
            val result = apiService.getCustomerSetting(Setting.MESSAGE.code)
            messageSetting.postValue(
                result.wrapInfo {
                    JsonUtil.jsonToBean(it.toString(), MessageSettingItem::class.java)
                }
            )
        }
    }

    /**
     * 获取报价单设置
     */
    fun getQuotationSetting() {
        viewModelScope.launch {
            val result = apiService.getCustomerSetting(Setting.QUOTATION.code)
            quoteSetting.postValue(
                result.wrapInfo { JsonUtil.jsonToBean(it.toString(), QuoteSettingItem::class.java) }
            )
        }
    }

    /**
     * 更新单个属性
     */
    fun updateItemSetting(settingType: Setting, key: String, value: Any) {
        viewModelScope.launch {
            // Only one key of the group is sent, and the server's Result is passed on unchanged.
            val result = apiService.updateCustomerItemSetting(settingType.code, key, value)
            updateResult.postValue(result)
        }
    }

    /**
     * 更新用户设置
     * @param item JSONObject，或可转换为Json的对象
     */
    fun updateSetting(settingType: Setting, item: Any) {
        viewModelScope.launch {
            // A JSONObject is sent as it is. Any other object is serialized with beanToJson and
            // then parsed into a JSONObject.
            val jsonObject = if (item is JSONObject) {
                item
            } else {
                JSONObject(JsonUtil.beanToJson(item))
            }
            val result = apiService.updateCustomerSetting(settingType.code, jsonObject)
            updateResult.postValue(result)
        }
    }
}
