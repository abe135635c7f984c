package com.dz.app.base

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager.OnPageChangeListener with empty bodies, so a listener overrides only the callbacks it
 * needs (usually onPageSelected).
 */
open class SimplePageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Left empty, so an override need not call super.
     */
    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
