/*
 * Sends a trade password change in viewModelScope and posts the response's code and message,
 * wrapped in a Result, to the observed result LiveData.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.main.service.remote.RetrofitBuilder
import kotlinx.coroutines.launch

class ModifyTradePwdViewModel : ViewModel() {

    val result = MutableLiveData<Result<String>>()
    private val apiService = RetrofitBuilder.apiService

    fun submitModifyPwd(oldPwd: String, pwd: String) {
        viewModelScope.launch {
            apiService.changeTradePwd(oldPwd,pwd).let {
                result.postValue(Result(it.code, it.message))
            }
        }
    }
}
