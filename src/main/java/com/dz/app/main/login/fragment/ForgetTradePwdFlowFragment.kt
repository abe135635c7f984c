/*
 * Drives a three-page trade-password reset in a pager. The pages are account input, verification
 * code and new trade password. This fragment observes the activity-scoped ForgetTradePwdViewModel
 * and moves forward on each success: a code request goes to page 1, a code submission goes to page
 * 2, and a reset finishes the activity. Back presses walk one page back until page 0. The
 * observers call requireView, so they need the view to exist.
 */
package com.dz.app.main.login.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.service.viewmodel.ForgetTradePwdViewModel
import com.velvono.app.BaseViewPagerAdapter
import com.velvono.widget.NoScrollViewPager

class ForgetTradePwdFlowFragment : BaseFragment() {
    private val resetPwdViewModel: ForgetTradePwdViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ForgetTradePwdViewModel::class.java)
    }
    /**
     * Insertion order gives indexes 0, 1 and 2, which PAGE_INPUT_MOBILE, PAGE_INPUT_CODE and
     * PAGE_SET_TRADE_PWD rely on.
     */
    private val fragmentList: MutableList<BaseFragment> = ArrayList()

    override fun initLayout(rootView: View?) {
        fragmentList.add(InputTradeAccountFragment())
        fragmentList.add(ResetTradeVerifyCodeFragment())
        fragmentList.add(ResetTradePwdFragment())
        val viewPager: ViewPager = requireView().findViewById(R.id.base_view_pager)
        viewPager.adapter = BaseViewPagerAdapter(childFragmentManager, fragmentList)
    }

    override fun initData() {
        // If a code request succeeds while the code page is already showing, the guard leaves the
        // pager where it is. A failure only shows the message and stays on the current page.
        resetPwdViewModel.getCodeResult.observe(this) {
            if (it.code == 0) {
                toast(it.message)

                if (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem != PAGE_INPUT_CODE) {
                    requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager)
                        .setCurrentItem(PAGE_INPUT_CODE, false)
                }
            } else {
                toast(it.message)
            }
        }
        // A successful code submission jumps to the set-password page without animation.
        resetPwdViewModel.submitCodeResult.observe(this) {
            if (it.code == 0) {
                toast(it.message)

                if (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem != PAGE_SET_TRADE_PWD) {
                    requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager)
                        .setCurrentItem(PAGE_SET_TRADE_PWD, false)
                }
            } else {
                toast(it.message)
            }
        }
        // Unlike ForgetPwdFlowFragment, a successful reset finishes the activity at once, with no
        // delayed post.
        resetPwdViewModel.submitResetResult.observe(this) {
            if (it.code == 0) {
                toast(it.message)
                requireActivity().finish()
            } else {
                toast(it.message)
            }
        }
    }

    /**
     * 返回上一页，已在第一页时不处理
     */
    override fun onBackClick(): Boolean {
        // Steps back one page at a time: page 2 goes to 1 and page 1 goes to 0, both returning
        // true. On page 0 it returns false and leaves the press unhandled.
        return when (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem) {
            PAGE_INPUT_CODE -> {
                requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(
                    PAGE_INPUT_MOBILE, false)
                true
            }
            PAGE_SET_TRADE_PWD -> {
                requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(
                    PAGE_INPUT_CODE, false)
                true
            }
            else -> false
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_base_viewpager
    }
}

/**
 * These must stay in step with the order of fragmentList.
 */
private const val PAGE_INPUT_MOBILE = 0
private const val PAGE_INPUT_CODE = 1
private const val PAGE_SET_TRADE_PWD = 2
