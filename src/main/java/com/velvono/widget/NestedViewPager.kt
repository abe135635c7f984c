package com.velvono.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.velvono.R

/**
 * ViewPager that sizes its own height to its pages, either the tallest child or the current page,
 * optionally raised to a minimum.
 */
class NestedViewPager : ViewPager {
    // Heights by page position, not by child index: ViewPager adds and removes page views as the
    // user pages, so the children are not in page order.
    private var heightArray: MutableMap<Int, Int>? = null
    var maxHeight = 0
        private set
    private var usingMaxHeight = false
    private var usingMinChildHeight = false
    private var minChildHeight = 0

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val a = attrs?.let { context.obtainStyledAttributes(it, R.styleable.NestedViewPager) }
        try {
            usingMaxHeight = a?.getBoolean(R.styleable.NestedViewPager_nvpUsingMaxHeight, usingMaxHeight) ?: usingMaxHeight
            usingMinChildHeight = a?.getBoolean(R.styleable.NestedViewPager_nvpUsingMinHeight, usingMinChildHeight) ?: usingMinChildHeight
        } finally {
            a?.recycle()
        }
        heightArray = mutableMapOf()
        // The minimum defaults to the full screen height until setMinChildHeight replaces it.
        minChildHeight = context.resources.displayMetrics.heightPixels
    }

    /**
     * Positions not measured in the last pass leave the height unchanged; the recorded heights are
     * rebuilt on every measure, so they hold the last pass's pages.
     */
    private fun resetHeight(position: Int) {
        val heights = heightArray
        if (heights == null) {
            setHeight(maxHeight)
        } else {
            heights[position]?.let { setHeight(it) }
        }
    }

    private fun setHeight(height: Int) {
        var layoutParams = layoutParams
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        } else {
            layoutParams.height = height
        }
        setLayoutParams(layoutParams)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Cleared first so it holds only the pages of this pass.
        heightArray?.clear()

        // Measure every child without a height limit to record its natural height
        var height: Int
        var maxChildHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Passing 0 with UNSPECIFIED lets each page report its full content height instead of
            // being clipped to the parent.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = child.measuredHeight
            heightArray?.put(AutoFitViewPager.pageOf(child), height)
            if (height > maxChildHeight) {
                maxChildHeight = height
            }
        }
        maxHeight = maxChildHeight

        // -1 means no fixed height, falling back to the incoming spec.
        var measureHeight: Int = when {
            usingMaxHeight -> maxHeight
            else -> -1
        }

        if (!usingMaxHeight) {
            val heights = heightArray
            measureHeight = when {
                // A current item whose page is not attached, such as before pages are added,
                // cannot be looked up.
                heights == null || currentItem !in heights -> if (usingMinChildHeight) minChildHeight else -1
                else -> if (usingMinChildHeight) {
                    // Stored back so a later resetHeight for this page uses the raised value, e.g.
                    // a 300px page with a 1920px minimum becomes 1920.
                    heights[currentItem] = heights.getValue(currentItem).coerceAtLeast(minChildHeight)
                    heights.getValue(currentItem)
                } else {
                    heights.getValue(currentItem)
                }
            }
        }

        // EXACTLY forces the pager to the chosen height regardless of what the parent offered.
        super.onMeasure(widthMeasureSpec, if (measureHeight != -1) MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY) else heightMeasureSpec)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item)
        resetHeight(item)
    }

    /**
     * Meant to be called from a page-change callback, since swiping does not go through
     * setCurrentItem.
     */
    fun setCurrentItemAfterPageSelected(position: Int) {
        resetHeight(position)
    }

    fun setMinChildHeight(minHeight: Int) {
        minChildHeight = minHeight
    }

    fun setUsingMinChildHeight(usingMinHeight: Boolean) {
        usingMinChildHeight = usingMinHeight
    }
}
