/*
 * Holds the state of the third-party account binding screen. queryBindList fills a private cache
 * and bindList from the server. toNextFlow then selects a channel and either requests Facebook
 * authorization through a one-shot event or routes to unbinding through destination. submitBind
 * and submitUnbind both act on currentThirdParty, so a selection must be made first. Results reach
 * observers through LiveData posted from viewModelScope coroutines.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.R
import com.dz.app.entity.ThirdParty
import com.dz.app.entity.ThirdPartyBindItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.common.BUtils
import com.dz.common.DzEvent
import kotlinx.coroutines.launch

/** 服务设置：第三方账号绑定与解绑逻辑 */
class ThirdPartyBindViewModel : ViewModel() {
    private val apiService: UniformUserService = RetrofitBuilder.apiService

    val bindList: MutableLiveData<List<ThirdPartyBindItem>> = MutableLiveData()
    var currentThirdParty: MutableLiveData<ThirdPartyBindItem> = MutableLiveData()
    val destination: MutableLiveData<String> = MutableLiveData()
    val unbindResult: MutableLiveData<Result<String>> = MutableLiveData()
    val thirdPartyAuthResult: MutableLiveData<Result<String>> = MutableLiveData()
    val openFacebookAuth: MutableLiveData<DzEvent<String>> = MutableLiveData()

    private val cacheList: MutableList<ThirdPartyBindItem> = ArrayList()

    companion object {
        const val BIND_STATUS = "bind_status"
        const val THIRD_PARTY_BIND = "third_party_bind"
        const val THIRD_PARTY_UNBIND = "third_party_unbind"
    }

    // 0: 微信, 1: Facebook
    private fun getChannelByType(type: Int): String {
        // Type 0 maps to the WX channel and 1 to Facebook; any other type maps to "".
        return when (type) {
            0 -> ThirdParty.WX.channel
            1 -> ThirdParty.FACEBOOK.channel
            else -> ""
        }
    }

    fun setCurrentThirdParty(type: Int) {
        // Searches cacheList, not bindList. When several items share a channel, the last one wins;
        // with no match, the previous selection stays.
        for (i in cacheList) {
            if (i.channel == getChannelByType(type)) {
                currentThirdParty.value = i
            }
        }
    }

    fun toNextFlow(type: Int) {
        setCurrentThirdParty(type)
        bindList.value?.let {
            for (i in it) {
                if (i.channel == getChannelByType(type)) {
                    // Only an explicit false starts authorization and only an explicit true routes
                    // to unbinding.
                    if (i.isBind == false) {
                        getThirdPartyAuth(type)
                    } else if (i.isBind == true) {
                        // 以准备跳转到解绑流程
                        destination.value = THIRD_PARTY_UNBIND
                    }
                }
            }
        }
    }

    private fun getThirdPartyAuth(type: Int) {
        // Only type 1 emits an event; type 0 starts no authorization here.
        if (type == 1) {
            openFacebookAuth.postValue(DzEvent("auth_facebook"))
        }
    }

    fun queryBindList() {
        viewModelScope.launch {
            val result = apiService.getThirdPartyBindList()
            // On failure or empty data, observers get an empty list while cacheList keeps its
            // earlier items, so selection can still find them.
            if (result.isSuccessful && !result.data.isNullOrEmpty()) {
                cacheList.clear()
                cacheList.addAll(result.data!!)
                bindList.postValue(result.data!!)
            } else {
                bindList.postValue(arrayListOf())
            }
        }
    }

    fun submitBind(authCode: String) {
        viewModelScope.launch {
            // With nothing selected, no request is sent and no result is posted.
            currentThirdParty.value?.let {
                val result = apiService.bindThirdParty(
                    it.channel,
                    authCode
                )
                // The server result is posted unchanged, whether it succeeded or failed.
                thirdPartyAuthResult.postValue(result)
            }
        }
    }

    fun submitUnbind(pwd: String) {
        viewModelScope.launch {
            currentThirdParty.value?.let {
                val checkPwdResult = apiService.checkServicePwd(pwd)
                // Unbinding is requested only after the password check succeeds. Otherwise a
                // Result carrying the check's code and a localized failure message is posted
                // instead.
                if (checkPwdResult.isSuccessful && checkPwdResult.data?.success == true) {
                    val result = apiService.unbindThirdParty(it.channel)
                    unbindResult.postValue(result)
                } else {
                    unbindResult.postValue(Result<String>().apply {
                        code = checkPwdResult.code
                        message = BUtils.getApp().getString(
                            R.string.third_party_unbind_check_failed
                        )
                    })
                }
            }
        }
    }
}
