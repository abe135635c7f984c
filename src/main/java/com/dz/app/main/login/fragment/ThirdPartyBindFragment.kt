/*
 * Hosts the third-party account binding flow: a status page and an unbind page, shown in a pager
 * that is switched between index 0 and 1. Three view-model results drive it. A destination value
 * opens the unbind page. A successful unbind or authorization returns to page 0, reloads the bind
 * list and resets the shared views. A failed authorization opens a dialog instead. A local
 * broadcast carrying a WeChat authorization code is forwarded to submitBind, and that receiver is
 * released in onDestroy.
 */
package com.dz.app.main.login.fragment

import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.service.viewmodel.BaseSetPwdViewModel
import com.dz.app.main.service.viewmodel.ThirdPartyBindViewModel
import com.dz.app.widget.dialog.DialogManager
import com.velvono.common.BroadcastRegister
import com.velvono.widget.NoScrollViewPager

/**
 * 三方登陆绑定页面
 */
class ThirdPartyBindFragment: AbstractFlowFragment() {
    private val tpbViewModel: ThirdPartyBindViewModel by lazy { ViewModelProvider(requireActivity()).get(ThirdPartyBindViewModel::class.java) }
    /**
     * Activity-scoped, so resetViews acts on the same instance any other fragment of this activity
     * obtains.
     */
    private val baseViewModel: BaseSetPwdViewModel by lazy { ViewModelProvider(requireActivity()).get(BaseSetPwdViewModel::class.java) }
    private var register: BroadcastRegister? = null

    override fun getFragmentList(): MutableList<BaseFragment> {
        return mutableListOf(ThirdPartyBindStatusFragment(), ThirdPartyUnbindFragment())
    }

    override fun initData() {
        tpbViewModel.destination.observe(this) {
            val current = requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem
            // Only the unbind destination is handled; other values leave the pager where it is.
            if (it == "third_party_unbind") {
                if (current != 1) {
                    requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(1, false)
                }
            }
        }

        tpbViewModel.unbindResult.observe(this) {
            // The message is toasted for every result, success or failure; page reset and reload
            // happen only on code 0.
            toast(it.message)
            if (it.code == 0) {
                if (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem != 0) {
                    requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(0, false)
                }
                tpbViewModel.queryBindList()
                baseViewModel.resetViews()
            }
        }

        tpbViewModel.thirdPartyAuthResult.observe(this) {
            if (it.code == 0) {
                toast(it.message)
                if (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem != 0) {
                    requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(0, false)
                }
                tpbViewModel.queryBindList()
                baseViewModel.resetViews()
            } else {
                // Code 100 maps to the WeChat-not-installed hint; any other failure code shows the
                // result's own message.
                val errorMsg = when (it.code) {
                    100 -> getString(R.string.hint_wx_not_install)
                    else -> it.message
                }
                // The click handler is empty, so the dialog only informs and triggers no action.
                DialogManager.showTextConfirmDialog(context, errorMsg, getString(R.string.third_party_bind_failed), getString(R.string.btn_confirm), false) { _, _, _ -> }
            }
        }
        //注册本地广播监听微信授权成功后的广播
        register = BroadcastRegister.registerLocal(context, { _, intent ->
            when (intent.action) {
                "wechat_oauthed" -> {
                    // Missing data becomes an empty string, which is still submitted.
                    val code = intent.getStringExtra("data") ?: ""
                    tpbViewModel.submitBind(code)
                }
                else -> {
                }
            }
        }, "wechat_oauthed")

        // Loads the bind list once when the page starts; later reloads happen only after
        // successful unbind or authorization.
        tpbViewModel.queryBindList()
    }

    override fun onBackClick(): Boolean {
        val current = requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem
        // Returning true consumes the back press after going back to page 0; on page 0 it returns
        // false and leaves the press to the caller.
        return if (current == 1 || current == 2) {
            requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(0, false)
            baseViewModel.resetViews()
            true
        } else {
            false
        }
    }

    override fun getPageTitle(): String {
        return getString(R.string.third_party_page_title)
    }

    override fun onDestroy() {
        // Releases the receiver registered in initData; if initData never ran, register is null
        // and nothing happens.
        register?.unregisterLocal()
        super.onDestroy()
    }
}
