/*
 * Drives the verification code screens. Call init first to set the service type and mobile; for
 * the 2FA type it also builds the list of sending ways and selects a default. requestVerifyCode
 * and submit each post a Result with code 0 or -1 and a message. Each outcome is drawn at random,
 * and the message is converted to traditional Chinese when ThemeUtil.isTW holds.
 */
package com.dz.app.main.service.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dz.app.entity.FAWayItem
import com.dz.common.ThemeUtil
import com.velvono.util.LanguageTransfer

import java.util.Random

class VerifyCodeViewModel : ViewModel() {
    companion object {
        //忘记服务密码 重置服务密码
        const val TYPE_RESET_SERVICE_PWD = 1
        //忘记交易密码 重置交易密码
        const val TYPE_RESET_TRADE_PWD = 2

        //绑定服务账号
        const val TYPE_BIND_SERVICE_ACCOUNT = 3

        //下一步
        const val NEXT_STEP = "input_code_next_flow"
        //上一步
        const val PREVIOUS_STEP = "input_code_previous_flow"

        //二次校验
        const val TYPE_2FA_AUTH = 4
    }

    /**
     * Stays 0 until init runs. No type constant equals 0, so before init neither method takes the
     * 2FA branch.
     */
    private var serviceType = 0

    val userMobile = MutableLiveData<String>()
    val sendWayList = MutableLiveData<List<FAWayItem>>()
    val sendWay = MutableLiveData<FAWayItem>()
    val submitCodeResult = MutableLiveData<Result<String>>()
    val getCodeResult = MutableLiveData<Result<String>>()
    val destination = MutableLiveData<String>()

    fun init(type: Int, mobile: String) {
        userMobile.value = mobile
        serviceType = type

        // Only the 2FA type fills sendWayList and sendWay. Other types leave both unset.
        if (serviceType == VerifyCodeViewModel.TYPE_2FA_AUTH) {
            val ways = mutableListOf<FAWayItem>()
            //模拟数据
            ways.add(FAWayItem(true, false, 0, "18999999999"))
            ways.add(FAWayItem(false, false, 1, "app@mail.example"))
            ways.add(FAWayItem(false, false, 0, "17888888888"))

            var isSetDefault = false
            // Every default item is assigned in turn, so the last default wins. Here only the
            // first entry is default, so it is selected.
            ways.forEach { item ->
                if (item.isDefault) {
                    sendWay.value = item
                    isSetDefault = true
                }
            }
            // With no default, the first entry is used. An empty list leaves sendWay unset.
            if (!isSetDefault && ways.isNotEmpty()) {
                sendWay.value = ways[0]
            }
            // sendWay is set at once through value, which needs the main thread, while the list is
            // posted. List observers may therefore be notified after sendWay ones.
            sendWayList.postValue(ways)
        }
    }

    fun requestVerifyCode(context: Context?) {
        if (serviceType == VerifyCodeViewModel.TYPE_2FA_AUTH) {
            sendWay.value?.let { sendWayItem ->

            }
        }
        //模拟结果
        val isSuccess = Random().nextInt(5) % 3 == 0
        // nextInt(5) yields 0 to 4, and only 0 and 3 pass % 3 == 0, so success comes in 2 of 5
        // draws.
        getCodeResult.postValue(Result<String>().apply {
            // Each branch sets the Result's code inside apply and yields the message text.
            var desc = if (isSuccess) {
                code = 0
                "验证码获取成功"
            } else {
                code = -1
                "验证码获取失败"
            }
            // A null context leaves the message untranslated.
            context?.let {
                if (ThemeUtil.isTW(it)) desc =
                    LanguageTransfer.TRANSFER_TOTW.formatValue(desc)
            }
            message = desc
        })
    }

    fun submit(code: String, context: Context?){
        //模拟结果
        val isSuccess = Random().nextInt(5) % 3 == 0
        // Uses the same 2-in-5 success draw as requestVerifyCode.
        submitCodeResult.postValue(Result<String>().apply {
            var desc = if (isSuccess) {
                // this.code is needed because the parameter named code shadows the Result
                // property.
                this.code = 0
                "验证成功"
            } else {
                this.code = -1
                "验证失败"
            }
            // The message is converted the same way as in requestVerifyCode, and left as is when
            // context is null.
            context?.let {
                if (ThemeUtil.isTW(it)) desc =
                    LanguageTransfer.TRANSFER_TOTW.formatValue(desc)
            }
            message = desc
        })
    }
}
