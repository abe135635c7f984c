/*
 * Draws a horizontal bar split into three coloured segments whose widths are proportional to three
 * values, with a line of text laid over the bar. The constructors read XML attributes and build
 * the children once: a horizontal LinearLayout holding three plain Views, and a full-size TextView
 * added after it. Segment widths come from calculateRatios, which runs once after the first layout
 * and again on each setRectValues call. Colour and max-value setters only store their values, so
 * they show up on the next setRectValues call.
 */
package com.velvono.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.velvono.R
import com.velvono.util.UIUtils

/**
 * 三值比例View
 */

class ThreeProportionView : FrameLayout {

    /**
     * Segments in left-to-right order; created in init and only resized or recoloured afterwards.
     */
    private var mRectView1: View? = null
    private var mRectView2: View? = null
    private var mRectView3: View? = null
    private var mValueTextView: TextView? = null
    private var rectValue1: Float = 0.toFloat()
    private var rectValue2: Float = 0.toFloat()
    private var rectValue3: Float = 0.toFloat()
    /**
     * When larger than the sum of the three values, it becomes the divisor, so the segments leave
     * part of the width empty.
     */
    private var maxValue: Float = 0.toFloat()

    private var text: String? = ""
    /**
     * Holds pixels, both from the XML dimension and from setTextSizeSp; zero means no size was
     * given.
     */
    private var textSize: Int = 0
    private var textColor: Int = Color.parseColor("#212121")
    private var rectColor1: Int = Color.parseColor("#029A01")
    private var rectColor2: Int = Color.parseColor("#EF5A3C")
    /**
     * Colour 0 is fully transparent ARGB, so the third segment is invisible unless a colour is
     * set.
     */
    private var rectColor3: Int = 0

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        var ta: TypedArray? = null
        try {
            if (attrs != null) {
                ta = context.obtainStyledAttributes(attrs, R.styleable.ThreeProportionView)
                textColor = ta!!.getColor(R.styleable.ThreeProportionView_tpvTextColor, textColor)
                rectColor1 = ta.getColor(R.styleable.ThreeProportionView_tpvRectColor1, rectColor1)
                rectColor2 = ta.getColor(R.styleable.ThreeProportionView_tpvRectColor2, rectColor2)
                rectColor3 = ta.getColor(R.styleable.ThreeProportionView_tpvRectColor3, rectColor3)
                textSize = ta.getDimensionPixelSize(R.styleable.ThreeProportionView_tpvTextSize, textSize)
                text = ta.getString(R.styleable.ThreeProportionView_tpvTextValue)
                // getString returns null when the attribute is absent, and the text field stays
                // non-null for the TextView.
                if (text == null) {
                    text = ""
                }
                rectValue1 = ta.getFloat(R.styleable.ThreeProportionView_tpvRectValue1, rectValue1)
                rectValue2 = ta.getFloat(R.styleable.ThreeProportionView_tpvRectValue2, rectValue2)
                rectValue3 = ta.getFloat(R.styleable.ThreeProportionView_tpvRectValue3, rectValue3)
                maxValue = ta.getFloat(R.styleable.ThreeProportionView_tpvMaxRectValue, maxValue)
            }
        } finally {
            // Runs even if reading an attribute throws; the TypedArray is null when no attrs were
            // passed.
            ta?.recycle()
        }
        val container = LinearLayout(context)
        container.orientation = LinearLayout.HORIZONTAL
        container.setBackgroundColor(Color.TRANSPARENT)
        // START packs the segments from the left, so any unused width stays on the right.
        container.gravity = Gravity.START or Gravity.CENTER_VERTICAL

        container.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        mRectView1 = createRectBy(context, rectColor1)
        mRectView2 = createRectBy(context, rectColor2)
        mRectView3 = createRectBy(context, rectColor3)

        container.addView(mRectView1)
        container.addView(mRectView2)
        container.addView(mRectView3)

        mValueTextView = TextView(context)

        mValueTextView!!.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        mValueTextView!!.gravity = Gravity.CENTER_VERTICAL

        // The TextView setter takes sp, so the stored pixel size is converted back; with no size
        // given it falls back to 10 sp.
        mValueTextView!!.textSize = if (textSize == 0) 10f else UIUtils.px2sp(context,
                textSize * 1f).toFloat()
        mValueTextView!!.setTextColor(textColor)
        mValueTextView!!.text = text

        addView(container)
        // Added second so the text draws on top of the segments.
        addView(mValueTextView)

        // Widths depend on the measured width, so compute them after layout
        post { calculateRatios() }

    }

    /**
     * Width of segment i is measuredWidth * value_i / max(sum, maxValue), truncated to Int. For
     * example, with a width of 400, values 2, 3, 5 and maxValue 20, the widths are 40, 60 and 100;
     * with maxValue 0 the total is 10 and they become 80, 120 and 200.
     */
    private fun calculateRatios() {
        val parentWidth = measuredWidth
        val r1 = rectValue1
        var total = r1.plus(rectValue2).plus(rectValue3)

        if (maxValue >= total) {
            total = maxValue
        }

        // A total of zero or less would divide by zero or give negative widths, so all segments
        // collapse and turn transparent.
        if (total > 0.0f) {
            val ratio1 = rectValue1 / total
            val ratio2 = rectValue2 / total
            val ratio3 = rectValue3 / total

            setViewWidth(mRectView1, (parentWidth * ratio1).toInt())
            setViewWidth(mRectView2, (parentWidth * ratio2).toInt())
            setViewWidth(mRectView3, (parentWidth * ratio3).toInt())
            mRectView1?.setBackgroundColor(rectColor1)
            mRectView2?.setBackgroundColor(rectColor2)
            mRectView3?.setBackgroundColor(rectColor3)

        } else {
            setViewWidth(mRectView1, 0)
            setViewWidth(mRectView2, 0)
            setViewWidth(mRectView3, 0)

            mRectView1?.setBackgroundColor(Color.TRANSPARENT)
            mRectView2?.setBackgroundColor(Color.TRANSPARENT)
            mRectView3?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * The WRAP_CONTENT width is only a starting value; calculateRatios replaces it.
     */
    private fun createRectBy(context:Context,ci:Int):View{
        val vLp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val childView = View(context)
        childView.setBackgroundColor(ci)
        childView.layoutParams = vLp
        return childView
    }

    private fun setViewWidth(child: View?, width: Int) {
        if (child != null) {
            val lp = child.layoutParams
            if (lp != null) {
                lp.width = width
                // Reassigning the params makes the View request a new layout; changing the width
                // field alone would not.
                child.layoutParams = lp
            }
        }
    }

    /**
     * Zeroes all values and colours and repaints the segments with colour 0, which is transparent.
     * Segment widths are left as they were until calculateRatios next runs.
     */
    fun clean() {
        rectValue1 = 0f
        rectValue2 = 0f
        rectValue3 = 0f
        maxValue = 0f
        rectColor1 = 0
        rectColor2 = 0
        rectColor3 = 0

        mValueTextView?.setBackgroundColor(Color.TRANSPARENT)
        mRectView1?.setBackgroundColor(rectColor1)
        mRectView2?.setBackgroundColor(rectColor2)
        mRectView3?.setBackgroundColor(rectColor3)
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Segments are recoloured only by the next calculateRatios run, for example through
     * setRectValues.
     */
    fun setRectColors(color1: Int, color2: Int, color3: Int) {
        rectColor1 = color1
        rectColor2 = color2
        rectColor3 = color3
    }

    /**
     * Recomputes immediately using the current measuredWidth, which is zero if the view has not
     * been laid out yet.
     */
    fun setRectValues(value1: Float, value2: Float, value3: Float) {
        rectValue1 = value1
        rectValue2 = value2
        rectValue3 = value3
        calculateRatios()
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
        mValueTextView?.setTextColor(textColor)
    }

    /**
     * The TextView gets the size in sp, while the field keeps the pixel equivalent to match the
     * XML path.
     */
    fun setTextSizeSp(textSize: Float) {
        this.textSize = UIUtils.sp2px(context, textSize)
        mValueTextView?.textSize = textSize
    }

    fun setTextValue(text: String?) {
        this.text = text
        mValueTextView?.text = text
    }

    /**
     * Mirrors the visibility onto every child; the safe calls cover children not yet created.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        mRectView1?.visibility = visibility
        mRectView2?.visibility = visibility
        mRectView3?.visibility = visibility
        mValueTextView?.visibility = visibility
    }

    /**
     * Stored only; call it before setRectValues for it to affect the widths.
     */
    fun setMaxValue(maxValue: Float) {
        this.maxValue = maxValue
    }
}
