/*
 * Reset-password screen that collects the phone number and SMS code, reusing the
 * AbstractSetPwdFragment layout with the password rows hidden. Sending a code asks the
 * activity-scoped ForgetPwdViewModel for an SMS, and its getCodeResult starts or cancels the
 * countdown. Submitting stores the phone in the model's userProfile and requests a code check. The
 * phone field shows divider form: validation and submit strip the dividers, while the code request
 * sends the text as shown.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.entity.InputProfile
import com.dz.app.main.service.viewmodel.ForgetPwdViewModel
import com.dz.common.isPhoneLegal
import com.dz.common.removeDivider
import com.dz.common.toDividerForm

class ResetPwdInputFragment : AbstractSetPwdFragment() {

    private val resetPwdViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ForgetPwdViewModel::class.java)
    }

    override fun onInitViews(rootView: View?) {
        view!!.findViewById<TextView>(R.id.set_pwd_title_hint_tv_id).visibility = View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.set_pwd_phone_layout_id).visibility = View.VISIBLE
        view!!.findViewById<ConstraintLayout>(R.id.set_pwd_code_layout_id).visibility = View.VISIBLE
        view!!.findViewById<ConstraintLayout>(R.id.set_pwd_layout_id).visibility = View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.set_pwd_confirm_layout_id).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.set_pwd_tips_tv_id).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.set_pwd_title_tv_id).text = getString(R.string.login_btn_forget_password)
    }

    override fun initData() {
        // A result code of 0 starts the countdown; any other code cancels it.
        resetPwdViewModel.getCodeResult.observe(this) {
            if (it.code == 0) {
                onCountDownStart()
            } else {
                onCountDownCancel()
            }
        }

        // Fills the area code and the divider-formatted phone from a stored profile; a null
        // profile leaves the fields untouched.
        resetPwdViewModel.userProfile.observe(this) {
            it?.let { profile ->
                view!!.findViewById<TextView>(R.id.set_pwd_phone_head_id).text = profile.areaCode
                view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).setText(
                    profile.userMobile.toDividerForm(profile.areaCode)
                )
            }
        }
    }

    override fun onSendCodeClick() {
        val phone = view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString()
        val countryCode = view!!.findViewById<TextView>(R.id.set_pwd_phone_head_id).text.toString()
        resetPwdViewModel.getSmsCode(phone, countryCode)
    }

    /**
     * The pwd argument is unused because the password rows are hidden. The stripped phone and area
     * code go into the activity-scoped model before the code check is requested. Setting the value
     * also fires this fragment's own userProfile observer, which rewrites the phone field in
     * divider form.
     */
    override fun onSubmit(pwd: String) {
        val phone = view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString().removeDivider()
        val countryCode = view!!.findViewById<TextView>(R.id.set_pwd_phone_head_id).text.toString()
        val smsCode = view!!.findViewById<EditText>(R.id.set_pwd_code_et_id).text.toString()
        resetPwdViewModel.userProfile.value = InputProfile(userMobile = phone, areaCode = countryCode)
        resetPwdViewModel.submitCheckCode(smsCode)
    }

    /**
     * Returns true only for a non-empty number that isPhoneLegal accepts after dividers are
     * removed, and clears the error text in that case. An empty field shows the input hint and an
     * illegal number shows the incorrect-phone hint; both return false.
     */
    override fun isCheckThroughWithToastError(): Boolean {
        val phone = view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString()
        val result = phone.removeDivider()
        val countryCode = view!!.findViewById<TextView>(R.id.set_pwd_phone_head_id).text.toString()
        if (result.isEmpty()) {
            view!!.findViewById<TextView>(R.id.set_pwd_error_phone_id).text = getString(R.string.hint_input_phone)
        } else if (result.isPhoneLegal(countryCode)) {
            view!!.findViewById<TextView>(R.id.set_pwd_error_phone_id).text = ""
            return true
        } else {
            view!!.findViewById<TextView>(R.id.set_pwd_error_phone_id).text =
                getString(R.string.hint_incorrect_phone)
        }
        return false
    }

    /**
     * Tests the raw text without removing dividers, so any characters in the phone field together
     * with a non-empty code enable the submit button.
     */
    override fun checkSubmitButtonState() {
        val phone = view!!.findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString()
        val code = view!!.findViewById<EditText>(R.id.set_pwd_code_et_id).text.toString()
        view!!.findViewById<Button>(R.id.set_pwd_submit_btn_id).isEnabled =
            phone.isNotEmpty() && code.isNotEmpty()
    }

}
