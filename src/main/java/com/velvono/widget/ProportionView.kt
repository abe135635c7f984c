/*
 * A horizontal up/even/down breakdown: three title texts plus a bar whose three segments are sized
 * in proportion to the counts. Every constructor runs init, which reads optional color and height
 * attributes, inflates the child layout, tints the titles and segments, and shows placeholder
 * titles. setUpDownEven posts setUpDownEvenImpl, which writes the titles and resizes the segments.
 * It then posts again so that the even title can be placed after the up and down titles have been
 * measured.
 */
package com.velvono.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.velvono.R
import com.velvono.util.UIUtils

/**
 * 涨跌平比例布局
 */
class ProportionView : FrameLayout {
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        init(context, attributeSet)
    }

    /**
     * A value of 0 means the attribute was absent, and init then leaves that title and segment
     * with their layout colors, so a fully transparent color cannot be applied this way.
     */
    private var upColor = 0
    private var evenColor = 0
    private var downColor = 0

    /**
     * 比例的高度
     */
    private var rateHeight = 0

    /**
     * Set from the inflated layout; realWidth reads its measured width.
     */
    private var upDownChartLayout: ViewGroup? = null
    private var upTv: TextView? = null
    private var evenTv: TextView? = null
    private var downTv: TextView? = null
    /**
     * The up and down segments are plain Views whose backgrounds are colored, while the even
     * segment also receives the up and down colors.
     */
    private var upRateTv: View? = null
    private var evenRateTv: EvenTextView? = null
    private var downRateTv: View? = null
    /**
     * Lower bound used when a title's width cannot be read; 80dp in pixels, set in init.
     */
    private var minTitleWidth = 0
    /**
     * Falls back to the screen width minus this view's horizontal padding only when the chart
     * layout was not found; before the first measure pass it is 0, which makes setUpDownEvenImpl
     * skip resizing.
     */
    private val realWidth: Int
        get() = upDownChartLayout?.measuredWidth
            ?: (context.resources.displayMetrics.widthPixels - paddingStart - paddingEnd)

    /**
     * Attribute reading is skipped when no AttributeSet is given, so all colors and rateHeight
     * stay 0 for views created in code.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val arr: TypedArray? =
                context.obtainStyledAttributes(attrs, R.styleable.ProportionView)
            try {
                upColor = arr!!.getColor(
                    R.styleable.ProportionView_pvUpColor,
                    0
                )
                downColor = arr.getColor(
                    R.styleable.ProportionView_pvDownColor,
                    0
                )
                evenColor = arr.getColor(
                    R.styleable.ProportionView_pvEvenColor,
                    0
                )
                rateHeight = arr.getDimensionPixelSize(
                    R.styleable.ProportionView_pvRateHeight,
                    0
                )
            } finally {
                arr?.recycle()
            }
        }
        // Attaching to this view puts the inflated children inside the FrameLayout, and the
        // returned root is this view, so the lookups below search those children.
        val view = LayoutInflater.from(context).inflate(R.layout.dz_item_proportion, this)
        upDownChartLayout = view?.findViewById(R.id.proportion_title_layout_id)
        upTv = view?.findViewById(R.id.proportion_title_up_id)
        downTv = view?.findViewById(R.id.proportion_title_down_id)
        evenTv = view?.findViewById(R.id.proportion_title_even_id)
        upRateTv = view?.findViewById(R.id.proportion_chart_up_id)
        downRateTv = view?.findViewById(R.id.proportion_chart_down_id)
        evenRateTv = view?.findViewById(R.id.proportion_chart_even_id)
        minTitleWidth = UIUtils.dp2px(context, 80f)!!
        // Each color also goes to the even segment, so the even segment holds all three colors.
        if (upColor != 0) {
            upTv?.setTextColor(upColor)
            upRateTv?.setBackgroundColor(upColor)
            evenRateTv?.setRedColor(upColor)
        }
        if (downColor != 0) {
            downTv?.setTextColor(downColor)
            downRateTv?.setBackgroundColor(downColor)
            evenRateTv?.setGreenColor(downColor)
        }
        if (evenColor != 0) {
            evenTv?.setTextColor(evenColor)
            evenRateTv?.setEvenColor(evenColor)
        }
        // The placeholder string fills each title's format string until real counts arrive.
        val none = UIUtils.getString(context, R.string.none2)
        upTv?.text = String.format(UIUtils.getString(context, R.string.up_down_even_up_tip), none)
        evenTv?.text =
            String.format(UIUtils.getString(context, R.string.up_down_even_even_tip), none)
        downTv?.text =
            String.format(UIUtils.getString(context, R.string.up_down_even_down_tip), none)
    }

    /**
     * Must run after layout, which is why setUpDownEven posts it, because the segment widths
     * depend on the measured chart width.
     */
    private fun setUpDownEvenImpl(up: Int, down: Int, even: Int) {
        val total = up + down + even
        // A non-null callback fully replaces the formatted default text for that title.
        upTv?.text = mOnGetValueCallback?.onUpValue(up)
            ?: run {
                String.format(
                    UIUtils.getString(
                        context,
                        R.string.up_down_even_up_tip
                    ), up.toString()
                )
            }
        val evenTxt = mOnGetValueCallback?.onEvenValue(even)
            ?: run {
                String.format(
                    UIUtils.getString(
                        context,
                        R.string.up_down_even_even_tip
                    ), even.toString()
                )
            }
        evenTv?.text = evenTxt
        downTv?.text = mOnGetValueCallback?.onDownValue(down)
            ?: run {
                String.format(
                    UIUtils.getString(
                        context,
                        R.string.up_down_even_down_tip
                    ), down.toString()
                )
            }
        // Read once so that the posted block below uses the same width as the segment sizing.
        val realWidth = realWidth

        // 修改中间层
        if (realWidth != 0 && total != 0) {
            // Each share is truncated by toInt, so the three widths can sum to a few pixels less
            // than realWidth. Example: up=30, even=10, down=60 with realWidth=1000 gives 300, 100
            // and 600.
            val upWith = (up * 1f / total * realWidth).toInt()
            val evenWith = (even * 1f / total * realWidth).toInt()
            val downWith = (down * 1f / total * realWidth).toInt()
            setViewWidth(upRateTv, upWith, false)
            setViewWidth(evenRateTv, evenWith, false)
            setViewWidth(downRateTv, downWith, false)
            // Called with both flags false after every resize, whatever the counts.
            evenRateTv?.setHasRedGreen(false, false)

            // Posted so that the up and down titles have been measured with their new text. The
            // even title's width is measured from the string instead, because its padding is reset
            // below. Its left padding is centered over the even segment: 300+50-120/2=290 for a
            // 120px title. It is pushed 10dp past the up title when it would overlap it, or pulled
            // left so that it still fits before the down title.
            post {
                val upTitleWidth = upTv?.measuredWidth ?: minTitleWidth
                val downTitleWidth = downTv?.measuredWidth ?: minTitleWidth
                val evenTitleWidth =
                    evenTv?.paint?.measureText(evenTxt)?.toInt() ?: minTitleWidth

                // 调整evenTitle的位置
                var leftMargin = upWith + (evenWith / 2) - (evenTitleWidth / 2)
                if (leftMargin <= upTitleWidth) {
                    leftMargin = upTitleWidth + UIUtils.dp2px(context, 10f)!!
                } else if (realWidth - evenTitleWidth - downTitleWidth < leftMargin) {
                    // 右边过界
                    leftMargin = realWidth - evenTitleWidth - downTitleWidth - UIUtils.dp2px(
                        context,
                        10f
                    )!!
                }
                // Placement uses left padding, not a margin, so the even title's own width
                // includes this offset.
                evenTv?.setPadding(leftMargin, 0, 0, 0)
            }
        }
    }

    /**
     * 设置down/up/even的宽度
     *
     * @param view             设置的View
     * @param width            宽度
     * @param computeMinWidth  有些View有最小宽度，如Title
     * @return 返回设置的宽度（进行minWidth等处理）
     */
    private fun setViewWidth(view: View?, width: Int, computeMinWidth: Boolean): Int {
        // Setting weight to 0 makes the explicit width take effect in the LinearLayout. Callers
        // must pass views whose parent is a LinearLayout, or the cast throws.
        if (view != null) {
            val param = view.layoutParams as LinearLayout.LayoutParams
            param.weight = 0f
            var widthTmp = width
            // When set, the width is raised to minTitleWidth, so a 30px request becomes 80dp.
            if (computeMinWidth) {
                widthTmp = Math.max(widthTmp, minTitleWidth)
            }
            param.width = widthTmp
            view.layoutParams = param
            // This is the width that was set, after any minimum was applied, not a measured width.
            return param.width
        }
        return width
    }

    /**
     * 设置宽度为自适应
     */
    private fun setViewWidth(view: View?): Int {
        // Switches the view to WRAP_CONTENT with no weight.
        if (view != null) {
            val param = view.layoutParams as LinearLayout.LayoutParams
            param.weight = 0f
            param.width = ViewGroup.LayoutParams.WRAP_CONTENT
            view.layoutParams = param
            // This is the width from the last measure pass, not the new content width, which is
            // only known after the next layout.
            return view.measuredWidth
        }
        return 0
    }

    /**
     * When null, the titles use the format strings.
     */
    private var mOnGetValueCallback: OnGetValueCallback? = null
    fun setOnGetValueCallback(callback: OnGetValueCallback?) {
        mOnGetValueCallback = callback
    }

    /**
     * post执行
     */
    fun setUpDownEven(up: Int, down: Int, even: Int) {
        // Posting defers the update until after pending layout, so calls made before the view is
        // measured still get a nonzero realWidth. The counts are captured now, so later calls
        // queue their own updates in order.
        post {
            setUpDownEvenImpl(up, down, even)
        }
    }

    /**
     * Each method returns the full title text for its count.
     */
    interface OnGetValueCallback {
        fun onUpValue(up: Int): String
        fun onDownValue(down: Int): String
        fun onEvenValue(even: Int): String
    }
}
