/*
 * Produces results for the trade-password reset screens locally, with no network call. Each step
 * draws Random().nextInt(5) and reports failure (code -1) when the draw is 0 or 3, otherwise
 * success (code 0). Messages are converted with LanguageTransfer.TRANSFER_TOTW when a non-null
 * context makes ThemeUtil.isTW true, and each step posts to its own LiveData.
 */
package com.dz.app.main.service.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dz.app.entity.InputProfile
import com.dz.common.ThemeUtil
import com.velvono.util.LanguageTransfer

import java.util.Random

/** 忘记交易密码共用的视图模型 */
class ForgetTradePwdViewModel : ViewModel() {
    val userProfile = MutableLiveData<InputProfile>()
    val submitCodeResult = MutableLiveData<Result<String?>>()
    val getCodeResult = MutableLiveData<Result<String?>>()
    val submitResetResult = MutableLiveData<Result<String?>>()

    public fun getSmsCode(mobile: String, areaCode: String, context: Context?) {
        val int = Random().nextInt(5)
        val contrastRes = Result<String?>()
        // The draw is 0 to 4 and only 0 and 3 are multiples of 3, so two of five outcomes fail;
        // for example 3 gives code -1 and 4 gives code 0.
        contrastRes.code = if (int % 3 == 0) -1 else 0
        contrastRes.message = if (int % 3 == 0) "验证码获取失败" else "验证码获取成功"
        // A null context skips the conversion and keeps the original message.
        if (context != null && ThemeUtil.isTW(context)) {
            contrastRes.message = LanguageTransfer.TRANSFER_TOTW.formatValue(contrastRes.message)
        }
        getCodeResult.postValue(contrastRes)


    }

    fun onInputFinish(
        context: Context?,
        tradeAccount: String,
        idNo: String,
        mobile: String,
        areaCode: String
    ) {
        // All four inputs are stored in userProfile, then the code request follows with the same
        // context.
        userProfile.value = InputProfile(tradeAccount, idNo, mobile, areaCode)
        getSmsCode(mobile, areaCode, context)
    }

    fun submitCheckCode(code: String, context: Context?) {
        val int = Random().nextInt(5)
        val contrastRes = Result<String?>()
        contrastRes.code = if (int % 3 == 0) -1 else 0
        contrastRes.message = if (int % 3 == 0) "验证失败" else "验证成功"
        if (context != null && ThemeUtil.isTW(context)) {
            contrastRes.message = LanguageTransfer.TRANSFER_TOTW.formatValue(contrastRes.message)
        }
        submitCodeResult.postValue(contrastRes)
    }

    fun submitResetPwd(pwd: String, code: String, context: Context?) {
        val int = Random().nextInt(5)
        val contrastRes = Result<String?>()
        contrastRes.code = if (int % 3 == 0) -1 else 0
        contrastRes.message =
            if (int % 3 == 0){
                "提交失败"
            }else "提交成功"
        if (context != null && ThemeUtil.isTW(context)) {
            contrastRes.message = LanguageTransfer.TRANSFER_TOTW.formatValue(contrastRes.message)
        }
        submitResetResult.postValue(contrastRes)
    }
}
