/*
 * Runs a login screen with three modes, all driven by the integer loginMode LiveData in a
 * LoginViewModel shared with the host activity: phone plus password, service account plus
 * password, and phone plus SMS code. initLayout attaches listeners that write user actions into
 * the view model, such as the chosen mode, the protocol checkbox, the submit request and the
 * WeChat broadcast data. initData observes the view model's LiveData and reshapes or refills the
 * views. Every text change reruns checkSubmitButtonState. A submit click runs isInputCheckOk, then
 * stores a UserLoginItem in loginInfo before it calls onSubmit. A 60-second CountDownTimer locks
 * the get-code label after a successful code request and is cancelled in onDestroy.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.UserLoginItem
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.service.viewmodel.LoginViewModel
import com.dz.app.main.service.viewmodel.Result
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.AppManager
import com.dz.app.widget.dialog.ElementPopupWindow
import com.dz.common.AccountUtil
import com.dz.common.addLoginProtocol
import com.dz.common.bindChooseRegion
import com.dz.common.bindDropDown
import com.dz.common.bindGetCodeEvent
import com.dz.common.bindInputWatch
import com.dz.common.isPackageExist
import com.dz.common.isPhoneLegal
import com.dz.common.isServicePwdLengthLegal
import com.dz.common.removeDivider
import com.dz.common.servicePwdFilter
import com.dz.common.toDividerForm
import com.velvono.common.BroadcastRegister
import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import android.content.Intent

class CombineLoginFragment : BaseFragment() {
    /**
     * One DelayInterval instance is shared by every click handler below that calls beyond(), so
     * the get-code, left, right, WeChat, Facebook and submit taps are all gated by the same 500 ms
     * object rather than one per button.
     */
    private val clickInterval = DelayInterval(500L)
    /**
     * Set at the end of initLayout and nullable so that onDestroy unregisters only when a
     * registration actually happened.
     */
    private var register: BroadcastRegister? = null

    @Suppress("PrivatePropertyName")
    private val ACTION_WECHAT_OAUTHED = "wechat_oauthed"

    /**
     * Scoped to requireActivity(), so this fragment and others in the same activity get one shared
     * LoginViewModel; the first access must happen while the fragment is attached, or
     * requireActivity throws.
     */
    private val loginViewModel by lazy {
        ViewModelProvider(requireActivity())[LoginViewModel::class.java]
    }

    /**
     * 60 000 ms in total with a tick every 1 000 ms; onTick shows the remaining whole seconds on
     * the get-code label, and onFinish turns it back into a tappable resend label.
     */
    private val countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            // Restores the resend text and the enabled colour attribute, undoing the disabled
            // colour applied in onCountDownStart.
            requireView().findViewById<TextView>(R.id.login_get_code_tv_id).apply {
                text = getString(R.string.resend_code)
                setTextColor(UIUtils.getColorByAttr(context, R.attr.register_auth_code))
                isEnabled = true
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59 999 ms remaining becomes 59 and 999 ms becomes 0.
            val seconds = millisUntilFinished / 1000
            "${seconds}s".run {
                requireView().findViewById<TextView>(R.id.login_get_code_tv_id).apply {
                    text = this@run
                    // Kept disabled on every tick, so the label cannot be tapped again until
                    // onFinish or onCountDownCancel re-enables it.
                    isEnabled = false
                }
            }
        }
    }

    override fun getLayoutResource(): Int = R.layout.dz_layout_login

    /**
     * Called from every input watcher, it checks only that the fields needed by the current mode
     * are non-empty; format and length checks wait for isInputCheckOk on click. For example, in
     * mode 4 with phone "138 0000 0000" and an empty code, the button is disabled. For a null mode
     * or any value other than 2, 3 or 4, the button state is left as it was.
     */
    private fun checkSubmitButtonState() {
        val phone = requireView().findViewById<EditText>(R.id.login_phone_et_id).text.toString()
        val service = requireView().findViewById<EditText>(R.id.login_service_et_id).text.toString()
        val pwd = requireView().findViewById<EditText>(R.id.login_pwd_et_id).text.toString()
        val code = requireView().findViewById<EditText>(R.id.login_code_et_id).text.toString()

        // 2:手机号密码登录 3:服务号密码登录 4:手机验证码登录
        when (loginViewModel.loginMode.value) {
            2 -> {
                requireView().findViewById<Button>(R.id.login_submit_btn_id).isEnabled =
                    TextUtils.isEmpty(phone).not() && TextUtils.isEmpty(pwd).not()
            }
            3 -> {
                requireView().findViewById<Button>(R.id.login_submit_btn_id).isEnabled =
                    TextUtils.isEmpty(service).not() && TextUtils.isEmpty(pwd).not()
            }
            4 -> {
                requireView().findViewById<Button>(R.id.login_submit_btn_id).isEnabled =
                    TextUtils.isEmpty(phone).not() && TextUtils.isEmpty(code).not()
            }
        }
    }

    /**
     * Called when the left function label is tapped, so a password or SMS code typed in one mode
     * is not carried into the next.
     */
    private fun clearInputPwdAndSmsCode() {
        requireView().findViewById<EditText>(R.id.login_pwd_et_id).setText("")
        requireView().findViewById<EditText>(R.id.login_code_et_id).setText("")
    }

    /**
     * Returns false at the first failed check after writing a message into the matching error
     * view. The phone number is checked with dividers removed, against the area code shown in the
     * header. Mode 3 checks only the password length, and mode 4 has no branch, so it always
     * reaches the success path.
     */
    private fun isInputCheckOk(): Boolean {
        val phone =
            requireView().findViewById<EditText>(R.id.login_phone_et_id).text.toString()
                .removeDivider()
        requireView().findViewById<EditText>(R.id.login_service_et_id).text.toString()
        val pwd = requireView().findViewById<EditText>(R.id.login_pwd_et_id).text.toString()
        val phoneHead = requireView().findViewById<TextView>(R.id.login_phone_head_id).text.toString()
        requireView().findViewById<EditText>(R.id.login_code_et_id).text.toString()
        when (loginViewModel.loginMode.value) {
            2 -> {
                // The phone error view gets the message, but the general hint view is left as it
                // was.
                if (!phone.isPhoneLegal(phoneHead)) {
                    requireView().findViewById<TextView>(R.id.login_phone_error_id).text =
                        getString(R.string.please_input_right_phone)
                    return false
                }
                // In mode 2 the password is measured by the same length rule as the service
                // password, and the failure shows the service-password hint.
                if (!pwd.isServicePwdLengthLegal()) {
                    requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).text =
                        getString(R.string.login_service_pwd_hint)
                    requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).visibility =
                        VISIBLE
                    return false
                }
            }
            3 -> {
                if (!pwd.isServicePwdLengthLegal()) {
                    requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).text =
                        getString(R.string.login_service_pwd_hint)
                    requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).visibility =
                        VISIBLE
                    return false
                }
            }
        }

        // Reached only when every check for the current mode passed; clearing both error views
        // here stops an old message from staying on screen after a corrected attempt.
        requireView().findViewById<TextView>(R.id.login_phone_error_id).text = ""
        requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).text = ""
        requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).visibility = GONE
        return true
    }

    /**
     * Cancels the countdown and unregisters the local receiver before super.onDestroy; register
     * stays null, and is skipped, if initLayout never ran.
     */
    override fun onDestroy() {
        onCountDownCancel()
        register?.unregisterLocal()
        super.onDestroy()
    }

    /**
     * Republished on every resume, so when several fragments share the view model, the one that
     * resumed last owns keepVisibleView.
     */
    override fun onResume() {
        super.onResume()
        //设置需要保持在键盘之上的View
        requireView().findViewById<Button>(R.id.login_submit_btn_id)?.run {
            loginViewModel.keepVisibleView.value = this
        }
    }

    override fun initData() {
        loginViewModel.run {
            // 2:手机号密码登录 3:服务号密码登录 4:手机验证码登录
            loginMode.observe(this@CombineLoginFragment) {
                // Each branch sets the full visibility set of the phone, service, password, code
                // and hint views, so the screen ends up the same whatever mode came before. Modes
                // 2 and 3 differ only in which input layout is shown and which radio button is
                // checked.
                when (it) {
                    2 -> {
                        if (AppManager.appSetting.isServiceLoginEnable) {
                            requireView().findViewById<RadioGroup>(R.id.login_type_rg_id).visibility =
                                VISIBLE
                        }

                        requireView().findViewById<ConstraintLayout>(R.id.login_phone_layout_id).visibility =
                            VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.login_service_layout_id).visibility = GONE
                        requireView().findViewById<ConstraintLayout>(R.id.login_pwd_layout_id).visibility = VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.login_code_layout_id).visibility = GONE
                        requireView().findViewById<TextView>(R.id.login_code_hint_tv_id).visibility = GONE
                        requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).visibility = GONE

                        requireView().findViewById<TextView>(R.id.login_left_tv_id).text =
                            getString(R.string.code_login_or_register)
                        requireView().findViewById<TextView>(R.id.login_right_tv_id).text =
                            getString(R.string.forget_password)
                        requireView().findViewById<Button>(R.id.login_submit_btn_id).text =
                            getString(R.string.btn_login)

                        // If the radio button was not already checked, this fires the RadioGroup
                        // listener from initLayout, which sets loginMode to 2 again; that second
                        // pass finds the button already checked and goes no further.
                        requireView().findViewById<RadioButton>(R.id.login_phone_rb_id).isChecked = true

                        //清空密码输入框
                        requireView().findViewById<EditText>(R.id.login_pwd_et_id).setText("")
                        requireView().findViewById<TextView>(R.id.login_right_tv_id).visibility = VISIBLE

                        (requireView().findViewById<View>(R.id.login_protocol_layout_id).layoutParams as ConstraintLayout.LayoutParams).setMargins(
                            0,
                            resources.getDimension(R.dimen.pwd_login_protocol_margin_top).toInt(),
                            0,
                            0
                        )
                    }
                    3 -> {
                        if (AppManager.appSetting.isServiceLoginEnable) {
                            requireView().findViewById<RadioGroup>(R.id.login_type_rg_id).visibility =
                                VISIBLE
                        }

                        requireView().findViewById<ConstraintLayout>(R.id.login_phone_layout_id).visibility = GONE
                        requireView().findViewById<ConstraintLayout>(R.id.login_service_layout_id).visibility =
                            VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.login_pwd_layout_id).visibility = VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.login_code_layout_id).visibility = GONE
                        requireView().findViewById<TextView>(R.id.login_code_hint_tv_id).visibility = GONE
                        requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).visibility = GONE

                        requireView().findViewById<TextView>(R.id.login_left_tv_id).text =
                            getString(R.string.code_login_or_register)
                        requireView().findViewById<TextView>(R.id.login_right_tv_id).text =
                            getString(R.string.forget_password)
                        requireView().findViewById<Button>(R.id.login_submit_btn_id).text =
                            getString(R.string.btn_login)

                        // Same re-entry as in mode 2: checking the service radio button can make
                        // the RadioGroup listener write 3 back into loginMode once.
                        requireView().findViewById<RadioButton>(R.id.login_service_rb_id).isChecked = true

                        //清空密码输入框
                        requireView().findViewById<EditText>(R.id.login_pwd_et_id).setText("")
                        requireView().findViewById<TextView>(R.id.login_right_tv_id).visibility = VISIBLE

                        (requireView().findViewById<View>(R.id.login_protocol_layout_id).layoutParams as ConstraintLayout.LayoutParams).setMargins(
                            0,
                            resources.getDimension(R.dimen.pwd_login_protocol_margin_top).toInt(),
                            0,
                            0
                        )
                    }
                    // The code mode hides the type selector whatever isServiceLoginEnable says,
                    // shows the code input and its hint, and switches the left and right labels to
                    // password login and one-key login.
                    4 -> {
                        requireView().findViewById<RadioGroup>(R.id.login_type_rg_id).visibility = GONE

                        requireView().findViewById<ConstraintLayout>(R.id.login_phone_layout_id).visibility =
                            VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.login_service_layout_id).visibility = GONE
                        requireView().findViewById<ConstraintLayout>(R.id.login_pwd_layout_id).visibility = GONE
                        requireView().findViewById<ConstraintLayout>(R.id.login_code_layout_id).visibility = VISIBLE
                        requireView().findViewById<TextView>(R.id.login_code_hint_tv_id).visibility = VISIBLE
                        requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).visibility = GONE

                        requireView().findViewById<TextView>(R.id.login_left_tv_id).text =
                            getString(R.string.pwd_login)
                        requireView().findViewById<TextView>(R.id.login_right_tv_id).text =
                            getString(R.string.one_key_login_or_register)
                        requireView().findViewById<Button>(R.id.login_submit_btn_id).text =
                            getString(R.string.btn_login_register)

                        // Visible only when isOneKeyLoginSupport is exactly true; null counts as
                        // false. The observer further down keeps this in sync if support is
                        // reported later.
                        requireView().findViewById<TextView>(R.id.login_right_tv_id).visibility = if (loginViewModel.isOneKeyLoginSupport.value == true) VISIBLE else GONE

                        //规整协议View的位置
                        (requireView().findViewById<View>(R.id.login_protocol_layout_id).layoutParams as ConstraintLayout.LayoutParams).setMargins(
                            0,
                            resources.getDimension(R.dimen.code_login_protocol_margin_top).toInt(),
                            0,
                            0
                        )
                    }
                }
            }

            // A code of 0 starts or restarts the countdown; any other code cancels it and
            // re-enables the get-code label. The message is shown as a toast in both cases.
            getCodeResult.observe(this@CombineLoginFragment) {
                toast(it.message)
                if (it.code == 0) {
                    onCountDownStart()
                } else {
                    onCountDownCancel()
                }
            }

            // Acts only in mode 4, because in modes 2 and 3 the right label is the forgot-password
            // entry and the mode observer always shows it.
            isOneKeyLoginSupport.observe(this@CombineLoginFragment) {
                when (loginViewModel.loginMode.value) {
                    4 -> {
                        requireView().findViewById<TextView>(R.id.login_right_tv_id).visibility = if (it == true) VISIBLE else GONE
                    }
                }
            }

            // The first history entry fills the phone field only when the field is empty, so a
            // number the user typed is never overwritten. The more icon appears only with two or
            // more entries: with one entry the field is filled and the icon is GONE, though the
            // dropdown is still bound.
            mobileHistoryList.observe(this@CombineLoginFragment) {
                if (it.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(R.id.login_phone_more_iv_id).visibility = GONE
                } else {
                    if (requireView().findViewById<EditText>(R.id.login_phone_et_id).text.toString() == "") {
                        requireView().findViewById<TextView>(R.id.login_phone_head_id).text =
                            it[0].areaCode
                        // toDividerForm formats the stored number for display with its area code;
                        // every read of this field for validation or submission calls
                        // removeDivider to undo that formatting.
                        it[0].phone.toDividerForm(it[0].areaCode).let {
                            requireView().findViewById<EditText>(R.id.login_phone_et_id).setText(it)
                        }
                    }
                    requireView().findViewById<ImageView>(R.id.login_phone_more_iv_id).visibility =
                        if (it.size > 1) VISIBLE else GONE
                    // The dropdown gets the field text as it is after any prefill. Deletions go to
                    // deleteLoginHistory, and the field is cleared later by the deleteEvent
                    // observer, not here.
                    requireView().findViewById<ImageView>(R.id.login_phone_more_iv_id).bindDropDown(
                        requireView().findViewById<View>(R.id.login_phone_divider_id),
                        it.toMutableList(),
                        requireView().findViewById<EditText>(R.id.login_phone_et_id).text.toString(),
                        onDelete = {
                            loginViewModel.deleteLoginHistory(it)
                        },
                        onSelect = { item ->
                            item.phone.toDividerForm(item.areaCode).let {
                                requireView().findViewById<TextView>(R.id.login_phone_head_id).text = item.areaCode
                                requireView().findViewById<EditText>(R.id.login_phone_et_id).setText(it)
                                LogUtils.DEBUG.e(
                                    "set_history",
                                    "onSelect=>>login_phone_et_id.setText($it)"
                                )
                            }
                        }
                    )
                }
            }

            // Uses the same prefill and dropdown pattern as the phone history, except that service
            // accounts are set as they are, with no divider formatting or area code.
            accountHistoryList.observe(this@CombineLoginFragment) {
                if (it.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(R.id.login_service_more_iv_id).visibility = GONE
                } else {
                    if (requireView().findViewById<EditText>(R.id.login_service_et_id).text.toString() == "") {
                        requireView().findViewById<EditText>(R.id.login_service_et_id).setText(it[0].account)
                    }
                    requireView().findViewById<ImageView>(R.id.login_service_more_iv_id).visibility =
                        if (it.size > 1) VISIBLE else GONE
                    requireView().findViewById<ImageView>(R.id.login_service_more_iv_id).bindDropDown(
                        requireView().findViewById<View>(R.id.login_service_divider_id),
                        it.toMutableList(),
                        requireView().findViewById<EditText>(R.id.login_service_et_id).text.toString(),
                        onDelete = {
                            loginViewModel.deleteLoginHistory(it)
                        },
                        onSelect = {
                            requireView().findViewById<EditText>(R.id.login_service_et_id).setText(it.account)
                        }
                    )
                }
            }

            // The matching input is cleared only if it still shows the deleted entry. Modes 2 and
            // 4 compare the phone with dividers removed, and mode 3 compares the account text
            // exactly. A null from eventIfNotHandled clears nothing.
            deleteEvent.observe(this@CombineLoginFragment) {
                when (loginViewModel.loginMode.value) {
                    2, 4 -> {
                        (it.eventIfNotHandled as UserLoginItem?)?.let {
                            if (requireView().findViewById<EditText>(R.id.login_phone_et_id).text.toString()
                                    .removeDivider() == it.phone
                            ) {
                                requireView().findViewById<EditText>(R.id.login_phone_et_id).setText("")
                            }
                        }
                    }
                    3 -> {
                        (it.eventIfNotHandled as UserLoginItem?)?.let {
                            if (requireView().findViewById<EditText>(R.id.login_service_et_id).text.toString() == it.account) {
                                requireView().findViewById<EditText>(R.id.login_service_et_id).setText("")
                            }
                        }
                    }
                }
            }

            // loadingStatus is reset to Result(0, "") on every emission, even when
            // eventIfNotHandled gives null, and only a non-null message is written into the
            // general hint view.
            errorMsg.observe(this@CombineLoginFragment) {
                loadingStatus.value = Result(0, "")
                it.eventIfNotHandled?.let {
                    requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).visibility = VISIBLE
                    requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).text = it
                }
            }

            toastMsg.observe(this@CombineLoginFragment) {
                it.eventIfNotHandled?.let { toast(it) }
            }

            // This pairs with the checkbox listener in initLayout in both directions.
            // CompoundButton does not fire its listener when setChecked gets the value it already
            // holds, so the two do not loop.
            isProtocolAgree.observe(this@CombineLoginFragment) {
                if (it != null) {
                    requireView().findViewById<CheckBox>(R.id.login_protocol_cb_id).isChecked = it
                }
            }

            // Only "to_forget_pwd" does anything. It sends the phone without dividers under "arg"
            // and the header's area code under "arg1" to the "forget_pwd_flow" container; any
            // other value is ignored.
            destination.observe(this@CombineLoginFragment) {
                when (it) {
                    "to_forget_pwd" -> {
                        Bundle().apply {
                            val phone =
                                requireView().findViewById<EditText>(R.id.login_phone_et_id).text.toString()
                                    .removeDivider()
                            val areaCode =
                                requireView().findViewById<TextView>(R.id.login_phone_head_id).text.toString()
                            putString("arg", phone)
                            putString("arg1", areaCode)
                            //标记不显示titlebar的divider
                            putBoolean(
                                "key_hide_title_divider",
                                true
                            )
                            BaseContainerActivity.start(context, "forget_pwd_flow", this)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Looks up every view through requireView() instead of the view parameter, so it needs the
     * fragment's view to be created already.
     */
    override fun initLayout(view: View?) {
        // The third-party login area is shown or hidden only by the app setting; the recent-login
        // badges below appear inside it.
        if (AppManager.appSetting.hasThirdPartyLogin) {
            requireView().findViewById<ConstraintLayout>(R.id.login_third_party_layout_id).visibility =
                VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.login_third_party_layout_id).visibility =
                GONE
        }

        // Only the two radio ids map to modes 2 and 3; this listener never sets mode 4.
        requireView().findViewById<RadioGroup>(R.id.login_type_rg_id).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.login_phone_rb_id -> {
                    loginViewModel.loginMode.value = 2
                }
                R.id.login_service_rb_id -> {
                    loginViewModel.loginMode.value = 3
                }
            }
        }

        // 5:上次为第三方登录，类型 0 为微信
        if (AccountUtil.getLoginMode(context) == 5) {
            // A third-party type of 0 shows the recent-WeChat badge, and any other value shows the
            // recent-Facebook badge.
            val type = AccountUtil.getThirdPartyType(context)
            if (type == 0) requireView().findViewById<TextView>(R.id.login_recent_wechat_id).visibility = VISIBLE else requireView().findViewById<TextView>(
                R.id.login_recent_facebook_id
            ).visibility = VISIBLE
        }

        // The default area code is the first entry of R.array.phone; an empty array would throw
        // ArrayIndexOutOfBoundsException here.
        resources.getStringArray(R.array.phone)[0].run {
            requireView().findViewById<TextView>(R.id.login_phone_head_id).text = this
        }

        requireView().findViewById<TextView>(R.id.login_phone_head_id).bindChooseRegion(
            object : ElementPopupWindow.OnItemSelectedCallback {
                // The chosen code is saved both as a tag under the header's own id and as its
                // text, and any number already typed is reformatted for the new region; a null
                // selection formats with an empty area code.
                override fun onItemClicked(v: View?, text: String?) {
                    requireView().findViewById<TextView>(R.id.login_phone_head_id).apply {
                        this.setTag(R.id.login_phone_head_id, text)
                        this.text = text
                        val phone =
                            requireView().findViewById<EditText>(R.id.login_phone_et_id).text.toString()
                        if (phone.length > 0) {
                            requireView().findViewById<EditText>(R.id.login_phone_et_id)
                                .setText(phone.toDividerForm(text ?: ""))
                        }
                    }
                }

                override fun onDismiss() {}
            }
        )

        //手机号输入框
        requireView().findViewById<EditText>(R.id.login_phone_et_id).bindInputWatch(
            requireView().findViewById(R.id.login_phone_clear_iv_id),
            null,
            requireView().findViewById<TextView>(R.id.login_phone_head_id),
            watcher = {
                checkSubmitButtonState()
            }
        )

        //服务号输入框
        requireView().findViewById<EditText>(R.id.login_service_et_id).bindInputWatch(
            requireView().findViewById(R.id.login_service_clear_iv_id),
            watcher = {
                checkSubmitButtonState()
            }
        )

        //密码输入框
        requireView().findViewById<EditText>(R.id.login_pwd_et_id).bindInputWatch(
            requireView().findViewById(R.id.login_pwd_clear_iv_id),
            requireView().findViewById<ImageView>(R.id.login_pwd_show_iv_id),
            watcher = {
                checkSubmitButtonState()
                requireView().findViewById<TextView>(R.id.login_error_hint_tv_id).text = ""
            }
        )

        //短信验证码输入框
        requireView().findViewById<EditText>(R.id.login_code_et_id).bindInputWatch(
            requireView().findViewById<ImageView>(R.id.login_code_clear_iv_id),
            watcher = {
                checkSubmitButtonState()
            }
        )

        //短信验证码 获取点击框
        requireView().findViewById<TextView>(R.id.login_get_code_tv_id).bindGetCodeEvent(
            requireView().findViewById(R.id.login_phone_et_id),
            requireView().findViewById(R.id.login_phone_head_id),
            requireView().findViewById(R.id.login_phone_error_id)
        ) {
            // The SMS request is sent only when beyond() returns true; also passes that Boolean on
            // unchanged. The phone is sent without dividers, together with the header text as the
            // area code.
            clickInterval.beyond().also {
                if (it) {
                    loginViewModel.getSmsCode(
                        requireView().findViewById<EditText>(R.id.login_phone_et_id).text.toString().removeDivider(),
                        requireView().findViewById<TextView>(R.id.login_phone_head_id).text.toString()
                    )
                }
            }
        }

        //左功能按钮 - 验证码登录或注册 or 返回密码登录
        requireView().findViewById<TextView>(R.id.login_left_tv_id).setOnClickListener {
            // Hiding the keyboard and clearing the inputs happen on every tap, even when the
            // throttle blocks the view-model call.
            UIUtils.hideSoftKeyboard(requireActivity())
            clearInputPwdAndSmsCode()

            if (clickInterval.beyond()) {
                loginViewModel.onLeftFunctionClick()
            }
        }

        //右功能按钮 - 忘记密码 or 一键登录或注册
        requireView().findViewById<TextView>(R.id.login_right_tv_id).setOnClickListener {
            // Forgot-password or one-key login is chosen inside the view model; the fragment
            // passes only its context, which is null if it is detached.
            if (clickInterval.beyond()) {
                loginViewModel.onRightFunctionClick(context)
            }
        }

        //微信登录
        requireView().findViewById<ImageView>(R.id.login_wechat_iv_id).setOnClickListener {
            if (clickInterval.beyond()) {
                // Only an explicit false blocks the request; a null value, when the checkbox has
                // never been touched, goes through to authorisation.
                if (loginViewModel.isProtocolAgree.value == false) {
                    toast(R.string.login_require_protocol_agreement)
                } else {
                    openWxAuthorizationLogin()
                }
            }
        }

        //facebook登录
        requireView().findViewById<ImageView>(R.id.login_facebook_iv_id).setOnClickListener {
            // Uses the same throttle and protocol rule as the WeChat button, including letting a
            // null agreement pass.
            if (clickInterval.beyond()) {
                if (loginViewModel.isProtocolAgree.value == false) {
                    toast(R.string.login_require_protocol_agreement)
                } else {
                    openFacebookAuthorizationLogin()
                }
            }
        }

        //协议选择
        requireView().findViewById<CheckBox>(R.id.login_protocol_cb_id).setOnCheckedChangeListener { _, isChecked ->
            loginViewModel.isProtocolAgree.value = isChecked
        }

        //登录按钮
        requireView().findViewById<Button>(R.id.login_submit_btn_id).run {
            // Order on click: throttle, protocol agreement, isInputCheckOk, then read all five
            // fields whatever the mode. loginInfo is set before onSubmit, so the view model reads
            // the values just entered; unused fields still go in, for example an empty code in
            // mode 2.
            setOnClickListener {
                if (clickInterval.beyond()) {
                    // As with the third-party buttons, only an explicit false blocks submission.
                    if (loginViewModel.isProtocolAgree.value == false) {
                        toast(R.string.login_require_protocol_agreement)
                    } else {
                        if (isInputCheckOk()) {
                            //在进行后续操作前，先设定一些相关值
                            val phone =
                                requireView().findViewById<EditText>(R.id.login_phone_et_id).text.toString()
                                    .removeDivider()
                            val service = requireView().findViewById<EditText>(R.id.login_service_et_id).text.toString()
                            val code = requireView().findViewById<EditText>(R.id.login_code_et_id).text.toString()
                            val pwd = requireView().findViewById<EditText>(R.id.login_pwd_et_id).text.toString()
                            val phoneHead = requireView().findViewById<TextView>(R.id.login_phone_head_id).text.toString()

                            // The arguments are positional, so their order of service, phone,
                            // password, code and area code must match UserLoginItem's constructor.
                            UserLoginItem(
                                service,
                                phone,
                                pwd,
                                code,
                                phoneHead
                            ).let {
                                loginViewModel.loginInfo.value = it
                            }
                            loginViewModel.onSubmit()
                            // The keyboard is hidden only after a submission was actually started,
                            // unlike the left label, which hides it on every tap.
                            UIUtils.hideSoftKeyboard(requireActivity())
                        }
                    }
                }
            }
        }

        // Assigning the filters array replaces any filters the field had before with
        // servicePwdFilter alone.
        requireView().findViewById<EditText>(R.id.login_pwd_et_id).filters = arrayOf(servicePwdFilter)

        setProtocolViews()

        requireView().findViewById<View>(R.id.login_protocol_layout_id).visibility = VISIBLE

        // Runs after the mode observer wiring, so this visibility holds only until loginMode next
        // emits, when the mode branches set it again.
        if (AppManager.appSetting.isServiceLoginEnable) {
            requireView().findViewById<RadioGroup>(R.id.login_type_rg_id).visibility =
                GONE
        }

        // The local receiver passes the "data" string extra to getWechatUserInfo, or an empty
        // string when the extra or the intent is missing.
        register = BroadcastRegister.registerLocal(context, { _, intent: Intent? ->
            when (intent?.action) {
                ACTION_WECHAT_OAUTHED -> {
                    loginViewModel.getWechatUserInfo(intent?.getStringExtra("data") ?: "")
                }
            }
        }, ACTION_WECHAT_OAUTHED)
    }

    /**
     * Reads the nullable view, so it does not throw when onDestroy calls it after the view is
     * gone; it re-enables the label but leaves its text and colour as they were.
     */
    private fun onCountDownCancel() {
        view?.findViewById<TextView>(R.id.login_get_code_tv_id)?.isEnabled = true
        countDownTimer.cancel()
    }

    /**
     * Cancelling before starting means a countdown already running restarts from the full 60
     * seconds instead of two timers overlapping.
     */
    private fun onCountDownStart() {
        countDownTimer.cancel()
        countDownTimer.start()
        requireView().findViewById<TextView>(R.id.login_get_code_tv_id).apply {
            setTextColor(UIUtils.getColorByAttr(context, R.attr.register_auth_code_disable))
            isEnabled = false
        }
    }

    /**
     * Passes several package names to isPackageExist and shows the not-installed toast only when
     * that check returns false.
     */
    private fun openFacebookAuthorizationLogin() {
        if (!context.isPackageExist("com.facebook.orca",
                "com.facebook.katana",
                "com.example.facebook",
                "com.facebook.android"
            )
        ) {
            toast(R.string.hint_fb_not_install)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun openWxAuthorizationLogin() {
    }

    /**
     * addLoginProtocol decorates the title view and calls back with the tapped protocol's name and
     * URL, which are passed to WebActivity together with the context.
     */
    private fun setProtocolViews() {
        requireView().findViewById<TextView>(R.id.login_protocol_title_id)
            .addLoginProtocol { _, name, url ->
                WebActivity.startActivity(
                    context,
                    url,
                    name
                )
            }
    }
}
