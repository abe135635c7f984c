/*
 * Code-verification step of the trade password reset, sharing ForgetTradePwdViewModel with the
 * other steps in the activity. It shows the masked mobile from userProfile and asks the view model
 * for SMS codes. It starts or cancels the base countdown from getCodeResult, and submits the
 * entered code together with the context.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.ForgetTradePwdViewModel
import com.dz.common.inMask

class ResetTradeVerifyCodeFragment : AbstractVerifyCodeFragment() {
    private val resetPwdViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ForgetTradePwdViewModel::class.java)
    }


    override fun initData() {
        resetPwdViewModel.userProfile.observe(this) {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.verify_send_to_tv_id).text =
                    "${getString(R.string.sending_code_to_phone)} ${it.userMobile.inMask()}"
            }
        }

        resetPwdViewModel.getCodeResult.observe(this) {
            if (it.code == 0) {
                onCountDownStart()
            } else {
                onCountDownCancel()
            }
        }
    }

    /**
     * Unlike ResetPwdVerifyCodeFragment, the hint stays visible and gets trade-password text
     * instead of being hidden.
     */
    override fun onInitViews(view: View?) {
        requireView().findViewById<TextView>(R.id.verify_hint_tv_id).text =
            getString(R.string.trade_pwd_input_code_hint)
    }


    override fun onSendCodeClick() {
        // Unlike ResetPwdVerifyCodeFragment, the request still goes out when userProfile is null,
        // with an empty mobile; the area code is always an empty string.
        resetPwdViewModel.getSmsCode(resetPwdViewModel.userProfile.value?.userMobile ?: "", "", context)
    }

    override fun onSubmit(code: String) {
        resetPwdViewModel.submitCheckCode(code, context)
    }
}
