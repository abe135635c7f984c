/*
 * Binds a mobile number to a third-party login via bindCode, and requests the SMS code used for
 * that binding. Failures reach observers as a code and message in bindResult. A completed bind
 * arrives in loginResult wrapped in a DzEvent.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.entity.LoginResItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.common.DzEvent
import com.dz.common.queryQuoteServer
import kotlinx.coroutines.launch

class BindPhoneViewModel : ViewModel() {
    private val apiService = RetrofitBuilder.getApiService()

    val bindResult = MutableLiveData<Result<String>>()
    val loginResult = MutableLiveData<DzEvent<LoginResItem>>()
    val getCodeResult = MutableLiveData<Result<String>>()

    fun bindPhone(
        bindCode: String, areaCode: String, mobile: String, code: String,
    ) {
        viewModelScope.launch {
            val res = apiService.bindMobileWithThirdParty(
                bindCode, code, areaCode, mobile)
            // A failed bind posts its code and message and stops there, so loginResult is not
            // posted.
            if (res.isSuccessful().not()) {
                bindResult.postValue(Result<String>().apply {
                    this.code = res.code
                    this.message = res.message
                })
                return@launch
            }

            // When the type is TOKEN, login is posted only after queryQuoteServer succeeds;
            // otherwise the quote server's code and message go to bindResult.
            if (res.data.type != "TOKEN") {
                loginResult.postValue(DzEvent(res.data))
            } else {
                //如果type返回TOKEN，表示还需要去调用指数接口，如果指数接口返回不正常提示错误
                val indexResult = apiService.queryQuoteServer()
                if (indexResult.isSuccessful()) {
                    loginResult.postValue(DzEvent(res.data))
                } else {
                    bindResult.postValue(Result<String>().apply {
                        this.code = indexResult.code
                        this.message = indexResult.message
                    })
                    return@launch
                }
            }
        }
    }

    /**
     * Posts the server's code and message whether or not the request succeeded, so observers must
     * check the code.
     */
    fun getSmsCode(mobile: String, areaCode: String) {
        viewModelScope.launch {
            val result =
                apiService.sendSmsCode(areaCode, mobile, "LOGIN_BIND_MOBILE")
            getCodeResult.postValue(Result<String>().apply {
                this.code = result.code
                this.message = result.message
            })
        }
    }
}
