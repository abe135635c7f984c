/*
 * Draws a row of same-sized filled circles, one per page, and paints the circle at the checked
 * position in a second color. Count, checked position, radius and colors come from XML attributes
 * or the fill, checked and setColors calls. Measuring and drawing both use the same geometry: each
 * circle's center is 3 radii after the previous one, so neighbouring circles have a gap of one
 * radius. The view asks for at least the width of the whole row and a height of one diameter, and
 * it draws nothing when count is 1 or less.
 */
package com.dz.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dz.app.R
import com.velvono.util.UIUtils

class CirclePagerGuideView: View {
    private var mCheckedPosition = 0
    private var mCount = 1
    private var mDefaultColor: Int = Color.parseColor("#D8D8D8")
    private var mCheckedColor: Int = Color.parseColor("#999999")
    /**
     * px
     */
    private var mRadius: Float = 10f
    private val paint = Paint();

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        initView(context, attributeSet)
    }

    //get width at least, get height is radius*2

    private fun checkWidthHeight(w: Int, h: Int) {
        val minWidth = getMinWidth();
        val minHeight = getMinHeight();
        setMeasuredDimension(if (w < minWidth) minWidth else w, if (h < minHeight) minHeight else h);
    }

    /**
     * The defaults used with no attributes match the attribute fallbacks: count 1, checked 0, a
     * 3dp radius and the two fixed colors. Only the default color is set on the paint here,
     * because onDraw picks the color for each circle.
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        val defaultColor = Color.parseColor("#D8D8D8");
        val checkedColor = Color.parseColor("#999999");
        if (attrs != null) {
            val a =
                context.obtainStyledAttributes(attrs, R.styleable.CirclePagerGuideView)
            mDefaultColor =
                a.getColor(R.styleable.CirclePagerGuideView_defaultColor, defaultColor)
            mCheckedColor =
                a.getColor(R.styleable.CirclePagerGuideView_checkedColor, checkedColor)
            mCheckedPosition = a.getInt(R.styleable.CirclePagerGuideView_checked, 0)
            mCount = a.getInt(R.styleable.CirclePagerGuideView_count, 1)
            val radius = UIUtils.dp2px(context, 3f)
            mRadius =
                a.getDimensionPixelSize(R.styleable.CirclePagerGuideView_pagerRadius, radius)
                    .toFloat()
            a.recycle()
        } else {
            mDefaultColor = defaultColor
            mCheckedColor = checkedColor
            mRadius = UIUtils.dp2px(context, 3f).toFloat()
            mCheckedPosition = 0
            mCount = 1
        }
        paint.isAntiAlias = true;              //设置抗锯齿
        paint.color = mDefaultColor;                  //设置绘制出来的图形的颜色
        paint.style = Paint.Style.FILL;            //设置实心填充
    }

    //setter

    /**
     * @param checkedPosition check position
     */
    public fun checked(checkedPosition: Int) {
        // A position outside 0 until count is ignored, but the view is still redrawn.
        if (checkedPosition in 0 until mCount) {
            mCheckedPosition = checkedPosition
        }
        postInvalidate();
    }

    /**
     * @param count           normal how many
     * @param checkedPosition check position
     * @param radius          circle's radius in px,0 is not change
     * @param defaultColor    normal color,null is not change
     * @param checkedColor    check color,null is not change
     */
    public fun fill(
        count: Int, checkedPosition: Int, radius: Float = 0f,
        defaultColor: Int? = null, checkedColor: Int? = null
    ) {
        // Non-positive radii and null colors keep the current values. After this, the two-argument
        // overload checks the position and fill(count) updates the count.
        if (radius > 0f) {
            mRadius = radius
        }
        if (defaultColor != null) {
            mDefaultColor = defaultColor
        }
        if (checkedColor != null) {
            mCheckedColor = checkedColor
        }
        fill(count, checkedPosition)
    }

    /**
     * @param count           normal how many
     * @param checkedPosition check position
     */
    public fun fill(
        count: Int, checkedPosition: Int
    ) {
        // The position is checked against the count that fill(count) leaves.
        if (checkedPosition in 0 until (if (count > 0) count else mCount)) {
            mCheckedPosition = checkedPosition
        }
        fill(count);
    }

    /**
     * @param count           normal how many
     */
    public fun fill(count: Int) {
        // A count of 0 or less keeps the current count. After the count changes, the measured size
        // is raised to fit the row before the view is redrawn.
        if (count > 0) {
            mCount = count
        }
        checkWidthHeight(width, height);
        postInvalidate();
    }

    /**
     * @param defaultColor    normal color,null is not change
     * @param checkedColor    check color,null is not change
     */
    public fun setColors(defaultColor: Int?, checkedColor: Int?) {
        // Only the fields change here and no redraw is requested, so the new colors appear on the
        // next draw.
        if (defaultColor != null) {
            mDefaultColor = defaultColor
        }
        if (checkedColor != null) {
            mCheckedColor = checkedColor
        }
    }

    private fun getMinHeight(): Int {
        return (mRadius * 2 + paddingTop + paddingBottom).toInt();
    }

    private fun getMinWidth(): Int {
        // The row spans from the left edge of the first circle to the right edge of the last. For
        // example, with count 4, radius 6 and no padding: ((4-1)*3+2)*6 = 66 px.
        return (((mCount - 1) * 3 + 2) * mRadius + paddingStart + paddingEnd).toInt();
    }

    override fun onDraw(canvas: Canvas?) {
        if (mCount <= 1) {
            super.onDraw(canvas)
            return
        }
        val minWidth = getMinWidth();
        val minHeight = getMinHeight();
        val w = this.getMeasuredWidth();
        val h = this.getMeasuredHeight();
        // The row is centered in the measured size. When the view is smaller than the row, the
        // offset would be negative, so drawing starts at the padding instead.
        var left = (w - minWidth) / 2;
        var top = (h - minHeight) / 2;
        if (left < 0) left = paddingStart;
        if (top < 0) top = paddingTop;
        for (i in 0 until mCount) {
            paint.color = if (i == mCheckedPosition) mCheckedColor else mDefaultColor;
            // Circle i has its center at left + (3i+1)*r. With r = 6, the centers are at 6, 24, 42
            // and 60, so the last circle ends at 66, the minimum width.
            canvas?.drawCircle(
                left + (i * 3 + 1) * mRadius,
                top + mRadius, mRadius, paint
            );
        }
    }



    /**
     * Each size change is raised again to at least the row's size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        checkWidthHeight(w, h)
    }
}
