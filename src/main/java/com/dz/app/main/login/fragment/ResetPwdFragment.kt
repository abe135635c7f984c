/*
 * Password-entry screen of the reset flow. It relabels the shared set-password layout from
 * AbstractSetPwdFragment and passes the entered password to ForgetPwdViewModel.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.ForgetPwdViewModel

class ResetPwdFragment : AbstractSetPwdFragment() {

    /**
     * Scoped to the activity, so when ResetPwdInputFragment runs in the same activity both get one
     * instance, and this screen sees the profile and code check that the earlier step stored.
     */
    private val resetPwdViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ForgetPwdViewModel::class.java)
    }

    override fun initData() {

    }

    override fun onInitViews(rootView: View?) {
        view!!.findViewById<EditText>(R.id.set_pwd_et_id).hint = getString(R.string.login_service_pwd_hint)
        view!!.findViewById<EditText>(R.id.set_pwd_confirm_et_id).hint = getString(R.string.login_service_pwd_hint)
        view!!.findViewById<TextView>(R.id.set_pwd_tips_tv_id).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.set_pwd_hint_tv_id).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.set_pwd_title_hint_tv_id).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.set_pwd_confirm_tv_id).text = getString(R.string.confirm_login_pwd)
    }

    override fun defaultItemHeadWidth(): Float {
        // getDimension returns the dimension converted to pixels.
        return resources.getDimension(R.dimen.first_set_pwd_head_width)
    }

    override fun onSubmit(pwd: String) {
        resetPwdViewModel.submitResetPwd(pwd, "")
    }

}
