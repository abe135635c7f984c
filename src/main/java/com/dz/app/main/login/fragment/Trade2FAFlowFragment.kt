/*
 * Runs the follow-up steps of a trade login as three pages of a NoScrollViewPager: code
 * verification at index 0, bind-account verification at 1 and set password at 2. readBundle copies
 * the launch arguments into the activity-scoped Trade2FAFlowViewModel. initLayout builds the pages
 * and opens the requested one. initData turns view model results into page switches, toasts, the
 * loading dialog or a finished login.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.TradeLoginResItem
import com.dz.app.entity.UserLoginItem
import com.dz.app.main.service.viewmodel.Trade2FAFlowViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.TradeManager
import com.dz.app.widget.dialog.LoadingDialog
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.dz.common.onLoginSuccess
import com.velvono.app.BaseViewPagerAdapter
import com.velvono.widget.NoScrollViewPager

class Trade2FAFlowFragment : BaseFragment() {

    private var loadingDialog: AlertDialog? = null

    private var pageIndex = 0
    private var pageFrom = ""
    private var thirdPartyLoginWay =
        -1  //third party login way:0 wx login;1 facebook login

    private val fragmentList = mutableListOf<BaseFragment>()
    private val faFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(Trade2FAFlowViewModel::class.java)
    }

    companion object {
        /**
         * The page index goes under the key what, which readBundle turns into pageIndex.
         */
        fun create(page: Int): Trade2FAFlowFragment {
            val b = Bundle()
            b.putInt("what", page)
            val fragment = Trade2FAFlowFragment()
            fragment.arguments = b
            return fragment
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_base_viewpager
    }


    override fun initData() {
        // Any code other than 0 is shown as a toast with the server message; a code of 0 produces
        // nothing in this fragment.
        faFlowViewModel.submitBindResult.observe(this) {
            if (it.code != 0) {
                toast(it.message)
            }
        }
        faFlowViewModel.submit2FACodeResult.observe(this) {
            if (it.code != 0) {
                toast(it.message)
            }
        }
        faFlowViewModel.submitResetResult.observe(this) {
            if (it.code != 0) {
                toast(it.message)
            }
        }
        faFlowViewModel.loginResult.observe(this) {
            it?.run {
                // Each event is read once through eventIfNotHandled. BIND_MOBILE and SET_PWD jump
                // without animation to pages 1 and 2 unless that page is already current, and a
                // null or unknown type does nothing.
                when (it.eventIfNotHandled?.type) {
                    "BIND_MOBILE" ->
                        if (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem != 1) {
                            requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(1, false)
                        }
                    "SET_PWD" -> {
                        AppManager.setRegisterUser(true)
                        if (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem != 2) {
                            requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(2, false)
                        }
                    }
                    "TOKEN" -> { // login success
                        // Only ways 0 and 1 from the launch bundle record mode 5 and the
                        // third-party type; the default of -1 skips both.
                        if (thirdPartyLoginWay == 0 || thirdPartyLoginWay == 1) {
                            AccountUtil.saveLoginMode(
                                context, 5
                            )
                            AccountUtil.saveThirdPartyType(
                                BUtils.getApp(),
                                thirdPartyLoginWay
                            )
                        } //第三方页面登录的成功的时候，保存登录方式，如果不是第三方直接进入交易区登录页面登录成功，暂时不做登录方式记录
                        // History is saved before onLoginSuccess, and the activity is finished
                        // last. The flag passed is true only when TradeManager reports no pending
                        // login prompt.
                        faFlowViewModel.saveLoginHistory()
                        context.onLoginSuccess(!TradeManager.hasLoginPrompt())
                        requireActivity().finish()
                    }
                }
            }
        }
        faFlowViewModel.isLoading.observe(this) {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        }
    }

    override fun initLayout(view: View?) {
        fragmentList.add(FaVerifyCodeFragment())
        fragmentList.add(BindAccountVerifyCodeFragment())
        fragmentList.add(SetPwdFragment())
        requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).adapter = BaseViewPagerAdapter(
            childFragmentManager,
            fragmentList
        )
        // Only 1 or 2 is applied. 0 is already the first page, and an out-of-range value such as 3
        // or -1 also stays on page 0.
        if (pageIndex in 1 until fragmentList.size) {
            requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(pageIndex, false)
        }
    }

    override fun onBackClick(): Boolean {
        // The pending trade login is cancelled before the default back handling runs.
        TradeManager.cancelTradeLogin()
        return super.onBackClick()
    }

    override fun onDestroy() {
        // Closes a loading dialog that is still visible so it does not outlive the fragment.
        dismissLoading()
        super.onDestroy()
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        bundle?.run {
            // Missing keys fall back to defaults: page 0, an empty string, or -1.
            pageIndex = getInt("what", 0)
            pageFrom = getString("from", "")
            thirdPartyLoginWay = getInt("from", -1)
            faFlowViewModel.tradeAccount = getString("arg", "")
            faFlowViewModel.loginResCode = getString("action", "")
            // A UserLoginItem is used as it is; any other object, or none, leaves loginInfo
            // unchanged.
            when (val le = getSerializable("object")) {
                is UserLoginItem -> faFlowViewModel.loginInfo = le
                is TradeLoginResItem -> {
                    // The result's code overrides the action value read just above.
                    faFlowViewModel.loginResCode = le.code
                    // For a trade login result a UserLoginItem of mode 2 is built from the trade
                    // account read above.
                    faFlowViewModel.loginInfo =
                        UserLoginItem(
                            account = faFlowViewModel.tradeAccount,
                            mode = 2
                        )
                }
            }
        }
        // Runs outside the bundle block, so launchFrom is assigned even when the bundle is null,
        // in which case pageFrom keeps its default.
        faFlowViewModel.launchFrom = pageFrom
    }

    fun showLoading() {
        // The dialog is created once and kept. Later calls only show it again, and dismissLoading
        // hides it without clearing the field.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showLoadingDialog(
                context,
                getString(R.string.loading_submit)
            )
        }
        loadingDialog?.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }
}
