/*
 * Builds a compound view by inflating a layout with a left title, a right title and a floating
 * middle state card that holds a text label and a small point card. Initial text, colors and sizes
 * are read once from XML attributes in init and applied right after inflation. Later changes go
 * through the public setters. Each setter looks up its child by id on every call and writes to it
 * directly, and the text setters also keep the matching field in step.
 */
package com.velvono.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.velvono.R
import com.velvono.util.UIUtils

/**
 * 涨-跌 两个部分 与中间的浮空结构 组成的 布局容器。
 *
 */
class BuySellSectionView : FrameLayout {

    /**
     * Sizes are raw pixels from getDimensionPixelSize. A value of 0 (the default) leaves the text
     * size from the inflated layout untouched; see the checks at the end of init.
     */
    private var leftTextSize: Int = 0
    private var rightTextSize: Int = 0
    private var leftText: String? = ""
    private var rightText: String? = ""
    /**
     * Also the fallback init uses when bsStateText is missing, so a view without that attribute
     * shows "1" in the middle label.
     */
    private var stateText: String? = "1"
    private var statePointColor: Int = Color.parseColor("#EF5A3C")
    /**
     * Fully transparent by default, so the middle card has no fill until bsStateBackgroundColor or
     * setStateParentBackground gives one.
     */
    private var stateBackgroundColor: Int = Color.parseColor("#00000000")
    private var leftTextColor: Int = Color.BLACK
    private var rightTextColor: Int = Color.BLACK

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        init(context, attributeSet)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {
        // Declared outside the try so the finally block can recycle it. It stays null when no
        // AttributeSet is passed, and then every field keeps its initial value.
        var ta: TypedArray? = null
        try {
            attributeSet?.let {
                ta = context.obtainStyledAttributes(attributeSet, R.styleable.BuySellSectionView)
                ta?.apply {
                    leftTextSize = getDimensionPixelSize(R.styleable.BuySellSectionView_bsLeftTextSize, 0)
                    rightTextSize = getDimensionPixelSize(R.styleable.BuySellSectionView_bsRightTextSize, 0)
                    // Colors fall back to the current field values, so a missing attribute keeps
                    // the defaults declared above.
                    leftTextColor = getColor(R.styleable.BuySellSectionView_bsLeftTextColor, leftTextColor)
                    rightTextColor = getColor(R.styleable.BuySellSectionView_bsRightTextColor, rightTextColor)
                    statePointColor = getColor(R.styleable.BuySellSectionView_bsStatePointColor, statePointColor)
                    stateBackgroundColor = getColor(R.styleable.BuySellSectionView_bsStateBackgroundColor, stateBackgroundColor)
                    // getString gives null for a missing attribute, and the elvis turns that into
                    // an empty title.
                    leftText = getString(R.styleable.BuySellSectionView_bsLeftText) ?: ""
                    rightText = getString(R.styleable.BuySellSectionView_bsRightText) ?: ""
                    stateText = getString(R.styleable.BuySellSectionView_bsStateText) ?: "1"
                }
            }
        } finally {
            ta?.recycle()
        }

        // Inflating with this view as root attaches the layout's children here. That is why the
        // findViewById calls below and in every setter resolve inside this view.
        LayoutInflater.from(context).inflate(R.layout.dz_item_buy_sell_section, this)
        findViewById<TextView>(R.id.buySellSectionLeftTitleId).apply {
            text = leftText
            setTextColor(leftTextColor)
        }
        findViewById<TextView>(R.id.buySellSectionRightTitleId).apply {
            text = rightText
            setTextColor(rightTextColor)
        }
        findViewById<TextView>(R.id.buySellSectionStateId).apply {
            text = stateText
        }
        findViewById<CardView>(R.id.buySellSectionStateLayoutId).apply {
            setCardBackgroundColor(stateBackgroundColor)
        }
        findViewById<CardView>(R.id.buySellSectionStatePointId).apply{ setCardBackgroundColor(statePointColor) }
        // Only a positive size overrides the layout. For example, 14sp on a screen where 1sp is
        // 3px arrives as 42. It is applied as 42f with COMPLEX_UNIT_PX so it is not scaled a
        // second time.
        if (leftTextSize > 0) {
            findViewById<TextView>(R.id.buySellSectionLeftTitleId).setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize * 1f)
        }
        if (rightTextSize > 0) {
            findViewById<TextView>(R.id.buySellSectionRightTitleId).setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize * 1f)
        }
    }

    /**
     * 动态设置 左侧上方 标题文本信息
     * @param leftText 标题文本
     */
    fun setLeftText(leftText: String) {
        this.leftText = leftText
        findViewById<TextView>(R.id.buySellSectionLeftTitleId).text = leftText
    }

    /**
     * 动态设置 右侧上方 标题文本信息
     * @param rightText 标题文本
     */
    fun setRightText(rightText: String) {
        this.rightText = rightText
        findViewById<TextView>(R.id.buySellSectionRightTitleId).text = rightText
    }

    /**
     * 动态设置 中间浮空结构 组合体的 容器的背景
     * @param bgColor 背景色
     * @param cornerRadius 圆角半径(单位:px)
     * @param elevation 阴影大小 (单位:px)
     * 默认可不设置
     */
    fun setStateParentBackground(@ColorInt bgColor: Int, cornerRadius: Float, elevation: Float = 0f) {
        // The safe calls skip a step when no card with this id exists. Leaving elevation at its
        // default of 0 removes any shadow the card had.
        findViewById<CardView>(R.id.buySellSectionStateLayoutId)?.setCardBackgroundColor(bgColor)
        findViewById<CardView>(R.id.buySellSectionStateLayoutId)?.radius = cornerRadius
        findViewById<CardView>(R.id.buySellSectionStateLayoutId)?.cardElevation = elevation
    }

    /**
     * 动态设置 中间浮空结构 组合体的 标题文本
     * @param state 标题文本
     */
    fun setStatePoint(state: String) {
        stateText = state
        findViewById<TextView>(R.id.buySellSectionStateId).text = state
    }

    /**
     * 动态设置 中间浮空结构 组合体的 icon，标题文本置空
     * @param drawableId 点位的icon id
     */
    fun setStatePointDrawable(@DrawableRes drawableId: Int) {
        // Delegates with the default empty state, so the label text is cleared and only the
        // drawable shows.
        setStatePointDrawableWithText(drawableId)
    }

    /**
     * 动态设置 中间浮空结构 组合体的 icon，标题文本置空
     * @param drawableAttrResId  点位的icon 属性id
     */
    fun setStatePointDrawableAttr(@AttrRes drawableAttrResId: Int) {
        setStatePointDrawableAttrWithText(drawableAttrResId)
    }


    /**
     * 动态设置 中间浮空结构 组合体的 icon && 标题文本
     * @param drawableId 点位的icon id
     * @param state 标题文本  ，默认为 空
     */
    fun setStatePointDrawableWithText(@DrawableRes drawableId: Int, state: String = "") {
        stateText = state
        findViewById<TextView>(R.id.buySellSectionStateId).text = state
        // The drawable replaces the label's background, so any text passed is drawn on top of it.
        findViewById<TextView>(R.id.buySellSectionStateId).setBackgroundResource(drawableId)
    }

    /**
     * 动态设置 中间浮空结构 组合体的 icon && 标题文本
     * @param drawableAttrResId 点位的icon 属性id
     * @param state 标题文本  ，默认为 空
     */
    fun setStatePointDrawableAttrWithText(@AttrRes drawableAttrResId: Int, state: String = "") {

        stateText = state
        findViewById<TextView>(R.id.buySellSectionStateId).text = state
        findViewById<TextView>(R.id.buySellSectionStateId).background = UIUtils.getDrawableByAttr(context, drawableAttrResId)
    }

    fun getBuySellSectionStateLayoutId(): View = findViewById<CardView>(R.id.buySellSectionStateLayoutId)
    fun getClBuySellSectionStateLayoutId(): View = findViewById<ConstraintLayout>(R.id.clBuySellSectionStateLayout)
    fun setOnStateClickListener(listener: OnClickListener?) {
        findViewById<CardView>(R.id.buySellSectionStateLayoutId).setOnClickListener(listener)
    }

    /**
     * 设置红点显示
     */
    fun setRedPointVisible(isShow: Boolean) {
        // The point's id belongs to a CardView, which extends FrameLayout, so this lookup type
        // matches. INVISIBLE keeps the point's space, so nothing around it shifts.
        findViewById<FrameLayout>(R.id.buySellSectionStatePointId)?.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }
}
