/*
 * Base fragment that pages through child fragments in a `NoScrollViewPager`. Subclasses supply the
 * pages through `getFragmentList`, which `initLayout` calls once and feeds to a
 * `BaseViewPagerAdapter` backed by `childFragmentManager`.
 */
package com.dz.app.main.login.fragment

import android.view.View

import androidx.viewpager.widget.ViewPager

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.velvono.app.BaseViewPagerAdapter
import com.velvono.widget.NoScrollViewPager

/**
 * 多fragment联合支持
 */
abstract class AbstractFlowFragment : BaseFragment() {
    override fun getLayoutResource(): Int {
        return R.layout.dz_base_viewpager
    }

    override fun initLayout(view: View?) {
        val fragmentList = getFragmentList()
        requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager)
            .setAdapter(
                BaseViewPagerAdapter(
                    childFragmentManager,
                    fragmentList
                )
            )
        // With the limit equal to the page count, each page stays within the offscreen range, so
        // every page is kept rather than destroyed when moving between them.
        requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager)
            .setOffscreenPageLimit(fragmentList.size)
        requireView().findViewById<NoScrollViewPager>(R.id.base_view_pager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Only delegates to the superclass and adds no behaviour.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                }
            })
    }

    abstract fun getFragmentList(): List<BaseFragment>
}
