/*
 * Fills the security settings screen. The auto-login and trade authentication labels come
 * synchronously from locally stored account settings. One coroutine then loads the customer
 * number, the mobile and the third-party bind state from the server. The two remote calls run one
 * after another in that coroutine, so the bind list is requested only after customer info returns.
 */
package com.dz.app.main.service.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.R
import com.dz.app.entity.ThirdPartyBindItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.common.AccountUtil
import kotlinx.coroutines.launch

class SecuritySetViewModel : ViewModel() {

    val serviceNum = MutableLiveData<String>()

    val mobile = MutableLiveData<String>()

    val thirdPartyBind = MutableLiveData<ThirdPartyBindItem>()

    val autoLogin = MutableLiveData<String>()

    val tradeAuth = MutableLiveData<String>()


    private val apiService = RetrofitBuilder.getApiService()

    fun init(context: Context){
        val pair = AccountUtil.getAutoLoginStatus(context)
        val face = AccountUtil.getBiometricType(context,"")

        // The value is set directly rather than posted, so init() must be called on the main
        // thread.
        autoLogin.value = when{
            pair -> context.getString(R.string.security_auto_login_on)
            else -> context.getString(R.string.security_auto_login_off)
        }

        // 1: fingerprint, 2: face, otherwise password
        tradeAuth.value = when(face){
            1 -> context.getString(R.string.security_biometric_login_fingerprint)
            2 -> context.getString(R.string.security_biometric_login_face)
            else -> context.getString(R.string.security_login_pwd)
        }

        viewModelScope.launch {
            val customer = apiService.getCustomerInfo()
            // A failed customer request leaves serviceNum and mobile unset, but the coroutine
            // still goes on to request the bind list.
            if (customer.isSuccessful()){
                serviceNum.postValue(customer.data!!.cusNo.toString())
                mobile.postValue(customer.data!!.mobile)
            }

            val thirdParty = apiService.getThirdPartyBindList()
            if (thirdParty.isSuccessful()){
                val list = thirdParty.data
                if (list != null && list.isNotEmpty()){
                    // isBind latches true at the first bound item, so one bound account is enough:
                    // [false, true, false] gives true.
                    var isBind = false
                    list?.forEach {
                        if (!isBind){ isBind = it.isBind
                        }
                    }
                    thirdPartyBind.value = ThirdPartyBindItem(isBind = isBind)
                }else{
                    thirdPartyBind.value = ThirdPartyBindItem(isBind = false)
                }
            }else{
                // Empty, null and failed lists all report not bound, so an observer gets a value
                // in each of these cases.
                thirdPartyBind.value = ThirdPartyBindItem(isBind = false)
            }
        }
    }
}
