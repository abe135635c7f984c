/*
 * Drives the password-reset flow over UniformUserService. onInputFinish stores the phone in
 * userProfile and requests an SMS code, submitCheckCode verifies the code and keeps the returned
 * token in resCode, and submitResetPwd sends that token with the new password. Each network call
 * runs in viewModelScope and posts a Result that carries only a code and message to its own
 * LiveData. When the reset response's data type is TOKEN, the quote server is queried. On success
 * the phone becomes the newest login history entry before loginResult is posted.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dz.app.entity.InputProfile
import com.dz.app.entity.LoginResItem
import com.dz.app.entity.UserLoginItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.dz.common.queryQuoteServer
import com.dz.common.removeDivider

import kotlinx.coroutines.launch

/** 忘记密码共用的视图模型 */
class ForgetPwdViewModel : ViewModel() {
    val userProfile = MutableLiveData<InputProfile>()
    val submitCodeResult = MutableLiveData<Result<String?>>()
    val getCodeResult = MutableLiveData<Result<String?>>()
    val submitResetResult = MutableLiveData<Result<String?>>()
    val loginResult = MutableLiveData<Result<LoginResItem>>()

    /** 忘记密码的验证码校验接口会返回一个token，后面重置密码会用到 */
    private var resCode = ""
    private val apiService: UniformUserService = RetrofitBuilder.apiService

    /**
     * Builds the history with the new item first, then the older entries that are not sameAs it,
     * so a repeated account moves to the front instead of appearing twice; 0 is passed for both
     * the list and the login mode, the same value used as mode in the item from submitResetPwd.
     */
    private fun saveLoginHistory(loginInfo: UserLoginItem) {
        val list = arrayListOf<UserLoginItem>()
        list.add(loginInfo)
        val app = BUtils.getApp()
        AccountUtil.saveAccount(app, loginInfo.phone)
        val historyList = AccountUtil.getLoginAccountList(app, 0)
        historyList.forEach {
            if (!it.sameAs(loginInfo)) {
                list.add(it)
            }
        }
        AccountUtil.saveLoginAccountList(app, list, 0)
        AccountUtil.saveLoginMode(app, 0)
    }

    fun onInputFinish(mobile: String, areaCode: String) {
        userProfile.value = InputProfile("", "", mobile, areaCode)
        getSmsCode(mobile, areaCode)
    }

    fun submitCheckCode(code: String) {
        // Does nothing until onInputFinish has set userProfile, since the area code and mobile
        // come from it.
        userProfile.value?.also {
            viewModelScope.launch {
                val res = apiService.checkSmsCode(
                    it.areaCode,
                    it.userMobile,
                    "RESET_PWD",
                    code
                )
                if (res.isSuccessful) {
                    // The token kept here is the one submitResetPwd sends; on failure resCode
                    // keeps its previous value.
                    resCode = res.data!!
                }
                val result = Result<String?>()
                result.code = res.code
                result.message = res.message
                submitCodeResult.postValue(result)
            }
        }
    }

    fun submitResetPwd(pwd: String, smsCode: String) {
        userProfile.value?.also {
            viewModelScope.launch {
                // Authorizes the reset with the token stored by submitCheckCode, so that call must
                // have succeeded first.
                val res = apiService.resetPwd(resCode, pwd)
                val result = Result<String?>()
                result.code = res.code
                result.message = res.message
                submitResetResult.postValue(result)
                if (!res.isSuccessful) return@launch
                val data = res.data
                // A successful reset whose data is null or not TOKEN-typed is posted to
                // loginResult as is, with no quote query and no history update.
                if (data?.type != "TOKEN") {
                    loginResult.postValue(res)
                    return@launch
                }

                val res1 = apiService.queryQuoteServer()
                // History is saved only when the quote server query succeeds. On failure the
                // query's error is posted as the login result instead.
                if (res1.isSuccessful) {
                    /** 登录成功后将用户信息保存下来 */
                    val areaCode = it.areaCode
                    val phone = it.userMobile.removeDivider()
                    val item = UserLoginItem(phone = phone, areaCode = areaCode, mode = 0)
                    saveLoginHistory(item)
                } else {
                    val result1 = Result<LoginResItem>()
                    result1.code = res1.code
                    result1.message = res1.message
                    loginResult.postValue(result1)
                    return@launch
                }
                loginResult.postValue(res)
            }
        }
    }

    /**
     * Unlike onInputFinish, this leaves userProfile untouched and only forwards the response's
     * code and message to getCodeResult.
     */
    fun getSmsCode(mobile: String, areaCode: String) {
        viewModelScope.launch {
            val res = apiService.sendSmsCode(areaCode, mobile, "RESET_PWD")
            val result = Result<String?>()
            result.code = res.code
            result.message = res.message
            getCodeResult.postValue(result)
        }
    }
}
