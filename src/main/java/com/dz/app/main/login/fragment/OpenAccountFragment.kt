/*
 * Shows an open-account introduction with two exits. The button opens the URL configured under
 * "open_account" in a web activity, and a link asks the activity-scoped LoginViewModel to switch
 * to trade login. Three feature labels also get their top icons resized to 50 dp squares.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.service.viewmodel.LoginViewModel
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.GlobalConfig
import com.velvono.util.UIUtils
import com.velvono.util.resetDrawableTopSize

class OpenAccountFragment : BaseFragment() {

    /**
     * Scoped to the activity, so this fragment reaches the same LoginViewModel instance as other
     * fragments of that activity.
     */
    private val loginViewModel by lazy { ViewModelProvider(requireActivity()).get(LoginViewModel::class.java) }

    override fun getLayoutResource(): Int {
        return R.layout.dz_layout_open_account
    }

    override fun initData() {
    }

    override fun initLayout(view: View?) {
        requireView().findViewById<Button>(R.id.open_account_btn_id).setOnClickListener {
            val url = GlobalConfig.h5Object.getUrlBy("open_account")
            WebActivity.startActivity(context, url, "")
       }

        requireView().findViewById<TextView>(R.id.oa_to_login_tv_id).setOnClickListener {
            loginViewModel.toTradeLogin()
        }
        val drawableSize = UIUtils.dp2px(context, 50f)
        requireView().findViewById<TextView>(R.id.oa_identity_tv_id).resetDrawableTopSize(drawableSize, drawableSize)
        requireView().findViewById<TextView>(R.id.oa_bankcard_tv_id).resetDrawableTopSize(drawableSize, drawableSize)
        requireView().findViewById<TextView>(R.id.oa_network_tv_id).resetDrawableTopSize(drawableSize, drawableSize)
    }

}
