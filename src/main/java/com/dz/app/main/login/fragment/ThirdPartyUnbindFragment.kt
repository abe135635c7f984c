/*
 * Reuses the set-password screen of AbstractSetPwdFragment as a single-field password prompt for
 * unbinding a third-party account. onInitViews hides the confirm field, tips and title. The submit
 * button sends the typed password to the activity-scoped ThirdPartyBindViewModel through
 * submitUnbind. The hint above the field is rebuilt whenever the view model's currentThirdParty
 * changes.
 */
package com.dz.app.main.login.fragment

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.entity.ThirdParty
import com.dz.app.main.service.viewmodel.ThirdPartyBindViewModel
import com.dz.common.servicePwdFilter
import com.velvono.util.UIUtils

class ThirdPartyUnbindFragment : AbstractSetPwdFragment() {

    private val tpbViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ThirdPartyBindViewModel::class.java)
    }

    /**
     * Only the first field is checked because the confirm field is hidden. Any non-empty input
     * enables the button, with no further check here; servicePwdFilter only limits what can be
     * typed.
     */
    override fun checkSubmitButtonState() {
        val firstPwd =
            requireView().findViewById<EditText>(R.id.set_pwd_et_id).text.toString()
        val enabled = !TextUtils.isEmpty(firstPwd)
        requireView().findViewById<Button>(R.id.set_pwd_submit_btn_id).isEnabled = enabled
    }

    override fun onInitViews(view: View?) {
        requireView().findViewById<ConstraintLayout>(R.id.set_pwd_layout_id).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.set_pwd_confirm_layout_id).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.set_pwd_tips_tv_id).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.set_pwd_title_tv_id).visibility = View.GONE
        requireView().findViewById<Button>(R.id.set_pwd_submit_btn_id).text =
            getString(R.string.btn_ok)
        requireView().findViewById<TextView>(R.id.set_pwd_title_hint_tv_id).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.set_pwd_et_id).hint =
            getString(R.string.third_party_pwd_hint)

        requireView().findViewById<EditText>(R.id.set_pwd_et_id).filters = arrayOf(servicePwdFilter)
        requireView().findViewById<Button>(R.id.set_pwd_submit_btn_id)
            .setOnClickListener {
                // The keyboard is hidden before submitting, and the password is read from the
                // field at click time rather than cached.
                UIUtils.hideSoftKeyboard(requireActivity())
                val firstPwd =
                    requireView().findViewById<EditText>(R.id.set_pwd_et_id).text.toString()
                tpbViewModel.submitUnbind(firstPwd)
            }
    }

    override fun initData() {
        tpbViewModel.currentThirdParty.observe(this) {
            it?.run {
                // Any channel other than FACEBOOK, including WX, gets the WeChat name. A null
                // value is skipped by ?.run and leaves the previous hint in place.
                val tpName = if (channel == ThirdParty.FACEBOOK.channel)
                    getString(R.string.third_party_facebook)
                else getString(R.string.third_party_wechat)
                val bindHint = getString(R.string.third_party_unbind_hint)
                // The hint resource is used as a format pattern with the platform name as its
                // single argument.
                requireView().findViewById<TextView>(R.id.set_pwd_title_hint_tv_id).text =
                    String.format(bindHint, tpName)
            }
        }
    }
}
