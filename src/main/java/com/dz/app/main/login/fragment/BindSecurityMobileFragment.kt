/*
 * Binds a new security mobile number on the set-password layout, with only the phone and code rows
 * visible. It uses the activity-scoped SecurityMobileViewModel, which is the same instance any
 * other fragment of the host activity gets, such as ChangeSecurityMobileFragment. Send-code passes
 * the raw phone text and head. Submit strips dividers, checks the number against the head with
 * isPhoneLegal, and only then calls submitBindNewMobile. getCodeResult drives the countdown, and
 * bindResult routes errors to the inline SMS line or the phone line.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.SecurityMobileViewModel
import com.dz.common.isErrorCodeAboutMobile
import com.dz.common.isPhoneLegal
import com.dz.common.isSmsErrorCode
import com.dz.common.removeDivider

class BindSecurityMobileFragment : AbstractSetPwdFragment() {
    private val securityViewModel by lazy {
        requireActivity().run { ViewModelProvider(this)[SecurityMobileViewModel::class.java] }
    }

    /**
     * Enables submit only when both fields are non-empty. Phone validity is checked later, on
     * click.
     */
    override fun checkSubmitButtonState() {
        val phone = view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString()
        val code = view!!.findViewById<EditText>(R.id.set_pwd_code_et_id).text.toString()
        view!!.findViewById<Button>(R.id.set_pwd_submit_btn_id).isEnabled = phone.isNotEmpty() && code.isNotEmpty()
    }

    override fun initData() {
        // Toasts every result and cancels the countdown on any non-zero code.
        securityViewModel.getCodeResult.observe(this) {
            toast(it.message)
            if (it.code == 0) {
                onCountDownStart()
            } else {
                onCountDownCancel()
            }
        }
        securityViewModel.bindResult.observe(this) {
            // The SMS check comes first, so a code matching both predicates shows under the code
            // field. A null result or any other code, success included, clears both error lines.
            if (it != null && it.code.isSmsErrorCode()) {
                view!!.findViewById<TextView>(R.id.set_sms_code_error_id).text = it.message
            } else if (it != null && it.code.isErrorCodeAboutMobile()) {
                view!!.findViewById<TextView>(R.id.set_pwd_error_phone_id).text = it.message
            } else {
                view!!.findViewById<TextView>(R.id.set_pwd_error_phone_id).text = ""
                view!!.findViewById<TextView>(R.id.set_sms_code_error_id).text = ""
            }
        }
    }

    override fun onInitViews(view: View?) {
        // Shows the bind hint, hides the password rows, the tips and the title, and relabels
        // submit with btn_ok.
        this@BindSecurityMobileFragment.view!!.findViewById<TextView>(R.id.set_pwd_title_hint_tv_id).apply {
            visibility = View.VISIBLE
            text = getString(R.string.security_mobile_bind_hint)
        }
        this@BindSecurityMobileFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_phone_layout_id).visibility = View.VISIBLE
        this@BindSecurityMobileFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_code_layout_id).visibility = View.VISIBLE
        this@BindSecurityMobileFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_layout_id).visibility = View.GONE
        this@BindSecurityMobileFragment.view!!.findViewById<ConstraintLayout>(R.id.set_pwd_confirm_layout_id).visibility = View.GONE
        this@BindSecurityMobileFragment.view!!.findViewById<TextView>(R.id.set_pwd_tips_tv_id).visibility = View.GONE
        this@BindSecurityMobileFragment.view!!.findViewById<TextView>(R.id.set_pwd_title_tv_id).visibility = View.GONE
        this@BindSecurityMobileFragment.view!!.findViewById<Button>(R.id.set_pwd_submit_btn_id).apply {
            text = getString(R.string.btn_ok)
            setOnClickListener {
                // Dividers are removed before validation and submission. For example, a number
                // typed with separators is checked and sent as bare digits.
                val phone = this@BindSecurityMobileFragment.view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString().removeDivider()
                val code = this@BindSecurityMobileFragment.view!!.findViewById<EditText>(R.id.set_pwd_code_et_id).text.toString()
                val phoneHead = this@BindSecurityMobileFragment.view!!.findViewById<TextView>(R.id.set_pwd_phone_head_id).text.toString()
                // An illegal number only sets the phone error text, and no request is made. A
                // legal number clears that text first and then submits.
                if (!phone.isPhoneLegal(phoneHead)) {
                    this@BindSecurityMobileFragment.view!!.findViewById<TextView>(R.id.set_pwd_error_phone_id).text = getString(R.string.hint_incorrect_phone)
                } else {
                    this@BindSecurityMobileFragment.view!!.findViewById<TextView>(R.id.set_pwd_error_phone_id).text = ""
                    securityViewModel.submitBindNewMobile(phoneHead, phone, code)
                }
            }
        }
    }

    override fun onSendCodeClick() {
        // Sends the field text as typed, without removeDivider, unlike the submit path.
        val phone = view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString()
        val head = view!!.findViewById<TextView>(R.id.set_pwd_phone_head_id).text.toString()
        securityViewModel.getSmsCode(phone, head)
    }

}
