/*
 * Horizontal bar view with a name label, plus a coloured bar whose width is proportional to
 * value/maxValue, drawn next to its text. init reads the XML attributes into the fields and
 * inflates one of two layouts. It then applies text, colours and sizes to the child views by id.
 * The bar's usable width is only known after layout, so calculateBarWidth posts its work and then
 * runs a completion lambda. The setters update both the fields and the child views.
 */
package com.velvono.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView

import com.velvono.R
import com.velvono.util.UIUtils

import kotlin.math.max

class BrokerBarView : FrameLayout {
    private var name: String? = ""
    private var barText: String = ""
    private var barTextSize: Int = 0
    /**
     * Sizes read from XML in pixels; 0 keeps the layout's own size.
     */
    private var nameTextSize: Int = 0
    private var nameTextColor: Int = Color.BLACK
    private var barTextColor: Int = Color.BLACK
    private var barColor: Int = Color.parseColor("#829CDF")
    /**
     * The bar is only sized when 0 < max and 0 <= value <= max.
     */
    private var barMaxValue: Double = 0.0
    private var barValue: Double = 0.0
    /**
     * Only read at inflate time to choose the layout, so changing it later has no effect.
     */
    private var isLayoutRight: Boolean = false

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
        attrs?.let {
            // With no AttributeSet, as in the one-argument constructor, every field keeps its
            // default.
            context.obtainStyledAttributes(it, R.styleable.BrokerBarView).apply {
                try {
                    name = getString(R.styleable.BrokerBarView_bbvName) ?: ""
                    barText = getString(R.styleable.BrokerBarView_bbvBarText) ?: ""

                    nameTextSize = getDimensionPixelSize(R.styleable.BrokerBarView_bbvNameTextSize, 0)
                    barTextSize = getDimensionPixelSize(R.styleable.BrokerBarView_bbvBarTextSize, 0)
                    nameTextColor = getColor(R.styleable.BrokerBarView_bbvNameTextColor, nameTextColor)
                    barTextColor = getColor(R.styleable.BrokerBarView_bbvBarTextColor, barTextColor)
                    barColor = getColor(R.styleable.BrokerBarView_bbvBarColor, barColor)

                    isLayoutRight = getBoolean(R.styleable.BrokerBarView_bbvLayoutRight, false)
                    barMaxValue = getFloat(R.styleable.BrokerBarView_bbvBarMaxValue, 0f).toDouble()
                    barValue = getFloat(R.styleable.BrokerBarView_bbvBarValue, 0f).toDouble()
                } finally {
                    // Recycled in finally so the TypedArray is released even if a lookup throws.
                    recycle()
                }
            }
        }

        val res = if (isLayoutRight) R.layout.dz_item_broker_bar2 else R.layout.dz_item_broker_bar
        LayoutInflater.from(context).inflate(res, this)

        findViewById<TextView>(R.id.brokerBarNameId).text = name
        findViewById<TextView>(R.id.brokerBarTextId).text = barText
        findViewById<TextView>(R.id.brokerBarNameId).setTextColor(nameTextColor)
        findViewById<TextView>(R.id.brokerBarTextId).setTextColor(barTextColor)
        findViewById<CardView>(R.id.brokerBarId).setCardBackgroundColor(barColor)

        // TextView.textSize is set in sp, while the attribute was read in pixels, so the value is
        // converted first.
        if (0 < nameTextSize) findViewById<TextView>(R.id.brokerBarNameId).textSize = UIUtils.px2sp(context, nameTextSize * 1.0f).toFloat()
        if (0 < barTextSize) findViewById<TextView>(R.id.brokerBarTextId).textSize = UIUtils.px2sp(context, barTextSize * 1.0f).toFloat()
        // Out-of-range XML values leave the bar at its layout width without throwing.
        if (0 < barMaxValue && 0 <= barValue && barValue <= barMaxValue) {
            calculateBarWidth {

            }
        }
    }

    /** 在代码中设置条形图背景颜色 */
    fun setBarColor(@ColorInt barColor: Int) {
        this.barColor = barColor
        // The nullable lookup tolerates a layout without the bar card, and the field is stored
        // either way.
        findViewById<CardView?>(R.id.brokerBarId)?.setCardBackgroundColor(barColor)
    }

    /** 在代码中设置条形图文本 */
    fun setBarText(text: String) {
        this.barText = text
        findViewById<TextView>(R.id.brokerBarTextId).text = text
    }

    /** 在代码中设置条形图文本颜色 */
    fun setBarTextColor(@ColorInt textColor: Int) {
        this.barTextColor = textColor
        findViewById<TextView>(R.id.brokerBarTextId).setTextColor(textColor)
    }

    /** 在代码中设置条形图文本字号SP */
    fun setBarTextSizeSp(textSize: Float) {
        // Applied as sp; zero or negative throws, whereas setNameTextSizeSp ignores such values.
        if (0 < textSize) {
            findViewById<TextView>(R.id.brokerBarTextId).textSize = textSize
        } else {
            throw IllegalArgumentException("error textSize[$textSize]")
        }
    }

    /** 在代码中设置条形图宽度 */
    fun setBarWidth(maxValue: Int, value: Int) {
        setBarWidth(maxValue.toDouble(), value.toDouble())
    }

    /** 在代码中设置条形图名称(左侧标题) */
    fun setName(name: String) {
        this.name = name
        findViewById<TextView>(R.id.brokerBarNameId).text = name
    }

    /** 在代码中设置条形图名称文本颜色 */
    fun setNameTextColor(@ColorInt textColor: Int) {
        this.nameTextColor = textColor
        findViewById<TextView>(R.id.brokerBarNameId).setTextColor(textColor)
    }

    /** 在代码中设置条形图名称文本字号PX[px]像素 */
    fun setNameTextSize(textSizePx: Float) {
        if (0 < textSizePx) {
            // The TextView gets the value as sp, and the field stores its pixel equivalent to
            // match the unit read from XML.
            nameTextSize = UIUtils.sp2px(context, textSizePx).toInt()
            findViewById<TextView>(R.id.brokerBarNameId).textSize = textSizePx
        }
    }
    /** 在代码中设置条形图宽度 */
    fun setBarWidth(maxValue: Int, value: Int, nextStep: () -> Unit) {
        setBarWidth(maxValue.toDouble(), value.toDouble(), nextStep)
    }

    /** 在代码中设置条形图宽度 */
    fun setBarWidth(maxValue: Double, value: Double) {
        setBarWidth(maxValue, value) { }
    }

    /** 在代码中设置条形图宽度 */
    fun setBarWidth(maxValue: Double, value: Double, nextStep: () -> Unit) {
        // A max smaller than value is raised to value, so (5, 8) draws a full bar, while (0, 0)
        // and (10, -1) throw.
        val maxValue2 = max(maxValue, value)
        if (0 < maxValue2 && 0 <= value && value <= maxValue2) {
            barMaxValue = maxValue2
            barValue = value
            calculateBarWidth(nextStep)
        } else {
            throw IllegalArgumentException(
                "maxValue=$maxValue, value=$value, " +
                        "value must be in [0, $maxValue]!"
            )
        }
    }

    /**
     * Posted because measured widths are zero before layout; if the remaining width is not
     * positive, nothing changes and nextStep is not called.
     */
    private fun calculateBarWidth(nextStep: () -> Unit) {
        findViewById<CardView>(R.id.brokerBarId).post {
            val barTextWidth = findViewById<TextView>(R.id.brokerBarTextId).measuredWidth
            // E.g. a 300px view, 60px text and a 10dp gap of 30px leave 210; value 25 of 100 then
            // gives (25/100*210).toInt() = 52.
            val width = measuredWidth - barTextWidth - UIUtils.dp2px(context, 10f)
            if (0 < width) {
                val barWidth = (barValue / barMaxValue * width).toInt()
                val params: ViewGroup.LayoutParams? = findViewById<CardView>(R.id.brokerBarId).layoutParams
                params?.apply {
                    this.width = barWidth
                }
                findViewById<CardView?>(R.id.brokerBarId)?.layoutParams = params
                nextStep.invoke()
            }
        }
    }

    /** 在代码中设置条形图文本字号 */
    fun setBarTextSize(textSizePx: Float) {
        // The value is passed on unchanged and applied as sp, so non-positive values throw.
        setBarTextSizeSp(textSizePx)
    }

    /** 在代码中设置条形图文本可见性 */
    fun setBarTextVisibility(visibility: Int) {
        findViewById<TextView>(R.id.brokerBarTextId).visibility = visibility
    }

    /** 在代码中设置条形图名称字号SP */
    fun setNameTextSizeSp(textSize: Float) {
        // Non-positive sizes are ignored without error.
        if (0 < textSize) {
            findViewById<TextView>(R.id.brokerBarNameId).textSize = textSize
        }
    }
}
