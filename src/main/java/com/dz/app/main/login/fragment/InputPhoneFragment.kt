/*
 * Configures the inherited input form for the forgot-password flow, with only the phone field
 * shown. onInitViews hides the profile hint and the account and ID-number sections, and sets the
 * title and hint. checkSubmitButtonState and isInputCheckOk check the phone, and onSubmit passes
 * the cleaned number and area code to the activity-scoped ForgetPwdViewModel.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.ForgetPwdViewModel
import com.dz.common.isPhoneLegal
import com.dz.common.removeDivider

/*
  输入手机号
*/
class InputPhoneFragment : AbstractInputFragment() {
    override fun checkSubmitButtonState() {
        val phone = findViewById<EditText>(R.id.ip_phone_et_id).text.toString()
        // Any non-empty text enables submit; the format is left to isInputCheckOk.
        findViewById<Button>(R.id.ip_submit_btn_id).isEnabled = phone.length > 0
    }

    override fun isInputCheckOk(): Boolean {
        val phoneNum = findViewById<EditText>(R.id.ip_phone_et_id).text.toString()

        if (phoneNum.isEmpty()) {
            toast(R.string.hint_input_phone)
        } else if (!phoneNum.isPhoneLegal(findViewById<TextView>(R.id.ip_phone_tv_id).text.toString())) {
            toast(R.string.hint_incorrect_phone)
        } else {
            return true
        }
        return false
    }

    override fun onInitViews(view: View?) {
        findViewById<TextView>(R.id.input_profile_hint_tv_id).isVisible = false
        findViewById<ConstraintLayout>(R.id.ip_account_layout_id).isVisible = false
        findViewById<ConstraintLayout>(R.id.ip_id_no_layout_id).isVisible = false

        findViewById<TextView>(R.id.ip_title_tv_id).text =
            getString(R.string.login_btn_forget_password)
        findViewById<EditText>(R.id.ip_phone_et_id).hint =
            getString(R.string.hint_input_phone2)
    }

    private val resetPwdViewModel: ForgetPwdViewModel by lazy {
        // Scoped to the activity, so other fragments in the same activity get the same
        // ForgetPwdViewModel instance.
        ViewModelProvider(requireActivity()).get(ForgetPwdViewModel::class.java)
    }

    override fun initData() {

    }

    override fun onSubmit(account: String, idNo: String, mobile: String, areaCode: String) {
        // account and idNo are ignored; only the mobile, with dividers removed, and the area code
        // are passed on.
        resetPwdViewModel.onInputFinish(mobile.removeDivider(), areaCode)
    }
}
