/*
 * Builds a horizontally scrolling row of UnderlineTextView tabs inside one LinearLayout child,
 * configured from XML attributes read once in init and from setters called later. Every addTabs
 * variant goes through addTabsBy, which clears the row, builds each tab with the edge-align or the
 * normal builder, puts optional divider views between tabs, and hands the text views to a new
 * UnderlineHelper that tracks selection. Clicks come back through the helper's listener, which may
 * scroll the row and passes on the tab's ViewItem, read from the view tag. setTabWidthHeight,
 * setWeightList and setTabBackgroundResId only store values, so they affect only tabs built after
 * the call.
 */
package com.velvono.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velvono.R
import com.velvono.common.OnItemSelectedListener
import com.velvono.quote.entity.ViewItem
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * 可水平滚动的Tab视图
 */
class ScrollTabView : HorizontalScrollView {

    /**
     * Replaced on every addTabsBy call and null until the first tabs are added, so the getters
     * below return their fallback values before that.
     */
    private var mUnderlineHelper: UnderlineHelper? = null

    /**
     * The scroll view's only child; it holds the tab views (or their wrappers in edge-align mode),
     * with divider views between them when tabShowDivisionLine is set.
     */
    private var mChildLayout: LinearLayout? = null

    /**
     * Read from XML in init and used only by addTabs; the other addTabs variants pass their own
     * sizes.
     */
    private var fixedWidth: Int = 0
    private var fixedHeight: Int = 0

    /**
     * Used as the click listener when addTabsBy gets a null listener, and called directly by
     * clickItem.
     */
    private var mClickListener: OnItemSelectedListener<ViewItem>? = null

    /**
     * Passes null attrs, so init reads no styled attributes and creates no tabs from XML.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * 添加tab
     */
    private fun addTabsBy(
        tabs: List<ViewItem>,
        stretchMode: Int,
        fixedWidth: Int,
        fixedHeight: Int,
        listener: OnItemSelectedListener<ViewItem>?
    ) {
        // Each call rebuilds the row from scratch, dividers included, so earlier tabs and their
        // selection are dropped.
        mChildLayout?.removeAllViews()
        // Stored so a later addTabs call reuses the mode chosen by the most recent variant.
        this.tabStretchMode = stretchMode
        val underlineTextViewList = arrayListOf<UnderlineTextView>()

        //如果使用weight且weight总和大于tab数量，则设置weightSum为tab数量
        if (usingTabWeight && tabWeightSum > tabs.size) {
            // Caps the weight sum at the tab count, e.g. a weightSum of 5 with 3 tabs becomes 3,
            // so equally weighted tabs fill the row instead of leaving two fifths empty.
            mChildLayout?.weightSum = tabs.size.toFloat()
        }

        tabs.forEachIndexed { index, tab ->

            val textView = if (this.isEdgeAlignNeed) {
                // Index and count are passed because the edge-align builder chooses padding and
                // gravity by position.
                getEdgeAlignTabView(tab, stretchMode, fixedWidth, fixedHeight, tabs.size, index)
            } else {
                //设置tab文本样式
                getNormalTabView(tab, stretchMode, fixedWidth, fixedHeight)
            }
            // Only the text views go into this list, not the dividers or wrappers, so helper
            // positions equal tab indices.
            underlineTextViewList.add(textView)

            //添加tab分类线
            if (tabShowDivisionLine) {
                // A 1dp by 12dp divider goes between tabs but not after the last, so n tabs give
                // 2n-1 children, and the scroll methods index tabs at position*2.
                if (index != tabs.size - 1) {
                    val params = LinearLayout.LayoutParams(
                        UIUtils.dp2px(context, 1f),
                        UIUtils.dp2px(context, 12f)
                    )
                    val view = View(context)
                    view.layoutParams = params
                    view.setBackgroundColor(tabDivisionLineColor)
                    mChildLayout?.addView(view)
                }
            }
        }

        // The helper built here is the one all getters, setCurrentItem and the scroll listener use
        // until the next rebuild.
        mUnderlineHelper = UnderlineHelper(underlineTextViewList, true, isSupportedMultiCheck)
        mUnderlineHelper!!.setTextSizeDp(tabNormalTextSize, tabCheckedTextSize)
        mUnderlineHelper!!.setTextStyle(tabNormalTextStyle, tabCheckedTextStyle)

        if (!isSupportedMultiCheck) {
            // With single selection the first tab is always selected after a rebuild; in
            // multi-check mode selection is left as built from each ViewItem's isSelected.
            mUnderlineHelper!!.setCurrentItem(0)
        }

        // This listener scrolls only when isSupportedScrollWhileClicking is set; it is replaced if
        // setOnItemSelectedListener is called afterwards.
        mUnderlineHelper!!.setOnItemSelectedListener { view, _, position ->
            if (isSupportedScrollWhileClicking) {
                scrollToTarget(position)
            }
            (listener ?: mClickListener)?.run {
                val currentView = underlineTextViewList[position]
                val tag = currentView.tag
                // The item comes from the tag set by the builders; a tag that is not a ViewItem
                // gives null.
                onItemSelected(view, tag as? ViewItem, position)
            }
        }
    }

    //检查tabs
    private fun checkTabs(tabs: List<ViewItem>?) {
        // Only logs and does not stop the caller: the callers' !! then throws NullPointerException
        // for null, while an empty list goes on and clears the row.
        if (tabs.isNullOrEmpty()) {
            LogUtils.ERROR.w("ScrollTabView", "tab array is null or empty: $tabs")
        }
    }

    //填充边缘对齐的TabView
    @Suppress("SameParameterValue")
    private fun getEdgeAlignTabView(
        tab: ViewItem,
        stretchMode: Int,
        fixedWidth: Int,
        fixedHeight: Int,
        tabSize: Int,
        index: Int
    ): UnderlineTextView {
        // Inflates a wrapper layout around the text view; the wrapper is what goes into
        // mChildLayout, so gravity inside it can push the text to one edge.
        val view = LayoutInflater.from(context).inflate(
            R.layout.dz_item_underline_tv,
            mChildLayout,
            false
        )
        val layoutItem = view.findViewById<LinearLayout>(R.id.item_underline_root_view)
        val tvItem = view.findViewById<UnderlineTextView>(R.id.item_underline_text_view_id)
        // Mode 0 fits the text, 1 fills the width and 2 uses the fixed size set below, matching
        // the public addTabs variants.
        tvItem.setStretchMode(stretchMode)

        // 2：固定宽高
        if (stretchMode == 2) {
            tvItem.setFixedWidthHeight(fixedWidth, fixedHeight)
        }

        // params is for the text view inside the wrapper, while paramsItem sizes the wrapper in
        // the row.
        val params = LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        val paramsItem = LinearLayout.LayoutParams(tabWidth, tabHeight)

        // A weight list whose size equals the tab count takes priority and gives per-tab weights;
        // any other size is ignored.
        if (weightList.size == tabSize) {
            paramsItem.weight = weightList[index]
            paramsItem.width = 0
        } else if ((isEdgeAlignNeed && (tabSize == tabNumInScreen)) ||
            ((!isEdgeAlignNeed || tabSize <= tabNumInScreen) && usingTabWeight)
        ) {
            paramsItem.weight = 1f
            paramsItem.width = 0
        }

        //设置View属性
        if (tabMargin != -1) {
            params.leftMargin = tabMargin
            params.topMargin = tabMargin
            params.rightMargin = tabMargin
            params.bottomMargin = tabMargin
        } else {
            if (tabMarginStart != -1) params.leftMargin = tabMarginStart
            if (tabMarginEnd != -1) params.rightMargin = tabMarginEnd
            if (tabMarginTop != -1) params.topMargin = tabMarginTop
            if (tabMarginBottom != -1) params.bottomMargin = tabMarginBottom
        }
        //根据index设置padding属性
        when {
            // With the default tabNumInScreen of -1 this branch is always taken and no index
            // equals -2, so tab 0 aligns to the start and every other tab is centred.
            isEdgeAlignNeed && tabSize >= tabNumInScreen -> {//边缘对齐
                when (index) {
                    0 -> {//最左边
                        tvItem.setPadding(
                            if (tabPaddingStart == -1) tvItem.paddingStart else tabPaddingStart,
                            tvItem.paddingTop,
                            tvItem.paddingRight,
                            tvItem.paddingBottom
                        )
                        // The first tab hugs the start edge of its wrapper so the row lines up
                        // with the left edge of the view.
                        layoutItem.gravity = START
                    }
                    // Matches the tab at position tabNumInScreen-1, not the last tab: with 6 tabs
                    // and tabNumInScreen 4, tab 3 is end-aligned and tabs 4 and 5 are centred.
                    tabNumInScreen - 1 -> {//最右边
                        tvItem.setPadding(
                            tvItem.paddingStart,
                            tvItem.paddingTop,
                            if (tabPaddingEnd == -1) tvItem.paddingEnd else tabPaddingEnd,
                            tvItem.paddingBottom
                        )
                        layoutItem.gravity = END
                    }
                    else -> {//中间
                        layoutItem.gravity = Gravity.CENTER
                    }
                }
            }
            // Outside edge-align mode a single tabPadding overrides the per-side paddings, and
            // each side left at -1 keeps the layout's own padding.
            tabPadding != -1 -> {
                tvItem.setPadding(tabPadding, tabPadding, tabPadding, tabPadding)
                layoutItem.gravity = Gravity.CENTER
            }
            else -> {
                tvItem.setPadding(
                    if (tabPaddingStart == -1) tvItem.paddingStart else tabPaddingStart,
                    if (tabPaddingTop == -1) tvItem.paddingTop else tabPaddingTop,
                    if (tabPaddingEnd == -1) tvItem.paddingEnd else tabPaddingEnd,
                    if (tabPaddingBottom == -1) tvItem.paddingBottom else tabPaddingBottom
                )
                layoutItem.gravity = Gravity.CENTER
            }
        }
        // The size was converted to sp in init, matching the unit this TextView setter uses.
        if (tabNormalTextSize != -1) tvItem.textSize = tabNormalTextSize.toFloat()
        layoutItem.layoutParams = paramsItem

        tvItem.layoutParams = params
        tvItem.text = tab.name
        // The tag carries the ViewItem so click callbacks and selection getters can recover it
        // from the view.
        tvItem.tag = tab
        tvItem.setUnderlineColor(tabUnderlineColor)
        tvItem.setUnderlineVisible(tab.isSelected)
        // Underline visibility and selected state both start from the item's isSelected, so
        // pre-selected items look selected before the helper sets anything.
        tvItem.isSelected = tab.isSelected
        tvItem.setTextColor(tabNormalColor)
        tvItem.setTextColorList(tabNormalColor, tabCheckedColor)
        try {
            // 0 means no background; a failed resource lookup is only logged and the tab is kept
            // without the drawable.
            if (tabDrawableResId != 0) {
                tvItem.setTextBackground(ContextCompat.getDrawable(context, tabDrawableResId))
            }
        } catch (e: Exception) {
            LogUtils.DEBUG.e(
                "ScrollTabView",
                "解析drawable资源异常${e.message}"
            )
        }
        try {
            if (tabUnderlineDrawableResId != 0) {
                tvItem.setUnderlineBackground(
                    ContextCompat.getDrawable(
                        context,
                        tabUnderlineDrawableResId
                    )
                )
            }
        } catch (e: Exception) {
            LogUtils.DEBUG.e(
                "ScrollTabView",
                "解析drawable资源异常${e.message}"
            )
        }
        // The wrapper, not the text view, is added to the row, while the text view is returned for
        // the helper.
        mChildLayout?.addView(layoutItem)
        return tvItem
    }

    //普通Tab
    @Suppress("SameParameterValue")
    private fun getNormalTabView(
        tab: ViewItem,
        stretchMode: Int,
        fixedWidth: Int,
        fixedHeight: Int
    ): UnderlineTextView {
        // Normal tabs add the found text view directly to mChildLayout, so weight and margins
        // below apply to the text view itself.
        val view = LayoutInflater.from(context).inflate(
            R.layout.dz_item_underline_view,
            mChildLayout,
            false
        )
        val tvView = view.findViewById<UnderlineTextView>(R.id.item_underline_text_view_id)
        tvView.setStretchMode(stretchMode)

        // 2：固定宽高
        if (stretchMode == 2) {
            tvView.setFixedWidthHeight(fixedWidth, fixedHeight)
        }

        //设置View属性
        val params = LinearLayout.LayoutParams(tabWidth, tabHeight)
        // Weight 1 with width 0 splits the row equally among tabs, scaled by the row's weightSum.
        if (usingTabWeight) {
            params.weight = 1f
            params.width = 0
        }
        if (tabMargin != -1) {
            params.leftMargin = tabMargin
            params.topMargin = tabMargin
            params.rightMargin = tabMargin
            params.bottomMargin = tabMargin
        } else {
            if (tabMarginStart != -1) params.leftMargin = tabMarginStart
            if (tabMarginEnd != -1) params.rightMargin = tabMarginEnd
            if (tabMarginTop != -1) params.topMargin = tabMarginTop
            if (tabMarginBottom != -1) params.bottomMargin = tabMarginBottom
        }
        // A single tabPadding wins over the per-side values, and a side left at -1 keeps the
        // inflated padding.
        if (tabPadding != -1) {
            tvView.setPadding(tabPadding, tabPadding, tabPadding, tabPadding)
        } else {
            tvView.setPadding(
                if (tabPaddingStart == -1) tvView.paddingStart else tabPaddingStart,
                if (tabPaddingTop == -1) tvView.paddingTop else tabPaddingTop,
                if (tabPaddingEnd == -1) tvView.paddingEnd else tabPaddingEnd,
                if (tabPaddingBottom == -1) tvView.paddingBottom else tabPaddingBottom
            )
        }
        // Converted to sp in init, matching the unit this setter uses.
        if (tabNormalTextSize != -1) tvView.textSize = tabNormalTextSize.toFloat()
        tvView.layoutParams = params
        tvView.text = tab.name
        tvView.tag = tab
        tvView.setUnderlineColor(tabUnderlineColor)
        tvView.setUnderlineVisible(tab.isSelected)
        tvView.isSelected = tab.isSelected
        tvView.setTextColor(tabNormalColor)
        tvView.setTextColorList(tabNormalColor, tabCheckedColor)
        try {
            if (tabDrawableResId != 0) {
                tvView.setTextBackground(ContextCompat.getDrawable(context, tabDrawableResId))
            }
        } catch (e: Exception) {
            LogUtils.DEBUG.e(
                "ScrollTabView",
                "解析drawable资源异常${e.message}"
            )
        }
        try {
            if (tabUnderlineDrawableResId != 0) {
                tvView.setUnderlineBackground(
                    ContextCompat.getDrawable(
                        context,
                        tabUnderlineDrawableResId
                    )
                )
            }
        } catch (e: Exception) {
            LogUtils.DEBUG.e(
                "ScrollTabView",
                "解析drawable资源异常${e.message}"
            )
        }
        // The tab is added in list order, followed by its divider from addTabsBy, which keeps the
        // position*2 child indexing valid.
        mChildLayout?.addView(tvView)
        return tvView
    }

    /**
     * Reads every styled attribute into the fields, sets up the single child row and builds tabs
     * from an XML text array if one is given.
     */
    @Suppress("SameParameterValue")
    private fun init(
        context: Context,
        attrs: AttributeSet?
    ) {
        // Fill-viewport stretches the row to at least the visible width, so gravity and weights
        // can spread short tab lists.
        isFillViewport = true
        setScrollBarSize(0)

        mChildLayout = LinearLayout(context)

        mChildLayout?.orientation = LinearLayout.HORIZONTAL
        mChildLayout?.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        val tabArray = ArrayList<ViewItem>()
        attrs?.also {
            // Size attributes are read in pixels and -1 marks them unset, which the builders test
            // before applying.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollTabView)
            tabUnderlineColor =
                typedArray.getColor(R.styleable.ScrollTabView_stvUnderlineColor, Color.BLACK)
            tabCheckedColor =
                typedArray.getColor(R.styleable.ScrollTabView_stvTabCheckedTextColor, Color.BLACK)
            tabNormalColor = typedArray.getColor(
                R.styleable.ScrollTabView_stvTabNormalTextColor,
                Color.DKGRAY
            )
            tabUnderlineColor =
                typedArray.getColor(R.styleable.ScrollTabView_stvUnderlineColor, Color.BLACK)

            tabStretchMode =
                typedArray.getInt(R.styleable.ScrollTabView_stvStretchMode, 0)
            fixedHeight = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvFixedHeight, 0)
            fixedWidth = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvFixedWidth, 0)

            tabWidth = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabWidth, WRAP_CONTENT)
            tabHeight = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabHeight, MATCH_PARENT)
            tabNormalTextSize = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabNormalTextSize, -1)
            tabCheckedTextSize = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabCheckedTextSize, -1)

            childGravity = typedArray.getInt(R.styleable.ScrollTabView_stvGravity, START)
            usingTabWeight = typedArray.getBoolean(R.styleable.ScrollTabView_stvUsingTabWeight, false)
            tabShowDivisionLine = typedArray.getBoolean(R.styleable.ScrollTabView_stvTabShowDivisionLine, false)
            tabDivisionLineColor = typedArray.getColor(R.styleable.ScrollTabView_stvTabDivisionLineColor, tabDivisionLineColor)

            tabNormalTextStyle = typedArray.getInt(R.styleable.ScrollTabView_stvTabNormalTextStyle, Typeface.NORMAL)
            tabCheckedTextStyle = typedArray.getInt(R.styleable.ScrollTabView_stvTabCheckedTextStyle, Typeface.NORMAL)
            tabWeightSum = typedArray.getFloat(R.styleable.ScrollTabView_stvTabWeightSum, 0f)
            tabPadding = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabPadding, -1)
            tabPaddingStart = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabPaddingStart, -1)
            tabPaddingEnd = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabPaddingEnd, -1)
            tabPaddingTop = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabPaddingTop, -1)
            tabPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabPaddingBottom, -1)
            tabMargin = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabMargin, -1)
            tabMarginStart = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabMarginStart, -1)
            tabMarginEnd = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabMarginEnd, -1)
            tabMarginTop = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabMarginTop, -1)
            tabMarginBottom = typedArray.getDimensionPixelSize(R.styleable.ScrollTabView_stvTabMarginBottom, -1)
            tabDrawableResId = typedArray.getResourceId(R.styleable.ScrollTabView_stvTabBgDrawableResId, 0)
            tabUnderlineDrawableResId = typedArray.getResourceId(R.styleable.ScrollTabView_stvUnderlineDrawableResId, 0)
            isSupportedMultiCheck = typedArray.getBoolean(R.styleable.ScrollTabView_stvSupportedMultiCheck, false)

            isEdgeAlignNeed = typedArray.getBoolean(R.styleable.ScrollTabView_stvTabEdgeAlign, false)
            tabNumInScreen = typedArray.getInt(R.styleable.ScrollTabView_stvTabNumInScreen, -1)
            // Converted to sp once here because the builders pass this value to the TextView
            // text-size setter, which takes sp.
            if (tabNormalTextSize != -1) {
                tabNormalTextSize = UIUtils.px2sp(context, tabNormalTextSize)
            }
            if (tabCheckedTextSize != -1) {
                tabCheckedTextSize = UIUtils.px2sp(context, tabCheckedTextSize)
            }

            typedArray.getTextArray(R.styleable.ScrollTabView_stvTabArray)?.run {
                if (isNotEmpty()) {
                    for (index in indices) {
                        // Each XML tab gets its index as a string and starts unselected.
                        tabArray.add(ViewItem.createItem(get(index).toString(), index.toString(), false))
                    }
                }
            }
            // Recycled inside the block so it is released only when it was obtained.
            typedArray.recycle()
        }

        // stvGravity：0 居中，2 居右，其余居左
        mChildLayout?.gravity = when (childGravity) {
            // The default childGravity is the START constant, which is neither 0 nor 2, so with no
            // attribute the row is start-aligned.
            0 -> CENTER
            2 -> END
            else -> START
        }

        // Applied only when weights are on and the sum is positive; addTabsBy may lower it to the
        // tab count.
        if (usingTabWeight && tabWeightSum > 0) mChildLayout?.weightSum = tabWeightSum

        // Added before any tabs, since the builders inflate against and add to mChildLayout.
        addView(mChildLayout)

        if (tabArray.isNotEmpty()) {
            // Passes a null listener, so clicks on XML-built tabs go to mClickListener once it is
            // set.
            addTabs(tabArray, null)
        }
    }


    /**
     * 添加tab，使用当前的拉伸模式
     */
    fun addTabs(tabs: List<ViewItem>?, listener: OnItemSelectedListener<ViewItem>?) {
        checkTabs(tabs)
        // Uses the stored stretch mode and the XML fixed size.
        addTabsBy(tabs!!, tabStretchMode, fixedWidth, fixedHeight, listener)
    }

    /**
     * 添加tab，宽度铺满
     */
    fun addTabsStretchAll(tabs: List<ViewItem>?, listener: OnItemSelectedListener<ViewItem>?) {
        checkTabs(tabs)
        // Mode 1 with zero size, per the method's description of full width.
        addTabsBy(tabs!!, 1, 0, 0, listener)
    }

    /**
     * 添加tab，宽度固定
     */
    fun addTabsStretchFixedSize(
        tabs: List<ViewItem>?,
        fixedWidth: Int,
        fixedHeight: Int,
        listener: OnItemSelectedListener<ViewItem>?
    ) {
        checkTabs(tabs)
        // Mode 2 is the only mode in which the builders apply the fixed width and height.
        addTabsBy(tabs!!, 2, fixedWidth, fixedHeight, listener)
    }

    /**
     * 添加tab，宽度自适应，间距均匀拉伸
     */
    fun addTabsStretchText(tabs: List<ViewItem>?, listener: OnItemSelectedListener<ViewItem>?) {
        checkTabs(tabs)
        // Mode 0 with zero size, for text-sized tabs.
        addTabsBy(tabs!!, 0, 0, 0, listener)
    }

    /**
     * 点击某一个下标指定的tab
     */
    fun clickItem(position: Int) {
        // Only reports a click to mClickListener and does not change the helper's selection.
        val currentView: TextView? = mUnderlineHelper?.get(position)
        val item: ViewItem? = currentView?.tag as? ViewItem
        if (currentView != null && item != null) {
            mClickListener?.onItemSelected(currentView, item, position)
        }
    }

    /**
     * 滚动到属性position TextView位置居中
     * @param position position
     * @param centerWidth 居中部分的宽度
     * @param leftMargin 视图左边的边距，不需要时为0
     */
    fun scrollToCenter(position: Int, centerWidth: Int, leftMargin: Int) {
        // Equal to childLeft - realWidth in both branches below, e.g. screen 1080, centerWidth
        // 200, leftMargin 40 gives realWidth 400, so a tab at left 900 scrolls to 500, and a tab
        // at left 300 clamps to 0.
        val halfScreenWidth = (context.resources.displayMetrics.widthPixels - centerWidth) / 2
        val realWidth = halfScreenWidth - leftMargin
        if (mChildLayout?.childCount ?: 0 > 0) {
            // Dividers sit between tabs, so tab n is child 2n when they are shown.
            val child = mChildLayout!!.getChildAt(if (tabShowDivisionLine) position * 2 else position)
            val scrollX = scrollX
            if (child != null) {
                val childLeft = child.left
                var toX = 0
                if (scrollX + realWidth > childLeft) {
                    toX = scrollX - (realWidth - (childLeft - scrollX))
                } else if (scrollX + realWidth <= childLeft) {
                    toX = scrollX + childLeft - scrollX - realWidth
                }
                if (toX <= 0) {
                    toX = 0
                }
                LogUtils.DEBUG.d(
                    "ScrollTabView",
                    "scroll: toX=$toX, left=$childLeft, scrollX=$scrollX"
                )
                smoothScrollTo(toX, 0)
            }
        }
    }

    /**
     * 滚动到下一个TextView的距离
     * @param position position
     * @param margin 右边部分的宽度
     */
    fun scrollToTarget(position: Int, margin: Int) {
        // Called from the private overload, this width equals the view's own measured width.
        val screenWidth = context.resources.displayMetrics.widthPixels - margin
        val step = if (tabShowDivisionLine) 2 else 1
        if (mChildLayout?.childCount ?: 0 > 0) {
            // For any tab but the last, scrolls so the next tab's right edge meets the visible
            // right edge, e.g. width 1000 and a next tab at left 1200 with width 150 give 350.
            if (position * step != mChildLayout!!.childCount - 1) {
                val child = mChildLayout!!.getChildAt((position + 1) * step)
                val childLeft = child?.left
                var toX = childLeft!! - (screenWidth - child.measuredWidth)
                if (toX <= 0) {
                    toX = 0
                }
                scrollTo(toX, 0)
            } else {
                // For the last tab, asks for a scroll by the view's own width, which
                // HorizontalScrollView clamps to its scroll range.
                scrollTo(measuredWidth, 0)
            }
        }
    }

    /**
     * 设置点击监听
     */
    fun setOnItemSelectedListener(listener: OnItemSelectedListener<ViewItem>?) {
        // Stored so later addTabsBy calls fall back to it; if no tabs exist yet the helper is null
        // and only this field is set.
        mClickListener = listener
        // This listener scrolls on every click regardless of isSupportedScrollWhileClicking, and
        // replaces the one set by addTabsBy.
        mUnderlineHelper?.setOnItemSelectedListener { view, _, position ->
            scrollToTarget(position)
            if (listener != null) {
                val tabView = mUnderlineHelper?.get(position)
                listener.onItemSelected(view, tabView?.tag as? ViewItem, position)
            }
        }
    }

    /**
     * 设置是否支持多选
     */
    fun setSupportedMultiCheck(multiCheck: Boolean) {
        this.isSupportedMultiCheck = multiCheck
        // Updates the current helper; later rebuilds pass the stored flag to their new helper.
        this.mUnderlineHelper?.setSupportedMultiCheck(multiCheck)
    }

    /**
     * 设置weightSum属性
     */
    fun setTabWeightSum(weightSum: Float) {
        tabWeightSum = weightSum
        // Applied to the row at once, but the next addTabsBy may lower it to the tab count.
        mChildLayout?.weightSum = weightSum
    }

    /**
     * 外部单独调用，设置Tab的宽高属性
     * @param tabWidth 文本的宽度（注：不需要设置width时传 -2）
     * @param tabHeight 文本的高度（注：不需要设置height时传 -1）
     */
    fun setTabWidthHeight(tabWidth: Int, tabHeight: Int) {
        // Only stored; tabs already built keep their size until the next addTabs call.
        this.tabWidth = tabWidth
        this.tabHeight = tabHeight
    }

    /**
     * 设置是否使用Tab的weight属性
     */
    fun setUsingTabWeight(usingTabWeight: Boolean, weightSum: Float) {
        this.usingTabWeight = usingTabWeight
        this.tabWeightSum = weightSum
        // Sets the row's weightSum at once, but the tab weights of existing tabs change only on
        // the next rebuild.
        mChildLayout?.weightSum = weightSum
    }

    /**
     * （此方法可以不调用，非必须）
     * 外部单独调用，设置每个Tab的权重，如果需要的话
     * @param weightList 顺序需要与 tabs 一样
     */
    fun setWeightList(weightList: MutableList<Float>) {
        // Copied rather than kept, so later changes to the caller's list do not reach the tabs;
        // used only by edge-align tabs and only when its size equals the tab count.
        this.weightList.clear()
        this.weightList.addAll(weightList)
    }

    companion object {

        /**
         * Shared gravity values for the row and for edge-aligned wrappers; START and END also
         * centre vertically.
         */
        const val START = Gravity.START or Gravity.CENTER_VERTICAL
        const val CENTER = Gravity.CENTER
        const val END = Gravity.END or Gravity.CENTER_VERTICAL

    }

    // 滚动到最左/下一个TextView距离View总长度
    private fun scrollToTarget(position: Int) {
        // Passing screen width minus measured width makes the public overload work with the view's
        // own width as the visible area.
        val rightPadding = context.resources.displayMetrics.widthPixels - measuredWidth
        scrollToTarget(position, rightPadding)
    }

    /**
     * Delegates to the current helper, and returns null before any tabs exist.
     */
    fun getSelectedItem(): ViewItem? =
        mUnderlineHelper?.getSelectedItem(ViewItem::class.java)

    fun getSelectedItems(): List<ViewItem> =
        mUnderlineHelper?.getSelectedItems(ViewItem::class.java) ?: emptyList()

    /**
     * -1 before any tabs exist.
     */
    fun getSelectedPosition(): Int = mUnderlineHelper?.getSelectedPosition() ?: -1

    /**
     * 0 before any tabs exist; dividers are not counted because the helper holds only text views.
     */
    fun getTabCount(): Int = mUnderlineHelper?.size() ?: 0

    fun getTextViewBy(position: Int): UnderlineTextView? = mUnderlineHelper?.get(position)

    fun setCurrentItem(position: Int) {
        mUnderlineHelper?.setCurrentItem(position)
    }

    fun setCurrentItemDefault(position: Int) {
        mUnderlineHelper?.setCurrentItemDefault(position)
    }

    /**
     * 设置点击选中Item时，是否需要自动滚动
     */
    fun setSupportedScrollWhileClicking(canClickScroll: Boolean) {
        this.isSupportedScrollWhileClicking = canClickScroll
    }

    fun setTabBackgroundResId(resId: Int) {
        // Only affects tabs built after this call.
        tabDrawableResId = resId
    }

    /**
     * Property initializers run before each constructor body, so these defaults are in place when
     * init reads or overrides them.
     */
    private var isSupportedMultiCheck: Boolean = false
    private var tabUnderlineDrawableResId: Int = 0
    private var tabDrawableResId: Int = 0
    private var isEdgeAlignNeed: Boolean = false
    private var tabStretchMode: Int = 0
    private var usingTabWeight: Boolean = false
    private var tabShowDivisionLine: Boolean = false
    /**
     * Used when stvTabDivisionLineColor is absent, because init passes the current value as the
     * default.
     */
    private var tabDivisionLineColor = Color.parseColor("#EBEBEB")
    private var tabWeightSum: Float = 0f // LinearLayout 控件的权重总和
    /**
     * With -1 no edge-aligned tab matches the end position, so only the first tab is
     * start-aligned.
     */
    private var tabNumInScreen: Int = -1 //TabView显示的数目，需要边缘配置时生效
    /**
     * Holds per-tab weights in tab order, and stays empty unless setWeightList is called.
     */
    private var weightList = mutableListOf<Float>()

    private var tabNormalTextStyle = 0
    private var tabCheckedTextStyle = 0
    private var tabNormalColor = Color.DKGRAY
    private var tabCheckedColor = Color.BLACK
    private var tabUnderlineColor = Color.BLACK
    /**
     * -1 means keep the inflated text size; otherwise the value is in sp after init's conversion.
     */
    private var tabNormalTextSize = -1
    private var tabCheckedTextSize = -1
    private var tabWidth = WRAP_CONTENT
    private var tabHeight = MATCH_PARENT
    /**
     * Set from stvGravity in init, where 0 maps to CENTER, 2 to END and anything else to START.
     */
    private var childGravity = START
    private var tabPadding = -1
    private var tabPaddingStart = -1
    private var tabPaddingEnd = -1
    private var tabPaddingTop = -1
    private var tabPaddingBottom = -1
    private var tabMargin = -1
    private var tabMarginStart = -1
    private var tabMarginEnd = -1
    private var tabMarginTop = -1
    private var tabMarginBottom = -1
    /**
     * Checked only by the listener addTabsBy installs; it is true by default.
     */
    private var isSupportedScrollWhileClicking = true

}
