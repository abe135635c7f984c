/*
 * Second step of a password reset: it shows where the SMS code was sent, requests codes and
 * forwards the entered code. The screen shares the activity-scoped ForgetPwdViewModel with its
 * sibling steps. It reads userProfile for the mobile and area code, and reacts to getCodeResult by
 * starting or cancelling the countdown held by the base class.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.ForgetPwdViewModel
import com.dz.common.inMask

class ResetPwdVerifyCodeFragment : AbstractVerifyCodeFragment() {
    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance the other reset
     * steps in this activity use.
     */
    private val resetPwdViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ForgetPwdViewModel::class.java)
    }


    override fun initData() {
        resetPwdViewModel.userProfile.observe(this) {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.verify_send_to_tv_id).text =
                    "验证码已发送至手机号 ${it.userMobile.inMask()}"
            }
        }

        resetPwdViewModel.getCodeResult.observe(this) {
            // Only code 0 starts the countdown; any other value cancels it.
            if (it.code == 0) {
                onCountDownStart()
            } else {
                onCountDownCancel()
            }
        }
    }

    override fun onInitViews(view: View?) {
        requireView().findViewById<TextView>(R.id.verify_hint_tv_id).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.verify_extra_hint_tv_id).visibility = View.GONE
        requireView().findViewById<View>(R.id.vc_customer_service_layout_id).visibility = View.GONE
    }


    override fun onSendCodeClick() {
        // Nothing is sent while userProfile is still null.
        resetPwdViewModel.userProfile.value?.let {
            resetPwdViewModel.getSmsCode(it.userMobile, it.areaCode)
        }
    }

    override fun onSubmit(code: String) {
        resetPwdViewModel.submitCheckCode(code)
    }
}
