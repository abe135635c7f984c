/*
 * Runs a forgot-password flow in a pager with two pages, indexed by PAGE_INPUT_MOBILE and
 * PAGE_INPUT_PWD. The pages and this host share the ForgetPwdViewModel. The host watches that
 * model's result LiveData and answers with toasts, a page change or finishing the activity.
 * readBundle can seed the model's userProfile from the arguments. initLayout and the observers
 * call requireView, so they need the view to be inflated first.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.InputProfile
import com.dz.app.main.service.viewmodel.ForgetPwdViewModel
import com.dz.common.onLoginSuccess
import com.velvono.app.BaseViewPagerAdapter
import com.velvono.app.MessageEvent
import com.velvono.widget.NoScrollViewPager
import org.greenrobot.eventbus.EventBus

class ForgetPwdFlowFragment : BaseFragment() {
    /**
     * Scoped to the activity, not to this fragment, so any fragment in the same activity that asks
     * for ForgetPwdViewModel gets this same instance.
     */
    private val resetPwdViewModel: ForgetPwdViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ForgetPwdViewModel::class.java)
    }

    /**
     * Insertion order sets the page indexes: ResetPwdInputFragment is 0 and ResetPwdFragment is 1,
     * matching the constants at the bottom.
     */
    private val fragmentList: MutableList<BaseFragment> = ArrayList()

    override fun initLayout(rootView: View?) {
        fragmentList.add(ResetPwdInputFragment())
        fragmentList.add(ResetPwdFragment())
        val viewPager: ViewPager = requireView().findViewById(R.id.base_view_pager)
        viewPager.adapter = BaseViewPagerAdapter(childFragmentManager, fragmentList)
    }

    override fun initData() {
        // This observer only shows the server message; getting a code never moves the pager.
        resetPwdViewModel.getCodeResult.observe(this) {
            if (it.code == 0) {
                toast(it.message)
            } else {
                toast(it.message)
            }
        }
        resetPwdViewModel.submitCodeResult.observe(this) {
            if (it.code == 0) {
                toast(it.message)
                // The guard skips re-selecting when the password page is already showing. Passing
                // false switches pages without animation.
                if (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem != PAGE_INPUT_PWD) {
                    requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager)
                        .setCurrentItem(PAGE_INPUT_PWD, false)
                }
            } else {
                toast(it.message)
            }
        }
        resetPwdViewModel.submitResetResult.observe(this) {
            // Only failures give feedback; a zero code is silent here.
            if (it.code != 0) {
                toast(it.message)
            }
        }
        resetPwdViewModel.loginResult.observe(this) {
            toast(it.message)
            // The block runs through post with 2000, after the toast is shown. The activity
            // finishes either way. Only a non-null data runs onLoginSuccess and posts
            // MessageEvent(2, 101).
            post({
                if (it.data != null) {
                    context.onLoginSuccess(false)
                    EventBus.getDefault().post(MessageEvent(2, 101))
                }
                requireActivity().finish()
            }, 2000)
        }
    }

    /**
     * 在输入密码页时返回输入手机号页
     */
    override fun onBackClick(): Boolean {
        // Back on the password page returns to the mobile page and consumes the press (true). Any
        // other page returns false, so the press is not handled here.
        return when (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem) {
            PAGE_INPUT_PWD -> {
                requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(PAGE_INPUT_MOBILE, false)
                true
            }
            else -> false
        }
    }

    override fun readBundle(arguments: Bundle?) {
        super.readBundle(arguments)
        if (arguments != null) {
            // The user name is read from "arg" and the area code from "arg1". Both default to ""
            // when the key is absent.
            val userName = arguments.getString("arg", "")
            val areaCode = arguments.getString("arg1", "")
            // userProfile is only set when an area code is present. With an empty area code, the
            // profile stays untouched even if a user name was passed.
            if (areaCode != "") {
                resetPwdViewModel.userProfile.value = InputProfile(userMobile = userName.orEmpty(), areaCode = areaCode)
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_base_viewpager
    }
}

/**
 * These must match the order in which initLayout adds the fragments.
 */
private const val PAGE_INPUT_MOBILE = 0
private const val PAGE_INPUT_PWD = 1
