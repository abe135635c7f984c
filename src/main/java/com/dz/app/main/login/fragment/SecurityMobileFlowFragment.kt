/*
 * Hosts the three steps of changing the security mobile in a ViewPager: view the current number,
 * verify the old one, bind a new one. The pages share the activity-scoped SecurityMobileViewModel.
 * This fragment watches its results to move between pages, while the first page advances itself
 * through nextPage. A successful bind clears the stored token and marks the account overdue. After
 * two seconds it broadcasts the change, closes the activity and opens the login page.
 */
package com.dz.app.main.login.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dz.app.R
import com.dz.app.base.BaseActivity
import com.dz.app.base.BaseFragment
import com.dz.app.main.service.viewmodel.SecurityMobileViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.LoginEnterWay
import com.dz.common.AccountUtil
import com.dz.common.AppUtil
import com.velvono.app.BaseViewPagerAdapter
import com.velvono.widget.NoScrollViewPager

class SecurityMobileFlowFragment : BaseFragment() {
    /**
     * Page order is fixed by initLayout: index 0 current number, 1 change step, 2 bind step;
     * onBackClick and the observers rely on these indices.
     */
    private val fragmentList = ArrayList<BaseFragment>()

    private val securityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SecurityMobileViewModel::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_base_viewpager
    }

    override fun initData() {
        securityViewModel.getOldCodeResult.observe(this) {
            if (it.code == 0) {
                if (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem != 1)
                    requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(
                        1,
                        false
                    )
            }
        }
        securityViewModel.oldCheckResult.observe(this) {
            // A verified old mobile jumps straight to the bind page at index 2, without animation.
            if (it.code == 0) {
                toast(it.message)
                requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).setCurrentItem(2, false)
            }
        }
        securityViewModel.bindResult.observe(this) {
            if (it.code == 0) {
                showBindSuccessHint(getString(R.string.security_mobile_bind_success))
            } else {
                toast(it.message)
            }
        }

        // Requests the bound mobile after the observers above are registered.
        securityViewModel.getBindMobile_2()
    }

    override fun initLayout(view: View?) {
        fragmentList.add(SecurityMobileFragment())
        fragmentList.add(ChangeSecurityMobileFragment.create())
        fragmentList.add(BindSecurityMobileFragment())

        requireView().findViewById<ViewPager>(R.id.base_view_pager).adapter =
            BaseViewPagerAdapter(childFragmentManager, fragmentList)
    }

    override fun getPageTitle(): String {
        return getString(R.string.security_mobile_page_title)
    }

    /**
     * Called by the first page's button. From index 0 the first call moves to 1; the index the
     * pager then reports is set again without animation if it is below the list size of 3.
     */
    fun nextPage() {
        requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).let {
            it.setCurrentItem(it.currentItem + 1)
            val item = it.currentItem
            if (item < fragmentList.size)
                it.setCurrentItem(item, false)
        }
    }

    /**
     * Back steps 2 to 1 and 1 to 0 and returns true to consume the press; on page 0 it returns
     * false so the caller handles back.
     */
    override fun onBackClick(): Boolean {
        when (requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager).currentItem) {
            1 -> requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager)
                .setCurrentItem(0, false)
            2 -> requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager)
                .setCurrentItem(1, false)
            else -> return false
        }
        return true
    }

    private fun showBindSuccessHint(msg: String) {
        // Nothing happens, not even the toast, unless the host activity is a BaseActivity.
        if (requireActivity() is BaseActivity) {
            toast(msg)
            AccountUtil.saveUniformToken(context, "")
            AccountUtil.setOverdue(true)
            // Log out and return to the login page once the hint has been shown
            post({
                AppUtil.sendLocalBroadcast(context, "action.BIND_NEW_MOBILE")
                requireActivity().finish()
                AppManager.toUniformLoginPage(context, LoginEnterWay.LOGOUT.type)
            }, 2000L)
        }
    }
}
