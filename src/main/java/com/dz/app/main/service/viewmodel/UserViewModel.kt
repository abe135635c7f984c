package com.dz.app.main.service.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.entity.BannerItem
import com.dz.app.entity.UserResItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.uploadFileItem
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.common.BUtils
import java.io.File
import kotlinx.coroutines.launch

/**
 * The user's own data: profile (nickname, avatar, service password), the user-centre banner, the
 * unread message count, the quote permission tips and the account log-off. Screens of one activity
 * share it through the activity's ViewModelProvider.
 */
class UserViewModel : ViewModel() {

    /**
     * Each view model instance gets its service from RetrofitBuilder once.
     */
    private val apiService = RetrofitBuilder.getApiService()

    // Posted only when the query succeeds, so observers always get a non-null profile.
    val userInfo = MutableLiveData<UserResItem>()

    // Result of a nickname, avatar or password change.
    val submitResult = MutableLiveData<Result<*>>()

    // Result of sending the SMS code for the password change.
    val getCodeResult = MutableLiveData<Result<String>>()

    val bannerResult = MutableLiveData<Result<BannerItem>>()

    // Level and supplier text of the current quote permission.
    val quoteTips = MutableLiveData<String>()

    /**
     * This LiveData has the same name as the function that fills it, which Kotlin allows for a
     * property and a function.
     */
    val checkBindingSecurityAccount = MutableLiveData<Result<String>>()

    val unregisterAccount = MutableLiveData<Result<String>>()

    /**
     * Kept private so only queryUnreadNum posts; screens read it through getUnreadMsgCount.
     */
    private val unreadCount = MutableLiveData<Int>()

    fun getUnreadMsgCount(): LiveData<Int> = unreadCount

    fun queryUserInfo() {
        viewModelScope.launch {
            val res = apiService.getCustomerInfo()
            // A failed query posts nothing, so observers keep the last profile they got.
            if (res.isSuccessful && res.data != null) {
                userInfo.postValue(res.data)
            }
        }
    }

    fun updateNickname(nickname: String) {
        viewModelScope.launch {
            // postValue keeps only the latest value until the main thread delivers it, so quick
            // successive submits may show only the last result.
            submitResult.postValue(apiService.updateNickname(nickname))
        }
    }

    /**
     * Uploads the image first; its address then becomes the avatar. A failed upload is posted as
     * the submit result.
     */
    fun updateAvatar(file: File) {
        viewModelScope.launch {
            val upload = apiService.uploadFileItem(file, "customer_modify_avatar")
            // Observers of submitResult get the upload's Result here, not the avatar update's.
            if (!upload.isSuccessful || upload.data == null) {
                submitResult.postValue(upload)
                return@launch
            }
            // data is non-null here after the check above, and the avatar update only runs after a
            // successful upload.
            submitResult.postValue(apiService.updateAvatar(upload.data.url))
        }
    }

    // The code goes to the mobile number bound to the logged-in account.
    fun getSmsCodeForUpdatePwd() {
        viewModelScope.launch {
            getCodeResult.postValue(apiService.sendSmsCode(type = "MODIFY_PWD"))
        }
    }

    fun updatePwd(smsCode: String, pwd: String) {
        viewModelScope.launch {
            submitResult.postValue(apiService.updatePwd(smsCode, pwd))
        }
    }

    fun queryUserBanner() {
        viewModelScope.launch {
            bannerResult.postValue(apiService.queryBanner("USER_CENTER"))
        }
    }

    /**
     * Sums the unread messages of all types; the total is also kept in AppManager for screens
     * without this view model.
     */
    fun queryUnreadNum() {
        viewModelScope.launch {
            val res = apiService.queryUnreadMsgNum()
            if (res.isSuccessful && res.data != null) {
                // An empty list gives 0; e.g. types with 2, 0 and 5 unread give 7.
                val total = res.data.sumOf { it.unreadNum }
                // AppManager is updated before the post, so a screen reading it when the observer
                // fires sees the same total.
                AppManager.unReadMsgCount = total
                unreadCount.postValue(total)
            }
        }
    }

    fun getQuotePermission() {
        viewModelScope.launch {
            val res = apiService.getQuotePermission()
            if (res.isSuccessful && res.data != null) {
                // This call must stay before the tips are read from GlobalConfig.levelObject.
                GlobalConfig.checkQuotePermission(res.data)
                quoteTips.postValue(GlobalConfig.levelObject.getQuoteLevelAndSupplier(BUtils.getApp()))
            }
        }
    }

    fun checkBindingSecurityAccount() {
        viewModelScope.launch {
            checkBindingSecurityAccount.postValue(apiService.checkBindingSecurityAccount())
        }
    }

    fun unregisterAccount(pwd: String) {
        viewModelScope.launch {
            unregisterAccount.postValue(apiService.unregisterAccount(pwd))
        }
    }
}
