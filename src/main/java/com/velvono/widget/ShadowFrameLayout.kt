/*
 * Paints a filled rounded rectangle with a drop shadow behind the children of a FrameLayout.
 * Color, shadow offset, blur radius and corner radius come from styleable attributes read once at
 * construction, and all default to 0. onDraw draws the rectangle inside the padding, so the
 * padding leaves room for the shadow around it. Software layer drawing is turned on so that the
 * shadow is rendered.
 */
package com.velvono.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

import com.velvono.R

class ShadowFrameLayout : FrameLayout {
    private var shadowColor = 0

    private var layoutColor = 0
    private var shadowDx = 0f
    private var shadowDy = 0f
    private var shadowRadius = 0f
    private var layoutRadius = 0f
    /**
     * One Paint reused for every draw; its color and shadow are set again in each onDraw.
     */
    private val paint = Paint()

    constructor(context: Context) : super(context) {
        initAttrs(context, null)
    }

    // 读取自定义属性
    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.ShadowFrameLayout)
            shadowColor = array.getColor(R.styleable.ShadowFrameLayout_frameShadowColor, 0)
            layoutColor = array.getColor(R.styleable.ShadowFrameLayout_frameLayoutColor, 0)
            shadowDx =
                array.getDimensionPixelSize(R.styleable.ShadowFrameLayout_frameShadowDx, 0).toFloat()
            shadowDy =
                array.getDimensionPixelSize(R.styleable.ShadowFrameLayout_frameShadowDy, 0).toFloat()
            shadowRadius =
                    array.getDimensionPixelSize(R.styleable.ShadowFrameLayout_frameShadowRadius, 0).toFloat()
            layoutRadius =
                array.getDimensionPixelSize(R.styleable.ShadowFrameLayout_frameLayoutRadius, 0).toFloat()
            array.recycle()
        }
        setWillNotDraw(false) // ViewGroup 默认不调用 onDraw，这里需要开启
        // 使用软件层绘制，以便 setShadowLayer 生效
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Runs before the children are drawn, so the rectangle sits beneath them.
     */
    protected override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        paint.color = layoutColor
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        // The rectangle is inset by the padding. With paddingLeft 10 and width 200 it spans x from
        // 10 to 200 - paddingEnd.
        canvas?.drawRoundRect(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            measuredWidth - paddingEnd.toFloat(),
            measuredHeight - paddingBottom.toFloat(),
            layoutRadius,
            layoutRadius,
            paint
        )
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs)
    }

    /**
     * Every constructor ends in initAttrs; without attributes, all values stay 0.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttrs(context, attrs)
    }
}
