/*
 * Trade-account login page. The submit button is enabled only when both fields hold text, and any
 * edit clears the shown error. Submitting passes the click interval and the protocol check, then
 * writes the trade-account mode and a UserLoginItem with mode 2 into the activity-scoped
 * LoginViewModel and calls onSubmit. The view model is shared with the activity's other login
 * pages, so errors are shown here only while the trade-account mode is current. The public
 * checkLoginWay makes this the active mode, prefills the saved account and focuses the right
 * field.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.UserLoginItem
import com.dz.app.main.service.viewmodel.LoginViewModel
import com.dz.app.main.service.viewmodel.Result
import com.dz.app.manager.TradeManager
import com.velvono.util.DelayInterval
import com.velvono.util.UIUtils

/**
 * 交易账号登录：输入交易账号与交易密码，经 LoginViewModel（登录方式 1）登录交易；
 * 首次启动时须先勾选同意协议。
 */
class TradeLoginFragment : BaseFragment() {

    companion object {
        fun create(isFirstLaunch: Boolean): TradeLoginFragment {
            val fragment = TradeLoginFragment()
            val bundle = Bundle()
            // readBundle reads "arg" back; when it is true, the protocol checkbox is shown.
            bundle.putBoolean("arg", isFirstLaunch)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Shared by the forget-password and submit taps; each acts only when beyond() reports that the
     * 500 ms interval has passed.
     */
    private val clickInterval = DelayInterval(500L)
    private var isFirstLaunch = false

    private val loginViewModel by lazy {
        // Scoped to the activity, so the login mode, protocol flag, error and loading state are
        // shared with the activity's other login pages.
        ViewModelProvider(requireActivity())[LoginViewModel::class.java]
    }

    override fun getLayoutResource(): Int = R.layout.dz_layout_trade_login

    override fun isIgnoreActivityTitle(): Boolean = true

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // With no arguments the bundle is null, and the first-launch flag stays false.
        isFirstLaunch = bundle?.getBoolean("arg", false) ?: false
    }

    private fun accountView(): EditText = requireView().findViewById(R.id.trade_login_account_et_id)

    private fun pwdView(): EditText = requireView().findViewById(R.id.trade_login_pwd_et_id)

    private fun errorView(): TextView = requireView().findViewById(R.id.trade_login_error_tv_id)

    private fun checkSubmitButtonState() {
        // Any non-empty text enables the button, even spaces only; the click handler then trims
        // the account and reports an empty one as an error.
        requireView().findViewById<Button>(R.id.trade_login_submit_btn_id).isEnabled =
            accountView().text.isNotEmpty() && pwdView().text.isNotEmpty()
    }

    private fun showError(msg: String?) {
        errorView().text = msg ?: ""
        errorView().visibility = if (TextUtils.isEmpty(msg)) View.GONE else View.VISIBLE
    }

    override fun initLayout(view: View?) {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showError("")
                checkSubmitButtonState()
            }
        }
        accountView().addTextChangedListener(watcher)
        pwdView().addTextChangedListener(watcher)

        requireView().findViewById<CheckBox>(R.id.trade_login_protocol_cb_id).apply {
            visibility = if (isFirstLaunch) View.VISIBLE else View.GONE
            setOnCheckedChangeListener { _, isChecked ->
                loginViewModel.isProtocolAgree.value = isChecked
            }
        }

        //忘记交易密码
        requireView().findViewById<TextView>(R.id.trade_login_forget_pwd_tv_id).setOnClickListener {
            if (clickInterval.beyond()) {
                loginViewModel.loginMode.value = LoginViewModel.TYPE_TRADE_ACCOUNT
                loginViewModel.onRightFunctionClick(context)
            }
        }

        //登录
        requireView().findViewById<Button>(R.id.trade_login_submit_btn_id).setOnClickListener {
            if (!clickInterval.beyond()) {
                return@setOnClickListener
            }
            // Only an explicit false blocks the login; a null flag lets it proceed.
            if (loginViewModel.isProtocolAgree.value == false) {
                toast(R.string.login_require_protocol_agreement)
                return@setOnClickListener
            }
            val account = accountView().text.toString().trim()
            // The password is sent as typed, without trimming.
            val pwd = pwdView().text.toString()
            when {
                account.isEmpty() -> showError(getString(R.string.login_trade_account_input_hint))
                pwd.isEmpty() -> showError(getString(R.string.trade_pwd_input_hint))
                else -> {
                    showError("")
                    loginViewModel.loginMode.value = LoginViewModel.TYPE_TRADE_ACCOUNT
                    loginViewModel.loginInfo.value = UserLoginItem(account = account, pwd = pwd, mode = 2)
                    loginViewModel.onSubmit()
                    UIUtils.hideSoftKeyboard(requireActivity())
                }
            }
        }
    }

    override fun initData() {
        loginViewModel.tradeAccountHistoryList.observe(this) {
            // 仅在未输入时带出最近一次登录的交易账号
            if (!it.isNullOrEmpty() && accountView().text.isEmpty()) {
                accountView().setText(it[0].account)
            }
        }
        loginViewModel.isProtocolAgree.observe(this) {
            if (it != null) {
                requireView().findViewById<CheckBox>(R.id.trade_login_protocol_cb_id).isChecked = it
            }
        }
        loginViewModel.errorMsg.observe(this) {
            // The error LiveData is shared, so it is handled here only in the trade-account mode.
            // Loading is reset first. When eventIfNotHandled yields a message, the password is
            // cleared and the message shown.
            if (loginViewModel.loginMode.value == LoginViewModel.TYPE_TRADE_ACCOUNT) {
                loginViewModel.loadingStatus.value = Result(0, "")
                it.eventIfNotHandled?.let { msg ->
                    pwdView().setText("")
                    showError(msg)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //设置需要保持在键盘之上的View
        loginViewModel.keepVisibleView.value = requireView().findViewById<Button>(R.id.trade_login_submit_btn_id)
    }

    /**
     * 选定登录方式：已有交易账号时带出账号并聚焦密码框，否则聚焦账号框，并弹出键盘。
     */
    fun checkLoginWay() {
        // checkLoginWay can be called before the view exists or after the fragment is detached;
        // requireView below would throw in either case.
        if (view == null || !isAdded) {
            return
        }
        loginViewModel.loginMode.value = LoginViewModel.TYPE_TRADE_ACCOUNT
        if (accountView().text.isEmpty()) {
            // The account saved in TradeManager fills only an empty field.
            val account = TradeManager.getTradeAccount()
            if (account.isNotEmpty()) {
                accountView().setText(account)
            }
        }
        // Focus goes to the password when an account is present, otherwise to the account field.
        val target = if (accountView().text.isEmpty()) accountView() else pwdView()
        target.requestFocus()
        UIUtils.showSoftInput(target)
    }
}
