/*
 * Builds a horizontally scrolling row of MenuItemView entries inside one horizontal LinearLayout
 * that fills the viewport. Styling read from XML attributes in init is kept in fields and applied
 * to each entry when addMenus rebuilds the row from a list of MenuItem. A click on an entry
 * updates the row's checked look, runs the item's runnable and then notifies the listener. Entry
 * widths come from weight mode, from a fixed menu width, or from the measured row width when there
 * are more items than visible columns.
 */
package com.velvono.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import com.velvono.R

class ScrollMenuView : HorizontalScrollView {

    /**
     * Receives the clicked MenuItem and its index in the list passed to addMenus, after the item's
     * runnable has run.
     */
    interface OnMenuClickListener {
        fun onMenuClicked(menu: MenuItem, position: Int)
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr) {

        init(context, attributeSet)
    }

    /**
     * Number of entries meant to fit on screen; it is only read when entry widths are derived,
     * where it divides the row width.
     */
    private var maxShowColumn = MAX_COLUMNS
    private var iconWidth = WRAP_CONTENT
    private var iconHeight = WRAP_CONTENT
    private var textSize = 0
    private var normalTextColor = Color.DKGRAY
    private var checkedTextColor = Color.BLACK
    private var menuWidth = WRAP_CONTENT
    private var menuHeight = WRAP_CONTENT
    /**
     * When true, checkable items stay checked and uncheck the others; otherwise every click only
     * flashes the checked look.
     */
    private var isCheckable = false
    private var weightSum = 0.0f
    /**
     * Once on, every entry gets weight 1 and width 0, so entries share the row equally.
     */
    private var usingWeightMode = false
    private var mOnMenuClickListener: OnMenuClickListener? = null
    /**
     * Holds one MenuItemView per menu in list order, so a child index equals the menu position
     * used by the click and red point methods.
     */
    private var mChildLayout: LinearLayout? = null

    /**
     * Existing entries are removed first, so repeated calls replace the row rather than append to
     * it. setWeightMode is rerun with the stored sum so the row's weightSum is also set when it
     * came from XML.
     */
    private fun addMenusImpl(menuList: List<MenuItem>) {
        mChildLayout?.removeAllViews()
        setWeightMode(weightSum)
        for ((i, mi) in menuList.withIndex()) {
            val itemView = MenuItemView(context)

            val lp = LinearLayout.LayoutParams(menuWidth, menuHeight)
            if (usingWeightMode) {
                lp.weight = 1.0f
                lp.width = 0
            }
            // The WRAP_CONTENT default is negative, so the icon size is forced only when both
            // dimensions were given as real sizes.
            if (iconWidth > 0 && iconHeight > 0) {
                itemView.setImageSize(iconWidth, iconHeight)
            }
            itemView.setTextColor(normalTextColor, checkedTextColor)
            itemView.setText(mi.name)
            itemView.setImageResource(mi.isAttrResId, mi.iconResId, mi.iconCheckedResId)

            if (textSize > 0) {
                itemView.setTextSizePixel(textSize.toFloat())
            }
            // background color
            itemView.setBackgroundColor(Color.TRANSPARENT)

            // Inside this lambda, this is the ScrollMenuView, so the row's own clickable flag
            // gates the checked-state change; the runnable and listener below run either way.
            itemView.setOnClickListener { _ ->
                if (this.isClickable) {
                    if (isCheckable) {
                        if (mi.isCheckable) {
                            mi.isChecked = true
                            setCheckedDisplayedItemImpl(i)
                        } else {
                            mi.isChecked = false
                            // The entry shows the checked look and is unchecked again 100 ms
                            // later; any other checked entry keeps its state.
                            setDisplayedItemImpl(i)
                            // uncheck the item again after a while
                            handler.postDelayed({ setNotDisplayedItemImpl(i) }, 100)
                        }
                    } else {
                        setDisplayedItemImpl(i)
                        // uncheck the item again after a while
                        handler.postDelayed({ setNotDisplayedItemImpl(i) }, 100)
                    }
                }
                mi.runnable?.run()
                mOnMenuClickListener?.onMenuClicked(mi, i)
            }

            // needCalculateWidth excludes weight mode, so a derived width never overrides the
            // weighted zero width.
            calculateWidth(menuList.size, lp)
            itemView.layoutParams = lp
            mChildLayout?.addView(itemView)
        }
    }

    /**
     * Example: a measured row width of 800 gives margin 200 and leftMargin 100, so each entry is
     * (800 - 100) / 4 = 175 px with four columns, and 100 px of a fifth entry shows. Before the
     * row is measured its width is 0 and the params keep menuWidth.
     */
    private fun calculateWidth(menuSize: Int, lp: LinearLayout.LayoutParams) {
        if (needCalculateWidth(menuSize)) {
            val w = mChildLayout?.measuredWidth ?: 0
            if (w > 0) {
                val margin = w / 4
                val leftMargin = margin / 2
                lp.width = (w - leftMargin) / maxShowColumn
            }
        }
    }

    /**
     * Called before any entry is cleared, so a null or empty list throws and leaves the current
     * row untouched.
     */
    private fun checkTabs(menuList: List<MenuItem>?) {
        if (menuList == null || menuList.isEmpty()) {
            throw NullPointerException("menu list is null or empty: ${menuList?.size}")
        }
    }

    /**
     * Attributes are read only when an AttributeSet is given; instances built in code keep the
     * field defaults. The TypedArray is recycled in finally even if a lookup throws.
     */
    private fun init(context: Context, attributeSet: AttributeSet?) {
        attributeSet?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.ScrollMenuView)
            try {
                weightSum = ta.getFloat(R.styleable.ScrollMenuView_smvWeightSum, 0.0f)
                usingWeightMode = ta.getBoolean(R.styleable.ScrollMenuView_smvUsingWeightMode, false)
                maxShowColumn = ta.getInt(R.styleable.ScrollMenuView_smvColumn, MAX_COLUMNS)
                isCheckable = ta.getBoolean(R.styleable.ScrollMenuView_smvCheckable, false)
                iconWidth = ta.getDimensionPixelSize(R.styleable.ScrollMenuView_smvIconWidth, WRAP_CONTENT)
                iconHeight = ta.getDimensionPixelSize(R.styleable.ScrollMenuView_smvIconHeight, WRAP_CONTENT)
                textSize = ta.getDimensionPixelSize(R.styleable.ScrollMenuView_smvTextSize, 0)
                normalTextColor = ta.getColor(R.styleable.ScrollMenuView_smvNormalTextColor, Color.DKGRAY)
                checkedTextColor = ta.getColor(R.styleable.ScrollMenuView_smvCheckedTextColor, Color.BLACK)
                menuWidth = ta.getDimensionPixelSize(R.styleable.ScrollMenuView_smvMenuWidth, WRAP_CONTENT)
                menuHeight = ta.getDimensionPixelSize(R.styleable.ScrollMenuView_smvMenuHeight, WRAP_CONTENT)
            } finally {
                ta.recycle()
            }
        }
        // Stretches the child row to at least the scroll view's width, so weighted entries span
        // the visible area.
        this.isFillViewport = true
        mChildLayout = LinearLayout(context)
        mChildLayout?.orientation = LinearLayout.HORIZONTAL
        mChildLayout?.gravity = Gravity.CENTER_VERTICAL
        mChildLayout?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        this.addView(mChildLayout)
    }

    /**
     * WRAP_CONTENT and MATCH_PARENT are negative, so both count as having no fixed width here.
     */
    private fun needCalculateWidth(menuSize: Int)
            = menuSize > maxShowColumn && !usingWeightMode && menuWidth <= 0

    /**
     * Children that are not MenuItemView are skipped.
     */
    private fun setCheckedDisplayedItemImpl(position: Int) {
        for (i in 0 until (mChildLayout?.childCount ?: 0)) {
            val v = mChildLayout?.getChildAt(i) as? MenuItemView
            v?.setChecked(position == i)
        }
    }

    /**
     * Only the child at position is checked; an out-of-range position changes nothing.
     */
    private fun setDisplayedItemImpl(position: Int) {
        for (i in 0 until (mChildLayout?.childCount ?: 0)) {
            if (position != i) {
                // do nothing
            } else {
                val v = mChildLayout?.getChildAt(position) as? MenuItemView
                v?.setChecked(true)
                break
            }
        }
    }

    /**
     * Used by the delayed callback to undo the flash for just that entry.
     */
    private fun setNotDisplayedItemImpl(position: Int) {
        for (i in 0 until (mChildLayout?.childCount ?: 0)) {
            if (i != position) {
                // do nothing
            } else {
                val v = mChildLayout?.getChildAt(position) as? MenuItemView
                v?.setChecked(false)
                break
            }
        }
    }

    fun addMenus(menuList: List<MenuItem>?) {
        checkTabs(menuList)
        menuList?.let { addMenusImpl(it) }
    }

    /**
     * Positions outside the current children are ignored, as in showRedPoint.
     */
    fun clearRedPoint(position: Int) {
        if (position >= 0 && position < (mChildLayout?.childCount ?: 0)) {
            val v = mChildLayout?.getChildAt(position) as? MenuItemView
            v?.clearRedPoint()
        }
    }

    fun setOnMenuClickListener(listener: OnMenuClickListener?) {
        mOnMenuClickListener = listener
    }

    /**
     * Non-positive values are ignored, so weight mode cannot be turned off here. The row's
     * weightSum changes at once, but entry params only change on the next addMenus.
     */
    fun setWeightMode(weightSum: Float) {
        if (weightSum > 0) {
            this.weightSum = weightSum
            usingWeightMode = true
            mChildLayout?.weightSum = weightSum
        }
    }

    fun showRedPoint(position: Int) {
        if (position >= 0 && position < (mChildLayout?.childCount ?: 0)) {
            val v = mChildLayout?.getChildAt(position) as? MenuItemView
            v?.showRedPoint()
        }
    }

    companion object {
        private const val MAX_COLUMNS = 4
    }
}
