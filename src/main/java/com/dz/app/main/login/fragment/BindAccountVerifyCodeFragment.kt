/*
 * Runs the SMS-code step of binding a trading account to a mobile number. The flow view model is
 * scoped to the activity, so other screens of the same flow share its state. onInitViews writes
 * the send-to hint from TradeManager's login result, and userMobile updates rewrite it. The send
 * and submit hooks of AbstractVerifyCodeFragment call the view model. Its results then start or
 * cancel the countdown.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.Trade2FAFlowViewModel
import com.dz.app.manager.TradeManager
import com.dz.common.inMask
import com.dz.common.showTipsDialog

class BindAccountVerifyCodeFragment : AbstractVerifyCodeFragment() {

    private val faFlowViewModel: Trade2FAFlowViewModel by lazy {
        ViewModelProvider(this.requireActivity())[Trade2FAFlowViewModel::class.java]
    }

    override fun initData() {
        faFlowViewModel.getCodeResult.observe(this) {
            // Code 0 counts as success; every other code cancels the countdown, and the message is
            // shown either way.
            if (it.code == 0) {
                toast(it.message)
                val text = requireView().findViewById<TextView>(R.id.verify_send_to_tv_id).text.toString()
                requireView().findViewById<TextView>(R.id.verify_send_to_tv_id).text =
                    text.replace("将", "已")
                onCountDownStart()
            } else {
                toast(it.message)
                onCountDownCancel()
            }
        }
        faFlowViewModel.submit2FACodeResult.observe(this) {
            // Only code 1 restarts the countdown; any other result leaves it as it is.
            if (it.code == 1) {
                onCountDownStart()
            }
        }
        faFlowViewModel.userMobile.observe(this) {
            updateMobileInfo(it)
        }
    }

    override fun onInitViews(view: View?) {
        requireView().findViewById<View>(R.id.vc_customer_service_layout_id).visibility = View.VISIBLE
        TradeManager.getTradeLoginResult()?.let {
            // The dialog appears here only when the login type is "BIND_MOBILE", whereas
            // userMobile updates always use the default true.
            updateMobileInfo(it.mobile, it.type == "BIND_MOBILE")
        }
    }

    private fun updateMobileInfo(it: String, isDialogShow: Boolean = true) {
        val mobile = requireContext().getString(R.string.login_sms_send_mobile)

        val maskNumber = it.inMask()

        val state = requireContext().getString(R.string.login_sms_send_to)

        val hint = requireContext().getString(R.string.login_sms_send_msg)

        requireView().findViewById<TextView>(R.id.verify_send_to_tv_id).text =
            String.format(hint, state, mobile + " " + maskNumber)

        // An empty number skips the dialog, yet the hint is still written with whatever inMask
        // returns for it.
        if (it.isNotEmpty() && isDialogShow) {

            getBindMobileMsg(it).showTipsDialog(context,
                "",
                requireContext().getString(R.string.btn_confirm),
                requireContext().getString(R.string.btn_cancel),
                true,
                {},
                {
                    // The second callback finishes the host activity, leaving the flow; the first
                    // does nothing.
                    requireActivity().finish()
                })
        }
    }

    private fun getBindMobileMsg(it: String): String {
        return String.format(
            requireContext().getString(R.string.login_bind_mobile_hint),
            it.inMask()
        )
    }

    override fun onSendCodeClick() {
        faFlowViewModel.getSmsCode(
            faFlowViewModel.sendWay.value?.sendWay ?: ""
        )
    }

    override fun onSubmit(code: String) {
        faFlowViewModel.submitBind(code, "")
    }
}
