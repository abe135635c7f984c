/*
 * Runs a fingerprint authorization flow for a screen and reports the outcome through
 * IAuthorizeCallback, after a toast whose text depends on isOpenAuthorize.
 * openFingerprintAuthorize is the entry point: it asks BiometricManager about weak biometrics,
 * then either shows a BiometricPrompt or, when nothing is enrolled, a dialog that can open the
 * system enrollment screen. That screen is started with request code 8888, so the host must
 * forward its onActivityResult here to finish the flow. The two enrollment flags link the dialog's
 * error path to onActivityResult, where they decide between re-checking the device and failing.
 */
package com.dz.app.main.user

import android.app.Activity
import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricPrompt.AuthenticationCallback
import androidx.biometric.BiometricPrompt.AuthenticationResult
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dz.app.R
import com.dz.app.widget.dialog.DialogManager
import com.velvono.util.CommonUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * Description  指纹认证
 */
class BiometricHelper constructor(
    val isOpenAuthorize: Boolean = false,
    val context: Context,
    val callback: IAuthorizeCallback
) {
    /**
     * Cleared when the enrollment screen could not be started and never set back, so from then on
     * every non-OK result for request 8888 re-checks the device instead of failing.
     */
    private var isEnrollApiSupport = true

    //标识被调用的方法是否报错
    private var isEnrollError = false

    /**
     * The device counts as authorized if it now reports weak biometrics as usable, with no prompt
     * shown; any other status reports failure.
     */
    private fun checkFingerprintAgain() {
        val biometricManager: BiometricManager = BiometricManager.from(context)
        if (biometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
            LogUtils.DEBUG.e("应用可以进行生物识别技术进行身份验证")
            onAuthorizeSuccess()
        } else {
            onAuthorizeFail()
        }
    }

    /**
     * In open mode the message is the failure template with the fingerprint label inserted,
     * otherwise the unlock-failed text; the toast is shown before the callback runs.
     */
    private fun onAuthorizeFail() {
        val msg = if (isOpenAuthorize) {
            String.format(
                context.getString(R.string.verify_open_biometric_failed),
                context.getString(R.string.verify_trade_setting_biometric_finger2)
            )
        } else {
            context.getString(R.string.trade_unlock_authorize_failed)
        }
        CommonUtils.toast(context, msg)
        callback.onAuthorizeResult(false)
    }

    /**
     * Same shape as onAuthorizeFail with the success strings, ending in onAuthorizeResult(true).
     */
    private fun onAuthorizeSuccess() {
        val msg = if (isOpenAuthorize) {
            String.format(
                context.getString(R.string.verify_open_biometric_success),
                context.getString(R.string.verify_trade_setting_biometric_finger2)
            )
        } else {
            context.getString(R.string.trade_unlock_authorize_success)
        }
        CommonUtils.toast(context, msg)
        callback.onAuthorizeResult(true)
    }

    private fun showBiometricPrompt() {
        val promptInfo: BiometricPrompt.PromptInfo
        // The title follows the same mode switch as the toasts: enabling fingerprint versus
        // unlocking.
        val promptTitle =  if (isOpenAuthorize) context.getString(R.string.verify_open_fingerprint_prompt_title) else context.getString(R.string.authorize_to_unlock)
        promptInfo =  BiometricPrompt.PromptInfo.Builder()
            .setTitle(promptTitle)
            .setNegativeButtonText(context.getString(R.string.btn_cancel))
            .build()
        val authenticationCallback = object : AuthenticationCallback() {
            // Receives terminal errors, including a tap on the negative button set above, so
            // cancelling the prompt is reported as a failed authorization.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                LogUtils.DEBUG.e("Authentication error:[$errorCode, $errString]")
                onAuthorizeFail()
            }

            // This runs on each rejected attempt while the prompt stays open; the final result
            // arrives through the error or success callback.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                LogUtils.DEBUG.e("Authentication attempt rejected")
            }

            override fun onAuthenticationSucceeded(result: AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                LogUtils.DEBUG.e("生物识别验证通过：$result")
                onAuthorizeSuccess()
            }
        }
        // The prompt needs a Fragment or FragmentActivity host, and the cast through Any lets a
        // Context be tested against Fragment. For any other context no prompt is shown and the
        // callback is never called.
        if ((context as Any) is Fragment) {
            val biometricPrompt: BiometricPrompt = BiometricPrompt(context as Any as Fragment, authenticationCallback)
            biometricPrompt.authenticate(promptInfo)
        } else if (context is FragmentActivity) {
            val biometricPrompt: BiometricPrompt = BiometricPrompt(context, authenticationCallback)
            biometricPrompt.authenticate(promptInfo)
        }
    }

    private fun showRecordFingerprintHintDialog() {
        val title = UIUtils.getString(context, R.string.verify_open_no_fingerprint_hint)
        val hint = ""
        val positive = UIUtils.getString(context, R.string.btn_cancel)
        val negative = UIUtils.getString(context, R.string.btn_confirm)
        // BUTTON_NEGATIVE reports failure at once, while BUTTON_POSITIVE opens enrollment and
        // leaves the result to onActivityResult.
        DialogManager.showTextConfirmDialog(
            context,
            title,
            hint,
            positive,
            negative,
            false
        ) { dialog, which, rawBundle ->
            when (which) {
                BUTTON_NEGATIVE -> onAuthorizeFail()
                BUTTON_POSITIVE -> try {
                    val intent = Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                    // The enrollment screen is asked to accept strong biometrics or the device
                    // credential.
                    intent.putExtra(
                        Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        BIOMETRIC_STRONG or DEVICE_CREDENTIAL
                    )
                    when (val host: Any = context) {
                        is Fragment -> {
                            host.startActivityForResult(intent, 8888)
                        }
                        is FragmentActivity -> {
                            host.startActivityForResult(intent, 8888)
                        }
                    }
                } catch (e: Exception) {
                    // Both flags are set so that, when the settings screen returns with a non-OK
                    // code, onActivityResult re-checks the device instead of failing; the fallback
                    // uses the same request code.
                    isEnrollApiSupport = false
                    isEnrollError = true
                    //无法打开生物识别录入页面时，跳转安全设置页面
                    e.printStackTrace()
                    val intent1 = Intent(Settings.ACTION_SECURITY_SETTINGS)
                    when (val host: Any = context) {
                        is Fragment -> {
                            host.startActivityForResult(intent1, 8888)
                        }
                        is FragmentActivity -> {
                            host.startActivityForResult(intent1, 8888)
                        }
                    }
                }
            }
        }
    }

    /**
     * The host must pass its activity results here, and codes other than 8888 are ignored.
     * RESULT_OK counts as success without re-checking the device. Example: after the catch path,
     * the first non-OK return clears isEnrollError and re-checks, and a later non-OK return still
     * re-checks because isEnrollApiSupport stays false.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 8888) {
            if (resultCode == Activity.RESULT_OK) {
                onAuthorizeSuccess()
            } else {
                // When enrollment could not be launched, the flag resets and the device is
                // queried again for a usable weak biometric.
                if (isEnrollError) {
                    isEnrollError = false
                    checkFingerprintAgain()
                    return
                }
                if (!isEnrollApiSupport) {
                    checkFingerprintAgain()
                } else {
                    onAuthorizeFail()
                }
            }
        }
    }

    fun openFingerprintAuthorize(){
        val biometricManager: BiometricManager = BiometricManager.from(context)
        // Only results 0 and 11 lead anywhere: 0 opens the prompt and 11 offers enrollment. Every
        // other status only logs, so the callback receives no result in those cases.
        when (biometricManager.canAuthenticate(BIOMETRIC_WEAK)) {
            -2 -> LogUtils.DEBUG.e( "该版本不支持生物识别")
            0 -> {
                LogUtils.DEBUG.e( "应用可以进行生物识别技术进行身份验证")
                showBiometricPrompt()
            }
            1 -> LogUtils.DEBUG.e( "生物识别功能当前不可用")
            12 -> LogUtils.DEBUG.e( "该设备上没有搭载可用的生物特征功能")
            11 -> {
                LogUtils.DEBUG.e( "用户没有录入生物识别数据")
                showRecordFingerprintHintDialog()
            }
            15 -> LogUtils.DEBUG.e( "需要安全更新后才可使用生物识别")
            -1 -> LogUtils.DEBUG.e( "未知状态")
            else -> {}
        }
    }

}
