/*
 * Builds a market quotation screen of tabs backed by a ViewPager of child fragments, created once
 * on the first lazyLoad call. doInitTabAndFragments picks the tab titles array and the fragment
 * list, and initViewPager wires them into the TabLayout and the pager adapter. The stored list is
 * then used for visibility changes and for refresh events, which reach only the fragment on the
 * pager's current page.
 */
package com.dz.app.main.market.fragment

import android.view.View
import androidx.annotation.ArrayRes
import androidx.viewpager.widget.ViewPager
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.SimpleFragmentPagerAdapter
import com.dz.app.manager.AppManager
import com.dz.common.setupCustomTab
import com.velvono.app.MessageEvent
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout

open class QuotationFragment : BaseLazyFragment() {

    /**
     * 处理tab和fragment列表的结构体
     */
    data class TabItem(@ArrayRes var arrayResId: Int = R.array.quotation_tabs, var list: List<BaseFragment>? = null)

    private var mViewPager: ViewPager? = null
    private var list: List<BaseFragment>? = null
    private var mScrollTabView: TabLayout? = null
    /**
     * Set at the start of initViewPager, so later lazyLoad calls never rebuild the tabs or the
     * adapter.
     */
    private var isInitViewPagerDone: Boolean = false

    open override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_quotation
    }

    override fun isNeedEventBus() = true

    override fun initLayout(view: View?) {
        mScrollTabView = view?.findViewById(R.id.quotation_tab_layout_id)
        mViewPager = view?.findViewById(R.id.quotation_view_pager_id)
    }

    private fun initViewPager() {
        isInitViewPagerDone = true

        val item = doInitTabAndFragments()
        val titles = UIUtils.getStringArray(context!!.resources, item.arrayResId)

        list = item.list
        mScrollTabView?.setupCustomTab(titles.toList(), 0, onTabSelect = { position: Int ->
            showFragment(position)
        })

        val mAdapter = SimpleFragmentPagerAdapter(childFragmentManager, list, UIUtils.getStringArray(resources, item.arrayResId))

        mViewPager?.run {
            // One offscreen page per fragment keeps every tab alive: three fragments give a limit
            // of 3, and a missing list gives 1.
            offscreenPageLimit = list?.size ?: 1
        }

        mViewPager?.adapter = mAdapter

        mScrollTabView?.setupWithViewPager(mViewPager)
    }

    /**
     * 提供处理tab和fragment列表的方法，默认提供港股，美股，上证深证
     */
    protected open fun doInitTabAndFragments(): TabItem {
        // The titles array and the fragment list must match in length and order, since tab
        // position i maps to list entry i.
        val item = if (AppManager.appSetting.hasHSHK) {
            TabItem(R.array.quotation_tabs_ax, arrayListOf(
                    NewHKQuotationFragment(),
                    NewUSQuotationFragment(),
                    NewHSHKStockFragment()
                    )
            )
        } else {
            TabItem(R.array.quotation_tabs, arrayListOf(
                    NewHKQuotationFragment(),
                    NewUSQuotationFragment()
                    )
            )
        }
        return item
    }

    override fun lazyLoad() {
        if (!isInitViewPagerDone)
            initViewPager()
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        // -1 lies outside every tab index, so no tab position is passed while the screen is
        // hidden.
        showFragment(-1)
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        mViewPager?.run {
            showFragment(currentItem)
        }
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // 34: 刷新行情
        if (event?.type == 34) {
            // Falls back to -1 when there is no pager, and the range check below skips it; the
            // same check covers a list that is not built yet.
            var index = mViewPager?.currentItem ?: -1
            list?.run {
                if (index in 0 until size) {
                    get(index).onRefresh()
                }
            }
        }
    }

    private fun showFragment(position: Int) {
        showFragment(position, list)
    }

}
