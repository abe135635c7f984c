/*
 * Abstract fragment that shows a ranking section: a tab strip above a pager of stock list
 * fragments, plus a "more" link. `initData` takes tab data from `createTabs`, or uses a
 * string-array resource when that is null or empty. It builds the pages with `createFragments` and
 * keeps the tab strip and pager in step. A tab click moves the pager, and a page change notifies a
 * listener, shows that page's fragment and syncs the tab strip. Refresh is forwarded only to the
 * visible page, and `lazyLoad` shows the first page.
 */
package com.dz.app.main.market.fragment

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.annotation.CallSuper
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.SimpleFragmentPagerAdapter
import com.dz.app.base.SimplePageChangeListener
import com.velvono.common.OnItemSelectedListener
import com.velvono.quote.entity.ViewItem
import com.velvono.util.UIUtils
import com.velvono.widget.ScrollTabView
import com.velvono.widget.SectionView
import com.velvono.widget.WrapContentHeightViewPager

abstract class BaseRankingFragment<T> : BaseLazyFragment() {
    private var mOnClickRankingMoreListener: View.OnClickListener? = null
    private var mOnItemSelectedListener: OnItemSelectedListener<ViewItem>? = null
    /**
     * Built once in `initData` and indexed by pager position, so its order and size must match the
     * tab titles.
     */
    protected var mFragments: List<BaseStockRecyclerFragment>? = null

    override fun initData() {
        super.initData()
        requireView().findViewById<TextView>(R.id.baseRankingLoadingMoreId).setOnClickListener {
            // An external listener set through `setOnRankingMoreClickListener` replaces
            // `onMoreClicked`.
            if (null == mOnClickRankingMoreListener) onMoreClicked() else mOnClickRankingMoreListener!!.onClick(
                it
            )
        }
        val tabs = createTabs()
        mFragments = createFragments(tabs)
        val titles = mutableListOf<String>()
        if (tabs.isNullOrEmpty()) {
            // When `createTabs` gives nothing, the titles come from the resource array instead,
            // and the final branch below turns them into tab items.
            titles.addAll(resources.getStringArray(R.array.base_ranking_tabs))
        } else {
            tabs.forEach {
                titles.add(it.name)
            }
        }
        // A tab selection only moves the pager; the pager's page listener then does the notifying,
        // fragment switching and tab syncing.
        val onItemSelectedListener = OnItemSelectedListener<ViewItem> { _, _, position ->
            requireView().findViewById<WrapContentHeightViewPager>(R.id.baseRankingViewPagerId).setCurrentItem(
                position
            )
        }

        // 超过4个时使用点击滚动
        if (titles.size > 4) {
            // Each tab gets a quarter of the screen width, so four tabs fill the screen and the
            // rest scroll; for example, a 1080px-wide screen gives 270px tabs.
            val screenWidth = UIUtils.getScreenRect(context).width() / 4
            val height = UIUtils.dp2px(context, 40f)
            requireView().findViewById<ScrollTabView>(R.id.baseRankingScrollTabViewId)
                .setTabWidthHeight(screenWidth, height)
            // If `createTabs` returned null, the titles here came from the resource array and no
            // tabs are added to the strip.
            tabs?.let {
                requireView().findViewById<ScrollTabView>(R.id.baseRankingScrollTabViewId)
                    .addTabsStretchAll(it, onItemSelectedListener)
            }
            // 小于等于4个时使用固定边距
        } else if (!tabs.isNullOrEmpty()) {
            val padding = UIUtils.dp2px(context, 10f)
            val height = UIUtils.dp2px(context, 2f)
            requireView().findViewById<ScrollTabView>(R.id.baseRankingScrollTabViewId)
                .addTabsStretchFixedSize(tabs, padding, height, onItemSelectedListener)
        } else {
            // The resource titles are wrapped as tab items, with each item's index as a string for
            // the second argument; for example, the third title gets "2".
            val list = mutableListOf<ViewItem>()
            titles.forEachIndexed { index, value ->
                list.add(ViewItem.createItem(value, index.toString()))
            }
            if (list.isNotEmpty()) {
                val padding = UIUtils.dp2px(context, 10f)
                val height = UIUtils.dp2px(context, 2f)
                requireView().findViewById<ScrollTabView>(R.id.baseRankingScrollTabViewId)
                    .addTabsStretchFixedSize(list, padding, height, onItemSelectedListener)
            }
        }

        requireView().findViewById<WrapContentHeightViewPager>(R.id.baseRankingViewPagerId).apply {
            // The pager titles come from the same list as the tabs, so the page titles match the
            // tab labels.
            adapter =
                SimpleFragmentPagerAdapter(
                    childFragmentManager,
                    mFragments,
                    titles.toTypedArray()
                )

            addOnPageChangeListener(object : SimplePageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // The tab callback fires only when `createTabs` supplied tabs; `it[position]`
                    // requires at least as many tabs as pages.
                    tabs?.let {
                        val tab = it[position]
                        // A listener set through `setOnItemSelectedListener` replaces
                        // `onTabClicked` here.
                        if (null == mOnItemSelectedListener) onTabClicked(
                            tab, position
                        ) else mOnItemSelectedListener!!.onItemSelected(
                            this@BaseRankingFragment.view,
                            tab,
                            position
                        )
                    }

                    // Running this on every page change keeps the shown fragment and the tab
                    // strip's selection and scroll position in step when the user swipes.
                    showFragment(position, mFragments)
                    requireView().findViewById<ScrollTabView>(R.id.baseRankingScrollTabViewId)
                        .setCurrentItem(position)
                    requireView().findViewById<ScrollTabView>(R.id.baseRankingScrollTabViewId)
                        .scrollToTarget(position, 0)

                }
            })
        }
    }

    override fun onRefresh() {
        requireView().findViewById<WrapContentHeightViewPager>(
            R.id.baseRankingViewPagerId
        )?.currentItem?.let {
            // Only the page currently shown in the pager is refreshed.
            mFragments?.get(it)?.onRefresh()
        }
    }

    fun get(resId: Int): String {
        return UIUtils.getString(context, resId)
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_base_ranking
    }

    override fun initLayout(view: View?) {
        initSectionView(requireView().findViewById(R.id.baseRankingSectionViewId))
        initScrollTabView(requireView().findViewById(R.id.baseRankingScrollTabViewId))
    }

    override fun lazyLoad() {
        // The first page is shown on lazy load, matching the pager's starting item of 0.
        showFragment(0, mFragments)
    }

    protected open fun getDefaultTabWidth(): Int {
        return -1
    }

    protected open fun initSectionView(sectionView: SectionView?) {}

    protected open fun initScrollTabView(scrollTabView: View?) {}

    protected abstract fun onMoreClicked()

    @CallSuper
    protected open fun onTabClicked(tabData: ViewItem, position: Int) {
        requireView().findViewById<WrapContentHeightViewPager>(R.id.baseRankingViewPagerId)
            ?.setCurrentItem(
                position
            )
        showFragment(position, mFragments)
    }

    protected abstract fun createTabs(): List<ViewItem>?

    protected abstract fun createFragments(tabs: List<ViewItem>?): List<BaseStockRecyclerFragment>

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener<ViewItem>?) {
        mOnItemSelectedListener = onItemSelectedListener
    }

    fun setOnRankingMoreClickListener(onRankingMoreClickListener: View.OnClickListener?) {
        mOnClickRankingMoreListener = onRankingMoreClickListener
    }

    fun setNoTabNoHeaderModel() {
        // Hides the tab strip and the "more" link, and puts every page into no-header mode. It
        // uses `requireView`, so it must be called after the view exists, and after `initData` so
        // that `mFragments` is set.
        requireView().findViewById<HorizontalScrollView>(R.id.baseRankingScrollTabViewId)
            ?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.baseRankingLoadingMoreId)?.visibility = View.GONE
        mFragments?.forEach {
            it.setNoHeaderMode(true)
        }
    }
}
