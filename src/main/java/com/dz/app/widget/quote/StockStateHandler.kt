/*
 * Shows a state icon to the right of a quote row's title when the symbol flag marks the stock as
 * delisted or expired, and positions it by left margin. Each public entry point hides the icon
 * container for flags that don't qualify; otherwise it passes measured widths into
 * handleStockState along with a list-specific lambda that returns the container's start margin.
 * When title plus icon would overflow the row, the lambda also gives the title an end margin equal
 * to the icon width so the two don't overlap. The two quote-list variants defer this work with
 * post so the row's measured width can be read.
 */
package com.dz.app.widget.quote

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dz.app.R
import com.velvono.quote.Fields
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

class StockStateHandler {

    /**
     * Delisted is checked before expired, so a flag matching both gets the delisting icon; a flag
     * that passes checkSymbolFlag but matches neither returns null, which clears the image.
     */
    private fun getDrawableBySymFlag(c: Context, symFlag: Int): Drawable? {
        if (checkSymbolFlag(symFlag)) {
            if (Fields.HELPER.isStockDelisted(symFlag)) {
                return UIUtils.getDrawableByAttr(c, R.attr.stock_state_delisting)
            } else if (Fields.HELPER.isStockExpired(symFlag)) {
                return UIUtils.getDrawableByAttr(c, R.attr.stock_state_expire)
            }
        }
        return null
    }


    /**
     * Shared core: measures the title text's full width with its paint, ignoring any ellipsizing,
     * fixes icon width at 38dp and the gap at 5dp, and hands these to calculate, whose result
     * becomes the container's left margin.
     */
    private fun handleStockState(
        width: Int,
        // 当前布局真正的padding，而非root.setPaddingRelative设置进去的
        rootPadding: Int,
        titlePaddingLeftOffset: Int,
        titleView: TextView,
        stockStateLayout: View,
        stockStateIv: ImageView,
        symFlag: Int,
        // titleWith, title.paddingLeft, stockStateWidth, stockStateMarginStart
        calculate: (Int, Int, Int, Int) -> Int
    ) {
        if (!checkSymbolFlag(symFlag)) {
            stockStateLayout.visibility = View.GONE
            return
        }
        stockStateLayout.visibility = View.VISIBLE
        val titleWidth = titleView.paint.measureText(titleView.text.toString()).toInt()
        val titlePaddingLeft = titleView.paddingLeft
        // 标题右侧状态图片的宽度
        val stockStateWidth = UIUtils.dp2px(titleView.context, 38f)
        // 标题右侧状态图片距离titleView的left
        val stockStateMarginStart = UIUtils.dp2px(titleView.context, 5f)
        LogUtils.DEBUG.d(
            "报价表",
            "width=${width}, titlePaddingLeft=$titlePaddingLeft, ivPaddingLeft=$stockStateMarginStart, titleWidth=$titleWidth, ivWidth=$stockStateWidth, rootPadding=$rootPadding, offset=$titlePaddingLeftOffset"
        )
        setStockStateMarginStart(
            stockStateLayout,
            calculate(titleWidth, titlePaddingLeft, stockStateWidth, stockStateMarginStart)
        )
        // The drawable is resolved from theme attributes through the title's context, so it
        // follows the current theme.
        stockStateIv.setImageDrawable(getDrawableBySymFlag(titleView.context, symFlag))
    }

    /**
     * Takes effect only when the view's params are ConstraintLayout.LayoutParams, otherwise
     * nothing happens; reassigning layoutParams is what requests a new layout with the changed
     * margin.
     */
    fun setStockStateMarginEnd(stockStateIv: View, marginEnd: Int) {
        (stockStateIv.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            rightMargin = marginEnd
            stockStateIv.layoutParams = this
        }
    }

    private fun setStockStateMarginStart(stockStateIv: View, marginStart: Int) {
        (stockStateIv.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            leftMargin = marginStart
            stockStateIv.layoutParams = this
        }
    }

    /**
     * Overflow is tested by comparing the title's end (rootPadding + title + gap) with the icon's
     * leftmost slot. Example at density 1, width 240, rootPadding 16: titleWidth 200 gives 221 >
     * 202, so the title gets a 38 end margin and the icon margin is 240-38-16-5+4 = 185;
     * titleWidth 100 gives 105.
     */
    fun handleStockStateByNewQuoteList(
        itemView: View,
        titleView: TextView,
        rootPadding: Int,
        offsetPadding: Int = 0,
        symFlag: Int
    ) {
        // Returns before any layout work, hiding the container only if the row has one.
        if (!checkSymbolFlag(symFlag)) {
            itemView.findViewById<View>(R.id.stock_state_layout_id)?.apply { visibility = View.GONE }
            return
        }
        val stockStateLayout = itemView.findViewById<View>(R.id.stock_state_layout_id)
        val stockStateIv = itemView.findViewById<ImageView>(R.id.stock_state_id)
        // Deferred so measuredWidth is read after the pending layout pass instead of 0 for a
        // freshly bound row.
        itemView.post {
            val width = itemView.measuredWidth
            handleStockState(
                width,
                rootPadding,
                offsetPadding,
                titleView,
                stockStateLayout,
                stockStateIv,
                symFlag
            ) { titleWidth, titlePaddingLeft, stockStateIvWidth, stockStateIvMarginStart ->
                if (rootPadding + titleWidth + stockStateIvMarginStart > width - stockStateIvWidth) {
                    setStockStateMarginEnd(titleView, stockStateIvWidth)
                    // 状态图片与titleView右侧顶格
                    width - stockStateIvWidth - rootPadding - stockStateIvMarginStart + UIUtils.dp2px(
                        titleView.context,
                        4f
                    )
                } else {
                    // 状态图片与titleView有间距
                    titleWidth + stockStateIvMarginStart
                }
            }
        }
    }

    /**
     * Same scheme as the new list, but the padding is the row's own paddingLeft read at post time,
     * overflow subtracts 3dp and the normal case adds 1dp. Example at density 1, width 240,
     * paddingLeft 16: titleWidth 200 gives 178; titleWidth 100 gives 106.
     */
    fun handleStockStateByOldQuoteList(
        itemView: View,
        titleView: TextView,
        offsetPadding: Int,
        symFlag: Int
    ) {
        if (!checkSymbolFlag(symFlag)) {
            itemView.findViewById<View>(R.id.stock_state_layout_id)?.apply { visibility = View.GONE }
            return
        }
        val stockStateLayout = itemView.findViewById<View>(R.id.stock_state_layout_id)
        val stockStateIv = itemView.findViewById<ImageView>(R.id.stock_state_id)
        stockStateLayout.visibility = View.VISIBLE
        itemView.post {
            val width = itemView.measuredWidth
            val paddingLeft = itemView.paddingLeft
            handleStockState(
                width,
                paddingLeft,
                offsetPadding,
                titleView,
                stockStateLayout,
                stockStateIv,
                symFlag
            ) { titleWidth, titlePaddingLeft, stockStateIvWidth, stockStateIvMarginStart ->
                if (paddingLeft + titleWidth + stockStateIvMarginStart > width - stockStateIvWidth) {
                    setStockStateMarginEnd(titleView, stockStateIvWidth)
                    // 状态图片与titleView右侧顶格
                    width - stockStateIvWidth - paddingLeft - stockStateIvMarginStart - UIUtils.dp2px(
                        titleView.context,
                        3f
                    )
                } else {
                    // 状态图片与titleView有间距
                    titleWidth + stockStateIvMarginStart + UIUtils.dp2px(itemView.context, 1f)
                }
            }
        }
    }

    /**
     * Runs synchronously with a caller-supplied width and zero row padding, but counts the title's
     * own paddingLeft. Example at density 1, width 240, title paddingLeft 8: titleWidth 200 gives
     * 251 > 240, so margin 202 plus a 38 end margin on the title; titleWidth 150 gives 164.
     */
    fun handleStockStateByOtherList(
        width: Int,
        titleView: TextView,
        stockStateLayout: View,
        stockStateIv: ImageView,
        symFlag: Int
    ) {
        if (!checkSymbolFlag(symFlag)) {
            stockStateLayout.visibility = View.GONE
            return
        }
        stockStateLayout.visibility = View.VISIBLE
        handleStockState(width, 0, 0, titleView, stockStateLayout, stockStateIv, symFlag) { titleWidth, titlePaddingLeft, stockStateIvWidth, stockStateIvMarginStart ->
            if (0 + titleWidth + stockStateIvWidth + titlePaddingLeft + stockStateIvMarginStart > width) {
                setStockStateMarginEnd(titleView, stockStateIvWidth)
                width - stockStateIvWidth - 0
            } else if (titleWidth + titlePaddingLeft + stockStateIvMarginStart + 0 + stockStateIvWidth > width) {
                width - stockStateIvWidth - 0 - stockStateIvMarginStart
            } else {
                titleWidth + titlePaddingLeft + stockStateIvMarginStart + UIUtils.dp2px(
                    titleView.context,
                    1f
                )
            }
        }
    }

    // Only non-negative flags with either state bit pattern set get a state icon
    private fun checkSymbolFlag(symFlag: Int): Boolean =
        symFlag >= 0 && ((symFlag and 0x4000) == 0x4000 || (symFlag and 0x50000) == 0x50000)

}
