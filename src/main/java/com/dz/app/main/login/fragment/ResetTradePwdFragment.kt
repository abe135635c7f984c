/*
 * Reuses the base password-setting screen for a trade password reset. It swaps the title and both
 * input hints for trade-password text, hides the tips line, and hands the chosen password to the
 * activity-scoped ForgetTradePwdViewModel.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.ForgetTradePwdViewModel

class ResetTradePwdFragment : AbstractSetPwdFragment() {
    private val resetPwdViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ForgetTradePwdViewModel::class.java)
    }

    override fun onInitViews(view: View?) {
        requireView().findViewById<TextView>(R.id.set_pwd_title_tv_id).text =
            getString(R.string.trade_pwd_page_title)
        requireView().findViewById<EditText>(R.id.set_pwd_et_id).hint =
            getString(R.string.trade_pwd_input_hint)
        requireView().findViewById<EditText>(R.id.set_pwd_confirm_et_id).hint =
            getString(R.string.trade_pwd_input_hint)
        requireView().findViewById<TextView>(R.id.set_pwd_tips_tv_id).visibility = View.GONE
    }

    /**
     * No observers are registered; this screen only forwards the password on submit.
     */
    override fun initData() {

    }

    /**
     * The second argument is always an empty string here; only the new password and the context
     * vary.
     */
    override fun onSubmit(pwd: String) {
        resetPwdViewModel.submitResetPwd(pwd, "", context)
    }
}
