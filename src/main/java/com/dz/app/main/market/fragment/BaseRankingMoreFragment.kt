/*
 * Builds a ranking screen with a scrolling tab strip above a view pager; subclasses supply the tab
 * items and page fragments, and this class connects them. initData takes tab titles from
 * createTabs, or from the base_ranking_tabs string array when that returns nothing. It then lays
 * out the tabs according to how many there are, installs the pager adapter and a page listener,
 * and after a 50 ms delay jumps to the default position read from the "from" argument. Horizontal
 * scroll callbacks from child lists switch the pager's touch interception on and off.
 */
package com.dz.app.main.market.fragment

import android.graphics.Rect
import android.view.View
import androidx.annotation.CallSuper
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.SimpleFragmentPagerAdapter
import com.dz.app.base.SimplePageChangeListener
import com.dz.app.manager.GlobalConfig
import com.velvono.common.OnItemSelectedListener
import com.velvono.quote.entity.ViewItem
import com.velvono.util.UIUtils
import com.velvono.widget.SectionView
import kotlinx.android.synthetic.main.dz_fragment_base_ranking_more.*

abstract class BaseRankingMoreFragment<T> : BaseLazyFragment(),
    AbsBasicListStockQuoteFragment.OnBasicScrollListener {

    private var mOnItemSelectedListener: OnItemSelectedListener<ViewItem>? = null
    private var mOnClickRankingMoreListener: View.OnClickListener? = null
    // Spans from the pager's top edge on screen down to the screen bottom minus a bottom bar whose
    // height scales with the font level; left and right stay 0. For example, top 300, screen
    // bottom 2000 and bottom_level_height 100 at scale 1.2 give Rect(0, 300, 0, 1880).
    fun getContentLocation(): Rect {
        val array = IntArray(2)
        baseRankingMoreViewPagerId.getLocationOnScreen(array)
        val top = array[1]
        val screenRect = UIUtils.getScreenRect(context)
        val bottom = screenRect.bottom
        val mainLevelFont = GlobalConfig.getFontScale(context)
        val bottomLevelHeight = UIUtils.getDimen(context, R.dimen.bottom_level_height)
        val bottomHeight = (bottomLevelHeight * mainLevelFont).toInt()
        return Rect(0, top, 0, bottom - bottomHeight)
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_base_ranking_more
    }

    override fun initData() {
        super.initData()
        val tabs = createTabs()
        val tabTitles = ArrayList<String>()
        // A null or empty result from createTabs falls back to the string array, so the pager
        // still gets titles.
        if (tabs?.isNotEmpty() == true) {
            for (item in tabs) {
                tabTitles.add(item.name)
            }
        } else {
            tabTitles.addAll(resources.getStringArray(R.array.base_ranking_tabs))
        }

        // mFragments is assigned here and later read by showFragment in the page listener, in
        // onTabClicked and in lazyLoad.
        mFragments = createFragments(tabs)
        val defaultPosition = getDefaultPosition()

        // A tab tap only moves the pager; the page-change listener below then updates the
        // fragments and the tab strip.
        val onItemSelectedListener =
            OnItemSelectedListener<ViewItem> { _, _, position ->
                baseRankingMoreViewPagerId.setCurrentItem(position)
            }
        // With more than four titles, each tab is a quarter of the screen width and 40dp high.
        // Tabs are added here only when createTabs returned a list.
        if (tabTitles.size > 4) {
            val width = UIUtils.getScreenRect(context).width() / 4
            val height = UIUtils.dp2px(context, 40f)
            baseRankingMoreScrollTabViewId.setTabWidthHeight(width, height)
            tabs?.let {
                baseRankingMoreScrollTabViewId.addTabsStretchAll(
                    it,
                    onItemSelectedListener
                )
            }
        } else if (tabs?.isNotEmpty() == true) {
            val dip2px = UIUtils.dp2px(context, 10f)
            val dip2px2 = UIUtils.dp2px(context, 2f)
            baseRankingMoreScrollTabViewId.addTabsStretchFixedSize(
                tabs,
                dip2px,
                dip2px2,
                onItemSelectedListener
            )
        } else {
            // Builds tab items from the fallback titles, passing each index as a string, so the
            // third title is created with "2".
            val viewItemList = ArrayList<ViewItem>()
            for ((index, value) in tabTitles.withIndex()) {
                viewItemList.add(ViewItem.createItem(value, "$index"))
            }
            if (viewItemList.isNotEmpty()) {
                val dip2px = UIUtils.dp2px(context, 10f)
                val dip2px2 = UIUtils.dp2px(context, 2f)
                baseRankingMoreScrollTabViewId.addTabsStretchFixedSize(
                    viewItemList,
                    dip2px,
                    dip2px2,
                    onItemSelectedListener
                )
            }
        }

        baseRankingMoreViewPagerId.adapter = SimpleFragmentPagerAdapter(
            childFragmentManager,
            mFragments, tabTitles.toTypedArray()
        )

        // The offscreen limit equals the title count, so with 6 titles every page stays loaded
        // while another is shown.
        baseRankingMoreViewPagerId.offscreenPageLimit = tabTitles.size

        baseRankingMoreViewPagerId.addOnPageChangeListener(object : SimplePageChangeListener() {
            override fun onPageSelected(position: Int) {
                // When tabs exist, a listener set through setOnItemSelectedListener replaces
                // onTabClicked. Without tabs, the pager position drives showFragment and the strip
                // directly. tabs[position] expects the tab list to be at least as long as the page
                // count.
                if (tabs?.isNotEmpty() == true) {
                    val viewItem = tabs[position]
                    if (null == mOnItemSelectedListener) {
                        onTabClicked(viewItem, position)
                    } else {
                        mOnItemSelectedListener?.onItemSelected(
                            view,
                            viewItem,
                            position
                        )
                    }
                } else {
                    showFragment(position, mFragments)
                    baseRankingMoreScrollTabViewId.setCurrentItem(position)
                    baseRankingMoreScrollTabViewId.scrollToTarget(position, 0)
                }
            }
        })

        // After 50 ms, selects the default tab and shows its page without animation. The strip is
        // scrolled only for positions above 4: position 6 scrolls, position 3 does not.
        post({
            baseRankingMoreScrollTabViewId?.setCurrentItem(defaultPosition)
            if (defaultPosition > 4) {
                baseRankingMoreScrollTabViewId?.scrollToTarget(defaultPosition, 0)
            }
            baseRankingMoreViewPagerId.setCurrentItem(
                defaultPosition,
                false
            )
        }, 50L)
    }

    override fun initLayout(view: View?) {
        initSectionView(baseRankingSectionViewId)
        initScrollTabView(baseRankingMoreScrollTabViewId)
    }

    // Pager interception is switched back on when a child list stops scrolling and switched off
    // while it scrolls.
    override fun onScrollStop() {
        baseRankingMoreViewPagerId?.touchInterceptHelper?.setNeedIntercept(true)
    }

    // The isEnd branch sets the same false value as the line before it.
    override fun onScrollChanged(toLeft: Boolean, isEnd: Boolean) {
        baseRankingMoreViewPagerId?.touchInterceptHelper?.setNeedIntercept(false)
        if (isEnd) {
            baseRankingMoreViewPagerId?.touchInterceptHelper?.setNeedIntercept(false)
        }
    }

    // Reads the default page from the "from" argument; it is 0 when the key or the whole arguments
    // bundle is absent.
    protected open fun getDefaultPosition(): Int {
        return arguments?.getInt("from", 0) ?: 0
    }

    protected open fun getDefaultTabWidth(): Int {
        return -1
    }

    override fun lazyLoad() {
        showFragment(getDefaultPosition(), mFragments)
    }

    protected open fun initSectionView(sectionView: SectionView?) {
    }

    protected open fun initScrollTabView(scrollTabView: View?) {
    }

    protected abstract fun onMoreClicked()

    // Keeps the strip, the pager and the visible fragment in step; overrides must call super, as
    // @CallSuper requires.
    @CallSuper
    protected open fun onTabClicked(
        tabData: ViewItem,
        position: Int
    ) {
        baseRankingMoreScrollTabViewId.setCurrentItem(position)
        baseRankingMoreScrollTabViewId.scrollToTarget(position, 0)
        baseRankingMoreViewPagerId.setCurrentItem(position)
        showFragment(position, mFragments)
    }

    protected abstract fun createTabs(): List<ViewItem>?

    protected abstract fun createFragments(tabs: List<ViewItem>?): List<NewRankingStockQuoteFragment>

    protected var mFragments: List<NewRankingStockQuoteFragment>? = null
    // Hides the tab strip and the loading-more view; the pager itself stays visible.
    fun setNoTabNoHeaderModel() {
        baseRankingMoreScrollTabViewId?.visibility = View.GONE
        baseRankingLoadingMoreId?.visibility = View.GONE
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener<ViewItem>?) {
        mOnItemSelectedListener = onItemSelectedListener
    }

    fun setOnRankingMoreClickListener(onClickListener: View.OnClickListener?) {
        mOnClickRankingMoreListener = onClickListener
    }


}
