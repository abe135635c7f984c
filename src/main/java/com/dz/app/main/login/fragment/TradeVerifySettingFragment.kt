/*
 * Drives a settings screen that chooses a biometric mode stored as an integer type: 0 hides the
 * biometric options, 1 is fingerprint and 2 is face. TradeVerifyViewModel holds the current type.
 * User actions save a new type with changeBiometricType and publish it on biometricType, and the
 * observer in initData redraws the switch, the radio group, the check icon and the hint texts from
 * that value. Choosing fingerprint checks the device first, then either shows a BiometricPrompt or
 * offers enrollment through system settings, whose outcome comes back in onActivityResult. Face
 * results arrive as a local broadcast. Selections made from code go through checkRadioButton or
 * clearCheck, so they never restart these flows.
 */
package com.dz.app.main.login.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.service.viewmodel.TradeVerifyViewModel
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.dialog.DialogManager
import com.velvono.common.BroadcastRegister
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

class TradeVerifySettingFragment : BaseFragment() {

    /**
     * Receiver handle for the face-auth local broadcast. It is assigned in initLayout and released
     * in onDestroy, and stays null if initLayout never ran.
     */
    private var register: BroadcastRegister? = null
    /**
     * Created on first use and scoped to this fragment through ViewModelProvider(this), so
     * initLayout, initData, the prompt callbacks and onActivityResult all share one instance.
     */
    private val tradeVerifyViewModel: TradeVerifyViewModel by lazy {
        ViewModelProvider(this).get(
            TradeVerifyViewModel::class.java
        )
    }
    /**
     * Set only when launching the enroll intent threw and the security-settings fallback was
     * started; onActivityResult clears it on the next non-OK result.
     */
    private var isEnrollError = false
    //录入api调用失败时置为false，返回后重新检查指纹状态
    private var isEnrollApiSupport = true

    /**
     * Shows the fingerprint wording by default until the observer in initData applies the stored
     * type.
     */
    override fun initLayout(view: View?) {
        setBiometricHintText(1)
        // A checked switch maps to type 0, saves it and hides the biometric options. Unchecking
        // shows them and calls openBiometricAuth, which clears any radio choice so the user must
        // pick a method again.
        this.view!!.findViewById<CheckBox>(R.id.tv_switch_id)
            .setOnCheckedChangeListener { _, isChecked ->
                this.view!!.findViewById<LinearLayout>(R.id.tv_biometric_layout_id).visibility =
                    if (isChecked) {
                        tradeVerifyViewModel.changeBiometricType(0)
                        tradeVerifyViewModel.biometricType.value = 0
                        View.GONE
                    } else {
                        openBiometricAuth()
                        View.VISIBLE
                    }
            }
        // Tapping the fingerprint row re-runs the capability check even when that radio is already
        // selected, because checking an already-checked radio does not fire the group listener.
        this.view!!.findViewById<TextView>(R.id.tv_finger_id).setOnClickListener {
            setBiometricHintText(1)
            checkFingerprintAvailable()
        }
        this.view!!.findViewById<RadioGroup>(R.id.tv_biometric_rg_id)
            .setOnCheckedChangeListener(radioGroupListener)
        // The broadcast carries is_check_through. True publishes and saves type 2, false clears
        // the radio selection, and each case shows a toast formatted with the face name.
        register = BroadcastRegister.registerLocal(context, { _, intent ->
            when (intent.action) {
                "action.SET_FACE_AUTH" -> {
                    val successHint = getString(R.string.verify_open_biometric_success)
                    val failHint = getString(R.string.verify_open_biometric_failed)
                    val biometricName =
                        getString(R.string.verify_trade_setting_biometric_face)
                    val message = if (intent.getBooleanExtra(
                            "is_check_through",
                            false
                        )
                    ) {
                        // Publishing 2 runs the initData observer, which shows the face radio only
                        // when isFaceImgFileExists returns true and otherwise resets the type to
                        // 0.
                        tradeVerifyViewModel.biometricType.value = 2
                        tradeVerifyViewModel.changeBiometricType(2)
                        String.format(successHint, biometricName)
                    } else {
                        clearCheck()
                        String.format(failHint, biometricName)
                    }
                    toast(message)
                }
                else -> {
                }
            }
        }, "action.SET_FACE_AUTH")
    }

    override fun initData() {
        // For type 0, setting isChecked to true fires the switch listener only if the box was
        // unchecked; that listener saves and publishes 0 again, and the second pass finds the box
        // already checked, so the chain stops. Values other than 0, 1 and 2 leave the views
        // unchanged.
        tradeVerifyViewModel.biometricType.observe(this) {
            when (it) {
                0 -> {
                    view!!.findViewById<CheckBox>(R.id.tv_switch_id).isChecked = true
                    //将下面的tv设置为空
                    view!!.findViewById<TextView>(R.id.tv_finger_id)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    view!!.findViewById<LinearLayout>(R.id.tv_biometric_layout_id).visibility =
                        View.GONE
                }
                1 -> {
                    // If the switch was checked, unchecking it first runs openBiometricAuth, which
                    // clears the radios; checkRadioButton below then selects fingerprint without
                    // starting a prompt.
                    view!!.findViewById<CheckBox>(R.id.tv_switch_id).isChecked = false
                    view!!.findViewById<LinearLayout>(R.id.tv_biometric_layout_id).visibility =
                        View.VISIBLE
                    checkRadioButton(R.id.tv_finger_rb_id)
                    // The themed check icon marks the fingerprint row as active; the type 0 and
                    // type 2 branches remove it.
                    val rightImage = UIUtils.getDrawableByAttr(
                        context,
                        R.attr.trade_verify_check_icon
                    )
                    view!!.findViewById<TextView>(R.id.tv_finger_id)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, rightImage, null)
                    setBiometricHintText(it)
                }
                2 -> {
                    view!!.findViewById<TextView>(R.id.tv_finger_id)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    if (isFaceImgFileExists()) {
                        view!!.findViewById<CheckBox>(R.id.tv_switch_id).isChecked = false
                        view!!.findViewById<LinearLayout>(R.id.tv_biometric_layout_id).visibility =
                            View.VISIBLE
                        checkRadioButton(R.id.tv_face_rb_id)
                        setBiometricHintText(it)
                    } else {
                        // Without the face data, face mode is not shown, so the type falls back to
                        // 0 both locally and in storage, which runs this observer again with 0.
                        tradeVerifyViewModel.biometricType.value = 0
                        tradeVerifyViewModel.changeBiometricType(0)
                    }
                }
            }
        }
        // Runs after observe, so any value init publishes on biometricType reaches the observer.
        tradeVerifyViewModel.init(context)
    }

    /**
     * Reports only whether fingerprint hardware exists, not whether a finger is enrolled;
     * openBiometricAuth uses the result to hide the face option.
     */
    private fun isSupportFingerprint(): Boolean {
        val manager = FingerprintManagerCompat.from(context!!);
        return manager.isHardwareDetected
    }

    /**
     * Used after returning from security settings, which gives no enroll result of its own. It
     * re-queries the device, and on success it persists type 1 with changeBiometricType and sets it.
     */
    private fun checkFingerprintAgain() {
        val biometricManager = BiometricManager.from(context!!)
        // Uses the same BIOMETRIC_WEAK level as checkFingerprintAvailable, so success here means
        // the device is in the state that would allow a prompt.
        if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
            LogUtils.DEBUG.e("应用可以进行生物识别技术进行身份验证")
            tradeVerifyViewModel.changeBiometricType(1)
            tradeVerifyViewModel.biometricType.value = 1
            val successHint = getString(R.string.verify_open_biometric_success)
            val message = String.format(
                successHint,
                getString(R.string.verify_trade_setting_biometric_finger2)
            )
            toast(message)
        } else {
            // Any other status leaves the stored type unchanged and only drops the radio
            // selection, so fingerprint is not shown as chosen.
            clearCheck()
            val failHint = getString(R.string.verify_open_biometric_failed)
            val message =
                String.format(failHint, getString(R.string.verify_trade_setting_biometric_finger2))
            toast(message)
        }
    }

    private fun checkFingerprintAvailable() {
        val biometricManager = BiometricManager.from(context!!)
        // Only SUCCESS and NONE_ENROLLED lead to further action. Every other status is just
        // logged, leaving the radio as it is and the stored type unchanged.
        when (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                LogUtils.DEBUG.e("应用可以进行生物识别技术进行身份验证")
                showBiometricPrompt()
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                LogUtils.DEBUG.e("用户没有录入生物识别数据")
                showRecordFingerprintHintDialog()
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                LogUtils.DEBUG.e("该设备上没有搭载可用的生物特征功能")
            }
            BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> {
                LogUtils.DEBUG.e("未知状态")
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                LogUtils.DEBUG.e("生物识别功能当前不可用")
            }
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> {
                LogUtils.DEBUG.e("该版本不支持生物识别")
            }
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
                LogUtils.DEBUG.e("需要安全更新后才可使用生物识别")
            }
        }
    }

    /**
     * Detaching radioGroupListener around check() keeps a selection made from code from starting
     * the fingerprint prompt or the face flow; the listener is restored afterwards.
     */
    private fun checkRadioButton(@IdRes id: Int) {
        view!!.findViewById<RadioGroup>(R.id.tv_biometric_rg_id)
            .setOnCheckedChangeListener(null)
        view!!.findViewById<RadioGroup>(R.id.tv_biometric_rg_id).check(id)
        view!!.findViewById<RadioGroup>(R.id.tv_biometric_rg_id)
            .setOnCheckedChangeListener(radioGroupListener)
    }

    /**
     * Uses the same detach-and-restore pattern as checkRadioButton, so a failed or cancelled
     * attempt can clear the selection without re-entering radioGroupListener.
     */
    private fun clearCheck() {
        view!!.findViewById<RadioGroup>(R.id.tv_biometric_rg_id)
            .setOnCheckedChangeListener(null)
        view!!.findViewById<RadioGroup>(R.id.tv_biometric_rg_id).clearCheck()
        view!!.findViewById<RadioGroup>(R.id.tv_biometric_rg_id)
            .setOnCheckedChangeListener(radioGroupListener)
    }

    /**
     * Reacts only to user taps, because changes made from code detach it. The hint text is
     * switched before the check runs, so it names the chosen method even if the check fails.
     */
    private val radioGroupListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        when (checkedId) {
            R.id.tv_finger_rb_id -> {
                setBiometricHintText(1)
                checkFingerprintAvailable()
            }
            R.id.tv_face_rb_id -> {
                setBiometricHintText(2)
                openFaceRecognize()
            }
        }
    }

    /**
     * The initData observer shows face mode only when this returns true; otherwise it resets the
     * type to 0.
     */
    private fun isFaceImgFileExists(): Boolean {
        return false
    }

    private fun openFaceRecognize() {
        isFaceImgFileExists()
    }

    /**
     * Drops any earlier choice so that, after the switch is turned off, a method has to be picked
     * and verified again.
     */
    private fun openBiometricAuth() {
        clearCheck()
        if (!isSupportFingerprint()) {
            //不支持指纹则隐藏人脸选项
            view!!.findViewById<RadioButton>(R.id.tv_face_rb_id).visibility = View.GONE
        }
    }

    /**
     * Type 2 picks the face name and every other value picks the fingerprint name. hint1 inserts
     * the name twice and hint2 once, and hint2 then goes to setSpannable to get the protocol link.
     */
    private fun setBiometricHintText(type: Int) {
        val biometricType = getString(
            if (type == 2) {
                R.string.verify_trade_setting_biometric_face
            } else {
                R.string.verify_trade_setting_biometric_finger2
            }
        )
        val hint1 = String.format(
            getString(R.string.verify_trade_setting_biometric_hint1),
            biometricType, biometricType
        )
        val hint2 = String.format(
            getString(R.string.verify_trade_setting_biometric_hint2),
            biometricType
        )
        view!!.findViewById<TextView>(R.id.tv_biometric_hint_tv_id).text = hint1
        setSpannable(hint2)
    }

    /**
     * Appends the protocol text after hintText and makes only that tail clickable; a tap opens the
     * protocol page in WebActivity.
     */
    private fun setSpannable(hintText: String) {
        val spannableString = SpannableStringBuilder()
        val protocolText = getString(R.string.verify_trade_setting_biometric_protocol)
        spannableString.append(hintText)
        spannableString.append(protocolText)
        // The span covers exactly the appended protocol. With a 20-character hint and a
        // 6-character protocol it runs from 20 to 26, exclusive at both ends.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = GlobalConfig.h5Object.getUrlBy("/bio-authentication-deal.html")
                WebActivity.startActivity(context, url, "")
            }

            // Replaces the default link look with the themed color and no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color =
                    UIUtils.getColorByAttr(context, R.attr.trade_verify_setting_protocol)
                ds.isUnderlineText = false
            }
        }, spannableString.length - protocolText.length, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view!!.findViewById<TextView>(R.id.tv_biometric_protocol_tv_id).text =
            spannableString
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        view!!.findViewById<TextView>(R.id.tv_biometric_protocol_tv_id).movementMethod =
            LinkMovementMethod.getInstance()
    }

    private fun showBiometricPrompt() {
        // BiometricPrompt requires negative button text when device credential is not allowed, and
        // a tap on that button is reported through onAuthenticationError.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.verify_open_fingerprint_prompt_title))
            //取消按钮
            .setNegativeButtonText(getString(R.string.btn_cancel))
            .build()
        // Built with the fragment, so the prompt follows its lifecycle, and the callbacks run on
        // the main thread by default.
        BiometricPrompt(this,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence,
                ) {
                    super.onAuthenticationError(errorCode, errString)
                    LogUtils.DEBUG.e("Authentication error:[$errorCode, $errString]")
                    // Cancel, lockout and other terminal errors are handled alike: the radio
                    // selection is dropped and the stored type is left as it was.
                    clearCheck()
                }

                // onAuthenticationFailed fires on each unrecognised finger while the prompt stays
                // open; the final result arrives through the error or success callback.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    LogUtils.DEBUG.e("Authentication attempt rejected")
                }

                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult,
                ) {
                    super.onAuthenticationSucceeded(result)
                    LogUtils.DEBUG.e("生物识别验证通过：$result")
                    // Saves first and then publishes, so the observer redraws the fingerprint
                    // state with its check icon.
                    tradeVerifyViewModel.changeBiometricType(1)
                    tradeVerifyViewModel.biometricType.value = 1
                    val successHint = getString(R.string.verify_open_biometric_success)
                    val message = String.format(successHint,
                        getString(R.string.verify_trade_setting_biometric_finger2))
                    toast(message)
                }
            }).authenticate(promptInfo)
    }

    private fun showRecordFingerprintHintDialog() {
        // Confirm opens enrollment; cancel clears the radio selection so that no unverified method
        // stays checked.
        DialogManager.showTextConfirmDialog(context,
            UIUtils.getString(context, R.string.verify_open_no_fingerprint_hint),
            "",
            UIUtils.getString(context, R.string.btn_cancel),
            UIUtils.getString(context, R.string.btn_confirm),
            false) { _, which, _ ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> clearCheck()
                DialogInterface.BUTTON_POSITIVE -> {
                    try {
                        // Asks the system to enroll a strong biometric or a device credential. If
                        // no activity handles this action, startActivityForResult throws and the
                        // catch block opens security settings instead.
                        var intent =   Intent("android.settings.BIOMETRIC_ENROLL");
                        intent.putExtra(
                            Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                            BiometricManager.Authenticators.BIOMETRIC_STRONG or
                                    BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                        startActivityForResult(intent, CODE_BIOMETRIC_ENROLL);
                    }catch (e:Exception){
                        // These flags steer onActivityResult: isEnrollError makes the next non-OK
                        // result re-query the device once, and isEnrollApiSupport stays false for
                        // the rest of this fragment's life. The fallback launch reuses
                        // CODE_BIOMETRIC_ENROLL, so its return lands in the same branch.
                        isEnrollApiSupport = false
                        isEnrollError = true
                        e.printStackTrace()
                        //不支持录入api时直接跳转安全设置
                        startActivityForResult(Intent(Settings.ACTION_SECURITY_SETTINGS), CODE_BIOMETRIC_ENROLL);

                    }

                }
            }
        }
    }

    /**
     * Handles the return from the enroll or security settings screen. RESULT_OK persists type 1
     * with changeBiometricType and then sets it locally, like the prompt success path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only CODE_BIOMETRIC_ENROLL is handled here; other request codes get just the base-class
        // call above.
        when(requestCode){
           CODE_BIOMETRIC_ENROLL ->{
               if (resultCode == Activity.RESULT_OK){
                   tradeVerifyViewModel.changeBiometricType(1)
                   tradeVerifyViewModel.biometricType.value = 1
                   val successHint = getString(R.string.verify_open_biometric_success)
                   val message = String.format(
                           successHint,
                   getString(R.string.verify_trade_setting_biometric_finger2))
                   toast(message)
               }else{
                   // isEnrollError is set when the enroll intent threw. In that case the first
                   // non-OK result clears the flag and re-checks biometric availability.
                   if (isEnrollError){
                        isEnrollError = false
                       checkFingerprintAgain()
                       return
                   }
                   // Once the fallback has been used, every later non-OK return re-queries the
                   // device instead of reporting failure.
                   if (!isEnrollApiSupport){
                       //不支持录入api的情况
                       checkFingerprintAgain()
                   }else{
                       // The enroll screen closed without RESULT_OK, so the selection is dropped
                       // and a failure toast is shown.
                       clearCheck()
                       val failHint = getString(R.string.verify_open_biometric_failed)
                       val message =
                           String.format(failHint, getString(R.string.verify_trade_setting_biometric_finger2))
                       toast(message)
                   }
               }
           }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_trade_verify
    }

    override fun getPageTitle(): String {
        return getString(R.string.security_setting_verify)
    }

    override fun onDestroy() {
        // Null-checked because initLayout may not have run. Unregistering before super stops face
        // broadcasts from reaching a destroyed fragment.
        register?.unregisterLocal()
        super.onDestroy()
    }
}
