/*
 * Hosts a tab strip and a nested view pager, filled during initLayout with the tab items and
 * fragments a subclass returns. A tab tap calls onTabClicked and moves the pager. A page selection
 * moves the strip and calls showFragment, which is also called with -1 when this fragment is
 * hidden and with the current page when it is shown. readBundle stores the "object" stock from the
 * bundle. Every view is looked up through requireView, so these methods need the fragment's view
 * to exist.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleFragmentStatePagerAdapter
import com.dz.app.base.SimplePageChangeListener
import com.velvono.quote.entity.ViewItem
import com.velvono.util.UIUtils
import com.velvono.widget.NestedViewPager
import com.velvono.widget.ScrollTabView

abstract class BaseTabViewPagerFragment : BaseLazyFragment() {

    var mTabList: MutableList<ViewItem> = ArrayList()
    var mFragmentList: MutableList<BaseFragment> = ArrayList()

    var mStock: BaseStock? = null

    /**
     * Marked final, so every subclass uses dz_fragment_tab_viewpager, which holds the ids looked
     * up below.
     */
    final override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_tab_viewpager
    }

    /**
     * An empty list from a subclass leaves the matching existing list untouched instead of
     * clearing it.
     */
    override fun initLayout(view: View?) {
        val tabList = getTabListBy()
        val fragmentList = getFragmentListBy()
        if (tabList.isNotEmpty()) {
            mTabList.clear()
            mTabList.addAll(tabList)
        }
        if (fragmentList.isNotEmpty()) {
            mFragmentList.clear()
            mFragmentList.addAll(fragmentList)
        }
        initViewPagerBy()
    }

    protected fun initViewPagerBy() {
        requireView().findViewById<ScrollTabView>(R.id.baseScrollTabId)
            .setOnItemSelectedListener { view, data, position ->
                onTabClicked(data, position)
                // The pager is moved both through currentItem and through
                // setCurrentItemAfterPageSelected, with the same position.
                requireView().findViewById<NestedViewPager>(R.id.baseViewPagerId)?.currentItem =
                    position
                requireView().findViewById<NestedViewPager>(R.id.baseViewPagerId)
                    ?.setCurrentItemAfterPageSelected(position)
            }
        if (mTabList.isNotEmpty()) {
            requireView().findViewById<ScrollTabView>(R.id.baseScrollTabId)
                .addTabs(mTabList, null)
        }

        if (mFragmentList.isNotEmpty()) {
            // Keeps up to 3 pages on each side of the current one alive and starts at page 0
            // before the adapter is attached.
            requireView().findViewById<NestedViewPager>(R.id.baseViewPagerId)?.offscreenPageLimit =
                3
            requireView().findViewById<NestedViewPager>(R.id.baseViewPagerId)?.currentItem = 0
            requireView().findViewById<NestedViewPager>(R.id.baseViewPagerId)
                ?.adapter = SimpleFragmentStatePagerAdapter(
                childFragmentManager,
                mFragmentList
            )
            requireView().findViewById<NestedViewPager>(R.id.baseViewPagerId)
                ?.addOnPageChangeListener(object :
                    SimplePageChangeListener() {
                    // Each page change moves the strip and shows only the selected fragment in
                    // mFragmentList.
                    override fun onPageSelected(position: Int) {
                        requireView().findViewById<ScrollTabView>(R.id.baseScrollTabId)
                            ?.setCurrentItem(position)
                        requireView().findViewById<NestedViewPager>(R.id.baseViewPagerId)
                            ?.setCurrentItemAfterPageSelected(position)
                        showFragment(position, mFragmentList)
                    }
                })
        }

        // Only for a fragment with no parent fragment, the pager height is switched to wrap
        // content in a later posted step.
        if (parentFragment == null) {
            post {
                requireView().findViewById<NestedViewPager>(R.id.baseViewPagerId)?.layoutParams?.height =
                    ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    protected abstract fun getTabListBy(): List<ViewItem>
    protected abstract fun getFragmentListBy(): List<BaseFragment>
    fun getScrollTabParentLayout(): LinearLayout {
        return requireView().findViewById(R.id.baseScrollTabLayoutId)
    }

    /**
     * Height comes from the stock_summary_tab_height dimension, truncated to a whole pixel count.
     */
    fun getScrollTabParentLayoutHeight(): Int {
        return UIUtils.getDimen(context, R.dimen.stock_summary_tab_height).toInt()
    }

    protected abstract fun onTabClicked(item: ViewItem, position: Int)

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        // -1 is not the index of any page in mFragmentList.
        showFragment(-1, mFragmentList)
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // Reshows whichever page the pager currently holds, so it needs the view created in
        // initLayout.
        showFragment(
            requireView().findViewById<NestedViewPager>(R.id.baseViewPagerId).currentItem,
            mFragmentList
        )
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)

        val stock: BaseStock? = bundle?.getParcelable("object")
        // A null bundle or a missing "object" falls back to a new BaseStock, so mStock is non-null
        // after this call.
        mStock = if (stock != null) stock else BaseStock()
    }
}
