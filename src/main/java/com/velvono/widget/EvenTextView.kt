/*
 * Draws a bar split into up to three filled shapes: a redColor triangle at the left end, a
 * greenColor triangle at the right end, and an evenColor quadrilateral between them. The middle
 * shape's slanted ends follow the triangles. hasRed and hasGreen can drop either triangle, and the
 * middle shape then reaches that edge. Each setter stores its value and requests a redraw, and
 * onDraw reuses one Path and one Paint for all shapes.
 */
package com.velvono.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt

/**
 * 设置色值的四方理的浮动View
 *
 * 注意外部使用的时候 指定 width > 0
 *
 */
class EvenTextView : View {

    // 是否存在上涨和下跌的模式
    private var defaultMode = 1
    private val path = Path()
    private val paint: Paint = Paint()
    // 背景上涨笔的颜色
    private var redColor: Int = Color.parseColor("#F74141")
    // 下跌 背景颜色
    private var greenColor: Int = Color.parseColor("#28C828")
    // 相同的背景颜色
    private var evenColor = Color.parseColor("#B8BECC")

    private var hasRed = true
    private var hasGreen = true

    /**
     * The color set here is replaced in onDraw before each shape, so only antialiasing and the
     * fill style carry over.
     */
    constructor(c: Context) : super(c) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = evenColor
    }

    constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = evenColor
    }

    constructor(c: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(c, attrs, defStyle) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = evenColor
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.drawColor(Color.TRANSPARENT)
        // When defaultMode is 0 or less, the whole view is filled with evenColor instead.
        if (defaultMode > 0) {
            val width = width.toFloat()
            val height = height.toFloat()
            val next = height + 1f
            val prev = height - 1f
            // 上涨背景
            if (hasRed) {
                paint.color = redColor
                path.reset();
                path.moveTo(0f, 0f)
                path.lineTo(next, 0f)
                path.lineTo(0f, height)
                path.close()
                canvas?.drawPath(path, paint)
            }
            // 下跌背景
            if (hasGreen) {
                path.reset()
                path.moveTo(width, 0f)
                path.lineTo(width - next, height)
                path.lineTo(width, height)
                path.close()
                paint.color = greenColor
                canvas?.drawPath(path, paint)
            }
            // Example with both flags set, width 200 and height 20: red covers
            // (0,0),(21,0),(0,20); the middle runs (40,0),(19,20),(160,20),(181,0); green covers
            // (200,0),(179,20),(200,20). With hasRed false, the middle starts at x 0.
            val l = if (hasRed) next else 0f
            val r = if (hasGreen) next else 0f
            val p3 = if (hasRed) prev else 0f
            val p4 = if (hasGreen) prev else 0f
            path.reset()
            // 持平背景
            path.moveTo(p3 + l, 0f)
            path.lineTo(p3, height)
            path.lineTo(width - r - p4, height)
            path.lineTo(width - p4, 0f)
            path.close()
            paint.color = evenColor
            canvas?.drawPath(path, paint)
        } else {
            canvas?.drawColor(evenColor)
        }
    }

    /**
     * 背景颜色
     * @param upColor 上涨颜色
     * @param downColor 下跌颜色
     * @param evenColor 平线颜色
     */
    fun setColors(upColor: Int, downColor: Int, evenColor: Int) {
        this.redColor = upColor
        this.greenColor = downColor
        this.evenColor = evenColor
        // postInvalidate may be called from any thread.
        postInvalidate()
    }

    /**
     * 上涨背景颜色
     */
    fun setRedColor(@ColorInt upColor: Int) {
        this.redColor = upColor
        postInvalidate()
    }

    /**
     * 下跌背景颜色
     */
    fun setGreenColor(@ColorInt downColor: Int) {
        this.greenColor = downColor
        postInvalidate()
    }

    /**
     * 持平背景颜色
     */
    fun setEvenColor(@ColorInt evenColor: Int) {
        this.evenColor = evenColor
        postInvalidate()
    }

    /** 是否存在上涨背景和下跌背景 */
    fun setHasRedGreen(hasRed: Boolean, hasGreen: Boolean) {
        this.hasGreen = hasGreen
        this.hasRed = hasRed
        // Unlike the color setters, this uses invalidate, so it must run on the UI thread.
        invalidate()
    }

}
