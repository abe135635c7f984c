/*
 * Offers new-user and existing-user choices on first launch, passing each tap to an
 * activity-scoped LoginViewModel, and turns its unhandled errors into a toast plus a move to code
 * login.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.service.viewmodel.LoginViewModel
import com.dz.common.DzEvent

class FirstLaunchFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so the instance can outlive this fragment; it is created on
     * first use.
     */
    private val loginViewModel: LoginViewModel by lazy { ViewModelProvider(requireActivity()).get(LoginViewModel::class.java) }

    override fun initLayout(view: View?) {
        // Reads the fragment's own view rather than the parameter, and throws if that view is
        // null.
        with(this.view!!) {
            // 新用户
            findViewById<TextView>(R.id.login_new_user_tv_id).setOnClickListener {
                loginViewModel.toNewUser(this@FirstLaunchFragment.context)
            }
            // 老账号
            findViewById<TextView>(R.id.login_old_user_tv_id).setOnClickListener {
                loginViewModel.toOldUser()
            }
        }
    }

    override fun getLayoutResource(): Int = R.layout.dz_layout_first_launch

    override fun initData() {
        loginViewModel.errorMsg.observe(this) { event: DzEvent<String>? ->
            event?.getEventIfNotHandled()?.let { error ->
                toast(error)
                // Each error that gets this far redirects the flow to the code-login destination
                // after the toast.
                loginViewModel.destination.value = "to_code_login"
            }
        }
    }
}
