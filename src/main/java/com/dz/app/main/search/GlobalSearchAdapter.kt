/*
 * Binds each ViewSymbol row of the search list. It highlights the current query inside the chosen
 * name and the code, shows a market badge when one exists, and switches the add or remove icon by
 * isSelected. Taps on the icon container go to onClickListener, and taps on the row go to
 * onItemClickListener; both get the item and its position. The query text is fetched from
 * onGetValueCallback on every bind, and a stock state decoration is posted after binding.
 */
package com.dz.app.main.search

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dz.app.R
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.widget.quote.StockStateHandler
import com.dz.common.AppUtil
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.common.OnGetValueCallback
import com.velvono.common.OnItemSelectedListener
import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.UIUtils
import com.velvono.widget.ItemCardView
import java.util.ArrayList

class GlobalSearchAdapter(context: Context,
                          onGetValueCallback:OnGetValueCallback<String>? = null,
                          onItemClickListener: OnItemSelectedListener<ViewSymbol>?,
                          onClickListener: OnItemSelectedListener<ViewSymbol>?
) : AbsRecyclerAdapterKt<ViewSymbol>(context,
        R.layout.dz_item_global_search,
        ArrayList(), { itemView, data, position ->

    val itemRightRootLayout = itemView.findViewById<View>(R.id.searchItemRightRootLayoutId)
    val titleView = itemView.findViewById<TextView>(R.id.title_id)
    val codeView = itemView.findViewById<TextView>(R.id.code_id)
    val markerLayout = itemView.findViewById<ItemCardView>(R.id.mark_layout_id)
    val imageView:ImageView = itemView.findViewById(R.id.searchItemRightImageId)
    val imgContainer:FrameLayout = itemView.findViewById(R.id.searchItemRightLayoutId)

    val markString = Stocks.getMarkString(data.marketId)
    /**
     * Sets 12dp on the left and right but keeps the current top and bottom padding; at density 2
     * that gives 24px on each side.
     */
    val padding = UIUtils.dp2px(context, 12f)
    itemRightRootLayout.setPadding(padding, itemRightRootLayout.paddingTop, padding,
            itemRightRootLayout.paddingBottom)
    /**
     * If the callback or its value is null, an empty query is used. TransferUtils picks among the
     * plain, traditional and English names, and SearchSpan hands the styled name and code back
     * through the lambda.
     */
    SearchSpan.span(context,
            onGetValueCallback?.getValue()?:"",
            TransferUtils.transferName(data.name, data?.traditionalName, data?.englishName),
            data.code){name, code ->
        titleView?.text = name
        codeView?.text = code
    }
    /**
     * Both branches set visibility, so the badge state never depends on how this view was left by
     * an earlier bind.
     */
    if (!TextUtils.isEmpty(markString)) {
        markerLayout?.setText(markString)
        markerLayout?.visibility = View.VISIBLE
        markerLayout?.setCardBackgroundColor(Stocks.getMarkColorBy(context, markString))
        AppUtil.setMarkLayoutWidthHeight(context, markerLayout)
    } else {
        markerLayout?.visibility = View.GONE
    }

    /**
     * A selected symbol shows the reduce icon and an unselected one shows the add icon; each bind
     * sets one of the two.
     */
    if(data.isSelected){
        imageView.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.optional_reduce_iv))
    }else{
        imageView.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.optional_add_iv))
    }


    /**
     * The icon area and the rest of the row have separate listeners, and if the matching listener
     * is null the tap does nothing.
     */
    imgContainer.setOnClickListener { view->
        onClickListener?.onItemSelected(view, data, position)
    }

    itemRightRootLayout.setOnClickListener { view->
        onItemClickListener?.onItemSelected(view,data, position)
    }

    /**
     * Runs later from the view's message queue, not during the bind, and uses a 10dp value with
     * the symbol's flag.
     */
    itemRightRootLayout.post {
        StockStateHandler().handleStockStateByOldQuoteList(itemRightRootLayout, titleView,
                UIUtils.dp2px(context, 10f), data.symbolFlag)
    }

})
