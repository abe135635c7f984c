/*
 * Binds search-result rows, highlighting the current keyword in each symbol's name and code, and
 * shows a market mark when one exists. The keyword is read from onGetValueCallback on every bind,
 * so rows that are bound again after the keyword changes pick up the new highlight.
 */
package com.dz.app.main.search

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.common.AppUtil
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.common.OnGetValueCallback
import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.UIUtils

class WarrantSearchAdapter(context: android.content.Context, private val onGetValueCallback: OnGetValueCallback<String>?) : AbsRecyclerAdapterKt<ViewSymbol>(context, R.layout.item_stock_quote_left_content, ArrayList(), { view, data, position ->
    val leftRootLayout = view.findViewById<View>(R.id.left_root_layout_id)
    val titleView = view.findViewById<TextView>(R.id.title_id)
    val codeView = view.findViewById<TextView>(R.id.code_id)
    val markView = view.findViewById<TextView>(R.id.mark_id)
    val markLayout = view.findViewById<View>(R.id.mark_layout_id)
    /**
     * Horizontal padding is forced to 12dp while the layout's own top and bottom padding are kept.
     */
    val padding = UIUtils.dp2px(context, 12f)
    leftRootLayout.setPadding(padding, leftRootLayout.paddingTop, padding, leftRootLayout.paddingBottom)
    val name = TransferUtils.transferName(data.name, data.traditionalName, data.englishName)
    val code = data.code
    /**
     * Falls back to an empty keyword when there is no callback or when it returns null.
     */
    val keyWord = onGetValueCallback?.getValue()?:""
    val mark = Stocks.getMarkString(data.marketId)
    SearchSpan.span(context, keyWord , name, code) { newName, newCode ->
        titleView?.text = newName
        codeView?.text = newCode
    }
    /**
     * A row whose market yields no mark string hides the whole mark layout, so a recycled row
     * doesn't keep a stale mark.
     */
    if (!TextUtils.isEmpty(mark)) {
        markView?.text = mark
        markLayout?.visibility = View.VISIBLE
        AppUtil.setMarkLayoutWidthHeight(context, markLayout)
    } else markLayout?.visibility = View.GONE
})
