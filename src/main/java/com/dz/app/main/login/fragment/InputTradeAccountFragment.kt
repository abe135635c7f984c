/*
 * Collects a trade account, ID number and mobile number for the trade password reset flow and
 * hands them to a view model shared across the host activity. The submit button is enabled only
 * while all three fields are non-empty. isInputCheckOk repeats that check with a toast for the
 * first missing field, then validates the phone number against the selected area code.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.ForgetTradePwdViewModel
import com.dz.common.isPhoneLegal

class InputTradeAccountFragment : AbstractInputFragment() {
    /**
     * Scoped to the activity rather than this fragment, so other fragments in the same activity
     * see the same instance and its state.
     */
    private val resetPwdViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ForgetTradePwdViewModel::class.java)
    }

    override fun checkSubmitButtonState() {
        val account = findViewById<EditText>(R.id.ip_account_et_id).text.toString()
        val idNo = findViewById<EditText>(R.id.ip_id_no_et_id).text.toString()
        val mobile = findViewById<EditText>(R.id.ip_phone_et_id).text.toString()

        // Only emptiness is checked here; phone format is checked when input is validated.
        findViewById<Button>(R.id.ip_submit_btn_id).isEnabled = account.isNotEmpty() && idNo.isNotEmpty() && mobile.isNotEmpty()
    }

    override fun initData() {}

    override fun onInitViews(view: View?) {
        // The extra hint is always hidden on this screen.
        findViewById<TextView>(R.id.ip_extra_hint_tv_id).visibility = View.GONE
    }

    override fun onSubmit(account: String, idNo: String, mobile: String, areaCode: String) {
        resetPwdViewModel.onInputFinish(context, account, idNo, mobile, areaCode)
    }

    override fun isInputCheckOk(): Boolean {
        val account = findViewById<EditText>(R.id.ip_account_et_id).text.toString()
        val idNo = findViewById<EditText>(R.id.ip_id_no_et_id).text.toString()
        val mobile = findViewById<EditText>(R.id.ip_phone_et_id).text.toString()

        // Checks run in field order and stop at the first failure, so only one toast is shown.
        return if (account.isEmpty()) {
            toast(R.string.login_trade_account_input_hint)
            false
        } else if (idNo.isEmpty()) {
            toast(R.string.trade_pwd_input_id_num)
            false
        } else if (mobile.isEmpty()) {
            toast(R.string.hint_input_phone)
            false
        } else if (!mobile.isPhoneLegal(findViewById<TextView>(R.id.ip_phone_tv_id).text.toString())) {
            toast(R.string.hint_incorrect_phone)
            false
        } else {
            true
        }
    }
}
