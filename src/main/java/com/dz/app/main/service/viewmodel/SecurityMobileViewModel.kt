/*
 * Drives the change of a security mobile number through four remote calls, each started in
 * viewModelScope and reported through its own LiveData. The old number is proved first:
 * getSmsCode() with no mobile requests a code, and checkSmsCode() checks it. A code for the new
 * number then comes from getSmsCode(mobile, areaCode), and submitBindNewMobile() sends that code
 * with the new number. Observers must watch the LiveData that matches the step they started.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.main.service.remote.RetrofitBuilder
import kotlinx.coroutines.launch

class SecurityMobileViewModel : ViewModel() {

    private val apiService = RetrofitBuilder.getApiService()

    val getOldCodeResult = MutableLiveData<Result<String>>()

    val getCodeResult = MutableLiveData<Result<String>>()

    val oldCheckResult = MutableLiveData<Result<String>>()

    val bindResult = MutableLiveData<Result<String>>()

    //绑定手机
    val bindMobile = MutableLiveData<String>()


    /**
     * Posts the current mobile from the customer info. On an unsuccessful response nothing is
     * posted, so bindMobile keeps its previous value.
     */
    fun getBindMobile_2(){
        viewModelScope.launch {
            val response = apiService.getCustomerInfo()
            if (response.isSuccessful()){
                bindMobile.postValue(response.data!!.mobile)
            }
        }
    }


    fun checkSmsCode(code: String) {
        viewModelScope.launch {
            oldCheckResult.postValue(
                apiService.checkSecurityMobile(code)
            )
        }
    }

    /**
     * type [MODIFY_MOBILE_NEW]证明新的手机号码
     * type [MODIFY_MOBILE_OLD]证明老的手机号码
     */
    fun getSmsCode(mobile: String = "", areaCode: String = "") {
        viewModelScope.launch {
            // An empty mobile selects the old-number request, and its result goes to
            // getOldCodeResult instead of getCodeResult.
            if (mobile != "") {
                getCodeResult.postValue(
                    apiService.sendSmsCode(
                        mobile = mobile,
                        areaCode = areaCode,
                        type = "MODIFY_MOBILE_NEW"
                    )
                )
            } else {
                getOldCodeResult.postValue(
                    apiService.sendSmsCode(
                        type = "MODIFY_MOBILE_OLD"
                    )
                )
            }
        }
    }

    fun submitBindNewMobile(areaCode: String, mobile: String, code: String) {
        viewModelScope.launch {
            bindResult.postValue(
                apiService.modifySecurityMobile(
                    smsCode = code,
                    areaCode = areaCode,
                    newMobile = mobile
                )
            )
        }
    }
}
