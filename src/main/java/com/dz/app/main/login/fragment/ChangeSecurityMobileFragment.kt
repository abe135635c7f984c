/*
 * Verifies the currently bound security mobile with an SMS code on the verify-code layout. create
 * stores isReqSms under "action", readBundle copies it into isReqSmsCodeDefault, and initData then
 * requests a code at once when it is true. It observes the activity-scoped
 * SecurityMobileViewModel: bindMobile fills the "sent to" line with a masked number,
 * getOldCodeResult drives the countdown, and oldCheckResult shows the check error. Submit passes
 * the entered code to checkSmsCode.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.entity.TelItem
import com.dz.app.main.service.viewmodel.SecurityMobileViewModel
import com.dz.common.inMask
import com.dz.common.showCallCustomerDialog

class ChangeSecurityMobileFragment : AbstractVerifyCodeFragment() {
    companion object {
        /**
         * Defaults to false, so a fragment built with create() waits for the user to tap
         * send-code.
         */
        fun create(isReqSms: Boolean = false): ChangeSecurityMobileFragment {
            val fragment = ChangeSecurityMobileFragment()
            fragment.arguments = Bundle().also {
                it.putBoolean("action", isReqSms)
            }
            return fragment
        }
    }

    private val securityViewModel by lazy {
        requireActivity().run { ViewModelProvider(this)[SecurityMobileViewModel::class.java] }
    }

    private var isReqSmsCodeDefault = false

    override fun initData() {
        securityViewModel.bindMobile.observe(this) {
            // A value that already contains '*' is treated as masked and shown as is. Any other
            // value goes through inMask.
            val phone = if (it.contains("*")) it else it.inMask()
            val hint = String.format(getString(R.string.security_mobile_current), phone)
            view!!.findViewById<TextView>(R.id.verify_send_to_tv_id).text = hint
        }
        // A non-zero code toasts the message and cancels the countdown so the user can resend.
        securityViewModel.getOldCodeResult.observe(this) {
            toast(it.message)
            if (it.code == 0) {
                onCountDownStart()
            } else {
                onCountDownCancel()
            }
        }
        securityViewModel.oldCheckResult.observe(this) {
            // A non-zero code puts the message in the hint under the code field. A code of 0
            // clears it.
            if (it.code != 0) {
                view!!.findViewById<TextView>(R.id.verify_code_hint_tv_id).text = it.message
            } else {
                view!!.findViewById<TextView>(R.id.verify_code_hint_tv_id).text = ""
            }
        }
        // Runs after the observers are registered, so they see this request's result. It relies on
        // readBundle having run earlier; otherwise the flag is still false and no request is made.
        if (isReqSmsCodeDefault) {
            securityViewModel.getSmsCode()
        }
    }

    override fun onInitViews(view: View?) {
        // Hides the generic hint and the customer-service block, and reuses the extra hint line as
        // a customer-service link.
        this@ChangeSecurityMobileFragment.view!!.findViewById<TextView>(R.id.verify_hint_tv_id).visibility = View.GONE
        this@ChangeSecurityMobileFragment.view!!.findViewById<View>(R.id.vc_customer_service_layout_id).visibility = View.GONE
        this@ChangeSecurityMobileFragment.view!!.findViewById<TextView>(R.id.verify_title_tv_id).text = getString(R.string.security_mobile_title)
        this@ChangeSecurityMobileFragment.view!!.findViewById<Button>(R.id.verify_submit_btn_id).text = getString(R.string.btn_ok)
        this@ChangeSecurityMobileFragment.view!!.findViewById<TextView>(R.id.verify_extra_hint_tv_id).apply {
            text = getString(R.string.user_fragment_tv_customer_service)
            setOnClickListener {
                val tel1 = getString(R.string.customer_tel1_num)
                val tel1Item = TelItem(getString(R.string.customer_service_mainland), tel1)
                val tel2Item = TelItem(getString(R.string.customer_service_hk), getString(R.string.customer_tel2_num))
                // If the mainland number string is empty, the dialog lists only the Hong Kong
                // line.
                val list = if (tel1.isNotEmpty()) mutableListOf(tel1Item, tel2Item) else mutableListOf(tel2Item)
                it.showCallCustomerDialog(list)
            }
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        bundle?.also {
            isReqSmsCodeDefault = it.getBoolean("action", false)
        }
    }

    override fun onSendCodeClick() {
        // Calls getSmsCode with no arguments, so the number used comes from the view model rather
        // than from input on this screen.
        securityViewModel.getSmsCode()
    }

    override fun onSubmit(code: String) {
        securityViewModel.checkSmsCode(code)
    }
}
