/*
 * Collects a phone number and an SMS code to bind to an account during login, reusing the
 * set-password layout with only the phone and code rows shown. readBundle stores the "action"
 * string as bindCode and the "from" int as thirdPartyWay. Clicks on send-code and submit pass the
 * phone head, number and code to an activity-scoped BindPhoneViewModel. Its LiveData results then
 * drive the countdown, the inline SMS error line and toasts. The last step either opens the
 * "trade_2fa_flow" container or saves the login mode and third-party type and reports login
 * success, and both paths finish the host activity.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.service.viewmodel.BindPhoneViewModel
import com.dz.app.manager.AppManager
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.dz.common.isSmsErrorCode
import com.dz.common.onLoginSuccess

/**
 * @Description: 绑定手机
 */
class BindPhoneFragment : AbstractSetPwdFragment() {
    /**
     * Scoped to the host activity rather than this fragment, so other fragments of the same
     * activity that ask for BindPhoneViewModel get this instance. The lazy delegate defers
     * requireActivity until first use, after the fragment is attached.
     */
    private val bindViewModel by lazy {
        requireActivity().run { ViewModelProvider(this)[BindPhoneViewModel::class.java] }
    }

    /**
     * Stays empty until readBundle finds "action". While it is empty, clicks on submit send
     * nothing.
     */
    private var bindCode = ""
    /**
     * Stays -1 when the bundle has no "from". It is saved as the third-party type only on a
     * "TOKEN" result.
     */
    private var thirdPartyWay = -1

    /**
     * Checks only that both fields are non-empty, with no format check. view!! throws if this runs
     * while the fragment has no view.
     */
    override fun checkSubmitButtonState() {
        val phone = view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString()
        val code = view!!.findViewById<EditText>(R.id.set_pwd_code_et_id).text.toString()
        view!!.findViewById<Button>(R.id.set_pwd_submit_btn_id).isEnabled = phone.isNotEmpty() && code.isNotEmpty()
    }

    override fun initData() {
        // The message is toasted on every result. Any non-zero code cancels the countdown so the
        // user can request a code again.
        bindViewModel.getCodeResult.observe(this) {
            toast(it.message)
            if (it.code == 0) {
                onCountDownStart()
            } else {
                onCountDownCancel()
            }
        }
        bindViewModel.bindResult.observe(this) {
            // SMS error codes go to the inline line under the code field. Any other code clears
            // that line, and only non-zero codes are also toasted. Success (0) stays silent here
            // because navigation comes through loginResult.
            if (it.code.isSmsErrorCode()) {
                view!!.findViewById<TextView>(R.id.set_sms_code_error_id).text = it.message
            } else {
                view!!.findViewById<TextView>(R.id.set_sms_code_error_id).text = ""
                if (it.code != 0) {
                    toast(it.message)
                }
            }
        }
        bindViewModel.loginResult.observe(this) {
            // A null from getEventIfNotHandled skips the block. A type other than "SET_PWD" or
            // "TOKEN" falls through the when and does nothing.
            it.getEventIfNotHandled()?.also { res ->
                when (res.type) {
                    "SET_PWD" -> {//需要绑定交易密码
                        AppManager.setRegisterUser(true)
                        // Passes res.reserveNo under "from" and res.code under "action", with
                        // "what" set to 2, to the container started for the "trade_2fa_flow" key.
                        BaseContainerActivity.start(context, "trade_2fa_flow", Bundle().also {
                            it.putInt("what", 2)
                            it.putInt("from", res.reserveNo)
                            it.putString("action", res.code)
                            it.putBoolean("key_hide_title_divider", true)
                        })
                        requireActivity().finish()
                    }
                    "TOKEN" -> {//快速获取Token的节点，直接登录成功
                        // Records login mode 5 together with the third-party type taken from the
                        // incoming bundle, before the success callback and finishing the activity.
                        AccountUtil.saveLoginMode(context, 5)
                        AccountUtil.saveThirdPartyType(BUtils.getApp(), thirdPartyWay)
                        context.onLoginSuccess()
                        requireActivity().finish()
                    }
                }
            }
        }
    }

    override fun onInitViews(view: View?) {
        // Reads the fragment's own view rather than the view parameter. It shows the phone and
        // code rows, hides the account, old, new and confirm password rows, and swaps in the
        // bind-mobile title and hint.
        this@BindPhoneFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_phone_layout_id).visibility = View.VISIBLE
        this@BindPhoneFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_code_layout_id).visibility = View.VISIBLE
        this@BindPhoneFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_account_layout_id).visibility = View.GONE
        this@BindPhoneFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_old_layout_id).visibility = View.GONE
        this@BindPhoneFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_layout_id).visibility = View.GONE
        this@BindPhoneFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_confirm_layout_id).visibility = View.GONE
        this@BindPhoneFragment.view!!.findViewById<TextView>(R.id.set_pwd_tips_tv_id).visibility = View.GONE
        this@BindPhoneFragment.view!!.findViewById<TextView>(R.id.set_pwd_title_hint_tv_id).apply {
            visibility = View.VISIBLE
            text = getString(R.string.login_bind_mobile_top_hint)
        }
        this@BindPhoneFragment.view!!.findViewById<TextView>(R.id.set_pwd_title_tv_id).text = getString(R.string.login_bind_mobile_title)
        this@BindPhoneFragment.view!!.findViewById<Button>(R.id.set_pwd_submit_btn_id).setOnClickListener {
            val phone = this@BindPhoneFragment.view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString()
            val code = this@BindPhoneFragment.view!!.findViewById<EditText>(R.id.set_pwd_code_et_id).text.toString()
            val head = this@BindPhoneFragment.view!!.findViewById<TextView>(R.id.set_pwd_phone_head_id).text.toString()
            // The phone text is sent exactly as typed, without removing dividers.
            if (bindCode.isNotEmpty()) {
                bindViewModel.bindPhone(bindCode, head, phone, code)
            }
        }
    }

    override fun onSendCodeClick() {
        val phone = view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString()
        val head = view!!.findViewById<TextView>(R.id.set_pwd_phone_head_id).text.toString()
        bindViewModel.getSmsCode(phone, head)
    }

    override fun readBundle(bundle: Bundle?) {
        // The superclass reads the bundle first. A null bundle leaves both fields at their
        // defaults.
        super.readBundle(bundle)
        bundle?.also {
            bindCode = it.getString("action", "")
            thirdPartyWay = it.getInt("from", -1)
        }
    }
}
