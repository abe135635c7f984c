/*
 * Builds and controls a one-row chart title strip: a horizontal layout holding optional
 * caller-supplied views, followed by a single-line title text that is cut off with an ellipsis at
 * the end, plus a second text view that mirrors that title's text. inflate must run before the
 * other methods have any effect, because they act on the views it creates and do nothing while
 * those are null. Visibility and text calls update the title and its mirror together.
 */
package com.velvono.quote.chart

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

open class ChartTitleHelper(var context: Context) {
    protected var titleLayout: LinearLayout? = null
    protected var otherTitleView: TextView? = null
    /**
     * Read-only access for subclasses to the mirror text view; only this class assigns it.
     */
    protected val shadowTitleView: TextView? get() = mShadowTitleView
    private var mShadowTitleView: TextView? = null

    private fun createTitleView(context: Context, titleHeight: Int): TextView {
        return TextView(context).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            textSize = 11f
            text = ""
            ellipsize = TextUtils.TruncateAt.END
            isSingleLine = true
            setTextColor(Charts.colorAdapter.subChartDefaultTitleColor)
            layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight)
        }
    }

    /**
     * Builds the strip only on the first call, and later calls change nothing, including the click
     * listener. With null or empty otherViews the title fills the row. Otherwise the non-null
     * extra views come first and the title after them takes only its content width.
     */
    open fun inflate(titleHeight: Int, otherViews: Array<View?>?, listener: OnClickListener?) {
        if (titleLayout == null) {
            titleLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    titleHeight
                )
                gravity = Gravity.CENTER_VERTICAL

                otherTitleView = createTitleView(context, titleHeight)
                mShadowTitleView = createTitleView(context, titleHeight)
                mShadowTitleView!!.text = ""
                // Inside apply this resolves to the new layout's own setOnClickListener, not this
                // class's method, which would do nothing here because titleLayout is not yet
                // assigned.
                setOnClickListener(listener)
                if (otherViews.isNullOrEmpty()) {
                    addView(otherTitleView)

                } else {
                    val views = otherViews.filter { it != null }

                    views.forEach { addView(it) }
                    addView(
                        otherTitleView,
                        LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight)
                    )
                }
            }
        }
    }

    open fun showOrHideOtherTitleContent(isShowing: Boolean) {
        otherTitleView?.visibility = if (isShowing) View.VISIBLE else View.GONE
        // When shown, the mirror stays INVISIBLE so it keeps its measured space without drawing.
        // Hiding removes both views from the layout.
        mShadowTitleView?.visibility = if (isShowing) View.INVISIBLE else View.GONE
    }

    open fun updateOtherTitleContent(text: CharSequence) {
        otherTitleView?.text = text
        mShadowTitleView?.text = text
    }


    open fun setOnClickListener(listener: OnClickListener?) {
        titleLayout?.setOnClickListener(listener)
    }

    open fun showOrHideTitleLayout(isShowing: Boolean) {
        titleLayout?.visibility = if (isShowing) View.VISIBLE else View.GONE
    }
}
