/*
 * Reuses the shared set-password screen for a first login: it relabels the inherited fields and
 * button, hides two hint texts, and shows the tips text. The entered password is handed to a view
 * model scoped to the activity, with a loading indicator shown first. This fragment dismisses that
 * indicator only when submitResetResult reports a non-zero code; on code 0 it leaves it showing.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.Trade2FAFlowViewModel

/**
 * 首次登陆设置登陆密码
 */
class SetPwdFragment: AbstractSetPwdFragment() {
    /**
     * Scoped to the activity, so every fragment of that activity that asks for this class gets the
     * same instance and sees the same submitResetResult.
     */
    private val setPwdViewModel: Trade2FAFlowViewModel by lazy { ViewModelProvider(requireActivity()).get(Trade2FAFlowViewModel::class.java) }

    override fun initData() {
        setPwdViewModel.submitResetResult.observe(this) {
            // Only a non-zero code ends the loading state here, so the user can retry after a
            // failure.
            if (it.code != 0) {
                dismissLoading()
            }
        }
    }

    override fun onInitViews(view: View?) {
        requireView().findViewById<EditText>(R.id.set_pwd_et_id).hint = getString(R.string.login_service_pwd_hint)
        requireView().findViewById<EditText>(R.id.set_pwd_confirm_et_id).hint = getString(R.string.login_service_pwd_hint)
        requireView().findViewById<TextView>(R.id.set_pwd_tips_tv_id).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.set_pwd_hint_tv_id).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.set_pwd_title_hint_tv_id).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.set_pwd_confirm_tv_id).text = getString(R.string.confirm_login_pwd)
        requireView().findViewById<Button>(R.id.set_pwd_submit_btn_id).text = getString(R.string.confirm_and_register)
    }

    override fun onSubmit(pwd: String) {
        // Loading must be shown before the request goes out, so a fast failure result has
        // something to dismiss.
        showLoading()
        setPwdViewModel.submitSetPwd(pwd)
    }

    override fun defaultItemHeadWidth(): Float {
        return resources.getDimension(R.dimen.first_set_pwd_head_width)
    }

}
