/*
 * Builds and updates the footer row of a quote list: a vertical LinearLayout sized for an
 * AbsListView that holds a centred grey TextView, first showing the loading_more string. The views
 * are created lazily by createCellView, which getCellView calls every time, so they are built once
 * and then reused. handlerCell restyles the text view from the first DataCell. The show and hide
 * methods touch only that text view, so views added with addView2FooterLayout keep their own
 * visibility, and isAlwaysShowing makes the content count as showing.
 */
package com.velvono.quote.list.nq

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.velvono.R
import com.velvono.util.UIUtils

/**
 * 行情列表Footer数据封装栏
 */
class QuoteFooter(var context: Context) : ViewCell {

    /**
     * Both views stay null until createCellView runs, and until then most methods here do nothing.
     */
    private var mFooterLayout: LinearLayout? = null
    private var mFooterView: TextView? = null
    var isAlwaysShowing = false

    /**
     * 创建默认的显示Footer的TextView
     *
     * @param text String
     * @return TextView
     */
    private fun createFooterView(text: String): TextView {
        val fv = TextView(context)

        // Height is 40dp converted to pixels for this context's density.
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(context, 40f))
        fv.layoutParams = layoutParams
        fv.textSize = 14f
        fv.text = text
        fv.gravity = Gravity.CENTER
        fv.setTextColor(Color.GRAY)
        return fv
    }

    /**
     * The parameter is ignored and the constructor's context is used; views are rebuilt only when
     * either one is missing.
     */
    override fun createCellView(c: Context?) {
        if (mFooterLayout == null || mFooterView == null) {
            mFooterLayout = LinearLayout(context)
            mFooterLayout?.orientation = LinearLayout.VERTICAL
            val layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
            mFooterLayout?.layoutParams = layoutParams
            val text = context.resources.getString(R.string.loading_more)
            mFooterView = createFooterView(text)
            mFooterLayout?.addView(mFooterView)
        }
    }

    override fun getCellView(): View? {
        createCellView(context)
        return mFooterLayout

    }

    override fun handlerCell(cells: MutableList<out DataCell>?) {
        // Returns early before the views exist or for a null or empty list, and only the first
        // cell is read.
        if (mFooterView == null || cells == null || cells.size == 0) return
        val cell: DataCell = cells[0]
        mFooterView?.let {
            textView ->
            textView.text = cell.text
            val textSize = cell.textSize
            // A size of 0 or less keeps the current text size.
            if (textSize > 0) {
                textView.textSize = textSize
            }
            val textColor = cell.textColor
            // Integer.MAX_VALUE means no colour was given, so the current colour stays.
            if (textColor != Integer.MAX_VALUE) {
                textView.setTextColor(textColor)
            }
            // Gravity is applied on every call, with no value meaning "keep".
            textView.gravity = cell.gravity

            val paddingEx = cell.paddingEx
            // Each side set to -1 keeps its current padding; for example PaddingEx(top = 8)
            // changes only the top, to 8 pixels.
            if (paddingEx != null) {
                textView.setPadding(
                    if (paddingEx.start == -1) textView.paddingStart else paddingEx.start,
                    if (paddingEx.top == -1) textView.paddingTop else paddingEx.top,
                    if (paddingEx.end == -1) textView.paddingEnd else paddingEx.end,
                    if (paddingEx.bottom == -1) textView.paddingBottom else paddingEx.bottom)
            }

        }
    }


    /**
     * 添加变量view到FooterLayout
     * @param view
     */
    fun addView2FooterLayout(view: View) {
        // Does nothing before createCellView; added views stack below the text view because the
        // layout is vertical.
        mFooterLayout?.apply {
            addView(view)

        }
    }


    fun hideFooterContentView() {
        if (mFooterView != null) {
            mFooterView?.visibility = View.GONE
        }
    }

    fun hideFooterContentViewForResult() {
        if (mFooterView != null) {
            // With isAlwaysShowing set, this forces the text visible instead of hiding it.
            mFooterView?.visibility = if (isAlwaysShowing) View.VISIBLE else View.GONE
        }
    }

    /**
     * 默认FooterView是否可见
     *
     * @return boolean
     */
    val isFooterContentShowing: Boolean
        get() = isAlwaysShowing || mFooterView?.visibility == View.VISIBLE


    fun setBackground(background: Int) {
        mFooterLayout?.setBackgroundColor(background)
    }

    fun showFooterContentView() {
        if (mFooterView != null) {
            mFooterView?.visibility = View.VISIBLE
        }
    }

    /**
     * Null until getCellView or createCellView has run.
     */
    val footerLayout: LinearLayout?
        get() = mFooterLayout

    /**
     * 默认是底部显示内容View的TextView
     *
     * @return
     */
    val footerContentView: TextView?
        get() = mFooterView

}
