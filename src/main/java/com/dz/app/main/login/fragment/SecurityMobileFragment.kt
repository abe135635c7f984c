/*
 * First page of the security-mobile flow. It shows the currently bound number from the shared
 * SecurityMobileViewModel. On the submit button, it asks the parent SecurityMobileFlowFragment to
 * advance to the change step.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.service.viewmodel.SecurityMobileViewModel
import com.dz.common.inMask
import com.velvono.util.DelayInterval

class SecurityMobileFragment : BaseFragment() {

    private val securityViewModel by lazy {
        ViewModelProvider(requireActivity())[SecurityMobileViewModel::class.java]
    }
    private val timeInterval = DelayInterval(1000)

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_security_mobile
    }

    override fun initData() {
        securityViewModel.bindMobile.observe(this) {
            // A value already containing '*' is shown as is, so an already masked number is not
            // passed through inMask a second time.
            val mobile = if (it.contains("*")) it else it.inMask()
            val hasMobileHint = String.format(getString(R.string.security_already), mobile)
            requireView().findViewById<TextView>(R.id.sm_mobile_tv_id).text = hasMobileHint
        }
    }

    override fun initLayout(view: View?) {
        requireView().findViewById<Button>(R.id.sm_submit_btn_id).setOnClickListener {
            // Clicks only take effect when timeInterval.beyond() returns true, and only when the
            // parent is a SecurityMobileFlowFragment; otherwise they are dropped.
            if (timeInterval.beyond()) {
                when (parentFragment) {
                    is SecurityMobileFlowFragment -> (parentFragment as SecurityMobileFlowFragment).nextPage()
                }
            }
        }
    }
}
