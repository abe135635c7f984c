/*
 * A FrameLayout that shows a section row made of a title, a subtitle and a divider, styled from
 * XML attributes. Every constructor calls init, which reads the attributes into fields and
 * recycles the TypedArray. It then inflates the row layout into this view and applies those values
 * to the child views. The public setters later change text, color, visibility and click listeners
 * directly on the inflated children.
 */
package com.velvono.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.velvono.R
import com.velvono.util.UIUtils

class SectionView : FrameLayout {

    /**
     * With no attribute set, init skips attribute reading, so the title and subtitle stay empty
     * strings instead of the "--" placeholder.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet,
            defStyleAttr) {
        init(context, attributeSet)
    }

    /**
     * A size or color of 0 means unset: init then leaves the size or color that the layout gives
     * the child.
     */
    private var titleTextSize: Int = 0
    private var subtitleTextSize: Int = 0
    private var titleTextColor: Int = 0
    private var subtitleTextColor: Int = 0
    private var subtitleEnabled: Boolean = true
    private var divideColor: Int = 0
    private var divideHeight: Int = 0
    private var svPaddingStart: Int = 0
    private var svPaddingEnd: Int = 0
    private var title: String? = ""
    private var subtitle: String? = ""
    private var svDrawableEnd: Drawable? = null

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var divideView: View? = null

    private fun init(context: Context, attrs: AttributeSet?) {
        var typedArray: TypedArray? = null
        // The finally block recycles the TypedArray even if a getter throws; typedArray stays null
        // when attrs is null, so nothing is recycled then.
        try {
            if (attrs != null) {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.SectionView)
                titleTextSize = typedArray.getDimensionPixelSize(R.styleable.SectionView_svTitleTextSize, 0)
                subtitleTextSize = typedArray.getDimensionPixelSize(R.styleable.SectionView_svSubtitleTextSize, 0)
                titleTextColor = typedArray.getColor(R.styleable.SectionView_svTitleTextColor, 0)
                subtitleTextColor = typedArray.getColor(R.styleable.SectionView_svSubtitleTextColor, 0)
                subtitleEnabled = typedArray.getBoolean(R.styleable.SectionView_svSubtitleEnabled, true)
                divideColor = typedArray.getColor(R.styleable.SectionView_svDivideColor, 0)
                divideHeight = typedArray.getDimensionPixelSize(R.styleable.SectionView_svDivideHeight, 0)
                svPaddingStart = typedArray.getDimensionPixelSize(R.styleable.SectionView_svPaddingStart, 0)
                svPaddingEnd = typedArray.getDimensionPixelSize(R.styleable.SectionView_svPaddingEnd, 0)
                svDrawableEnd = typedArray.getDrawable(R.styleable.SectionView_svDrawableEnd)
                // When attrs exist but svTitle or svSubtitle is missing, getString returns null
                // and the text falls back to "--".
                title = typedArray.getString(R.styleable.SectionView_svTitle) ?: "--"
                subtitle = typedArray.getString(R.styleable.SectionView_svSubtitle) ?: "--"
            }
        } finally {
            typedArray?.recycle()
        }

        // Because inflate is given this as root, the layout's children are attached here, and the
        // returned view is searched for the three children.
        val view = LayoutInflater.from(context).inflate(R.layout.dz_item_section_view, this)
        titleView = view?.findViewById(R.id.section_title_id)
        subtitleView = view?.findViewById(R.id.section_subtitle_id)
        divideView = view?.findViewById(R.id.section_divide_id)

        titleView?.let {
            it.text = title
            // setPadding takes left, top, right, bottom, so only the title's left padding is
            // replaced by svPaddingStart.
            it.setPadding(svPaddingStart, it.paddingTop, it.paddingRight, it.paddingBottom)

            if (titleTextSize != 0) {
                // The attribute is read in pixels, but the textSize setter takes sp, hence the
                // px2sp conversion.
                it.textSize = UIUtils.px2sp(context, titleTextSize).toFloat()
            }

            if (titleTextColor != 0) {
                it.setTextColor(titleTextColor)
            }
        }
        subtitleView?.let {
            it.text = subtitle
            // A disabled subtitle from XML is INVISIBLE and keeps its space, unlike
            // setSubtitleEnabled, which uses GONE.
            it.visibility = if (subtitleEnabled) View.VISIBLE else View.INVISIBLE
            // Only the right padding changes; the current start padding is passed as the left
            // value.
            it.setPadding(it.paddingStart, it.paddingTop, svPaddingEnd, it.paddingBottom)

            if (subtitleTextSize != 0) {
                it.textSize = UIUtils.px2sp(context, subtitleTextSize).toFloat()
            }

            if (subtitleTextColor != 0) {
                it.setTextColor(subtitleTextColor)
            }

            // The drawable goes at the end edge for the layout direction, sized to its intrinsic
            // bounds.
            svDrawableEnd?.let { drawableEnd ->
                it.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableEnd, null)
            }
        }
        divideView?.let {
            // The color is applied even when 0, which gives a fully transparent background.
            it.setBackgroundColor(divideColor)
        }

        // When svDivideHeight is absent, divideHeight is 0 and is passed on unchanged.
        UIUtils.setViewHeight(divideView, divideHeight)
    }

    /**
     * The listener goes on the title text view only, not the whole section; passing null clears
     * it.
     */
    fun setOnTitleClickListener(listener: OnClickListener?) {
        titleView?.setOnClickListener(listener)
    }

    fun setOnSubtitleClickListener(listener: OnClickListener?) {
        subtitleView?.setOnClickListener(listener)
    }

    fun setTitle(title: String?) {
        this.title = title
        titleView?.text = title
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
        subtitleView?.text = subtitle
    }

    /**
     * GONE removes the subtitle from layout, so the row reflows.
     */
    fun setSubtitleEnabled(subtitleEnabled: Boolean) {
        this.subtitleEnabled = subtitleEnabled
        subtitleView?.visibility = if (subtitleEnabled) View.VISIBLE else View.GONE
    }

    /**
     * These color setters change only the view; the stored color fields keep their init values.
     */
    fun setSubtitleColor(color: Int) {
        subtitleView?.setTextColor(color)
    }

    fun setTitleColor(color: Int) {
        titleView?.setTextColor(color)
    }

}
