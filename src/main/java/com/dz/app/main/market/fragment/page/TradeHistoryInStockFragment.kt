/*
 * Renders each row of a deal-history list using the same row layout as the order list, and sends a
 * tap to a web detail page. In this version the buy/sell badge is hidden and the deal time takes
 * the status slot. Column 5 shows a colored buy/sell label above the turnover. Column 6 and the
 * action strip stay hidden, so rows here have no expandable menu.
 */
package com.dz.app.main.market.fragment.page

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dz.app.R
import com.dz.app.entity.TradeDealHistoryItem
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.GlobalConfig
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * 历史成交
 */
class TradeHistoryInStockFragment :
    TradeEntrustHistoryInStockFragment<TradeDealHistoryItem>() {
    override fun getTitles(): Array<String> = UIUtils.getStringArray(context.resources, R.array.trade_history_titles)

    override fun getRowView(parentView: ViewGroup, data: TradeDealHistoryItem, position: Int): View? {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.fragment_trade_entrust_in_stock, parentView, false)
        val holder = SimpleHolder(view)
        val bsStringId = if (data.bs == "B") R.string.buy else R.string.sell
        val bsColor = UIUtils.getColorByAttr(
            context,
            if (data.bs == "B") R.attr.trade_summary_item_buy else R.attr.down_color
        )
        // Every space becomes a line break, so a date-time value with one space is shown as date
        // above time.
        val dealTime =
            data.dealTime.replace(" ", "\r\n", true)
        val exchangeStr: String =
            Stocks.getMarkString(data.smallMarket)
        val exchangeColor: Int =
            Stocks.getMarkColorBy(context, exchangeStr)
        holder.bsStateView.visibility = View.GONE
        holder.orderMarkView.text = dealTime
        holder.titleView.text = data.stockName
        holder.codeView.text = data.stockCode
        holder.stockMarkView.visibility = if (TextUtils.isEmpty(exchangeStr)) View.GONE else View.VISIBLE
        holder.stockMarkView.setText(exchangeStr)
        holder.stockMarkView.setCardBackgroundColor(exchangeColor)

        holder.col3View.text= QuoteUtils.getPrice(data.price, dec)
        holder.col4View.text = "${data.qty}"
        // The buy/sell label is wrapped in an HTML font tag colored with bsColor. Turnover is
        // price times qty at two decimals; for example, 12.5 × 300 shows 3750.00.
        holder.col5View.text = UIUtils.fromHtml(
            "<font color='${UIUtils.toStringColor(
                bsColor
            )}'>${UIUtils.getString(context, bsStringId)}</font>\r\n" + QuoteUtils.getPrice(
                data.price * data.qty,
                2
            )
        )
        holder.col6View.visibility = View.GONE
        holder.row3Layout.visibility = View.GONE

        // The whole row opens the detail page; no other tap handling is set.
        holder.itemView.setOnClickListener {  WebActivity.startActivity(context, getDetailUrl(data))}
        return view
    }

    /**
     * The query is joined with a literal "?" after the base path, which contains a "#", so the
     * parameters end up after the "#" part of the address.
     */
    private fun getDetailUrl(data: TradeDealHistoryItem): String {
        val url = GlobalConfig.h5Object.getUrlBy("/trade.html#/trade/history-detail/agree")
        return "$url?orderNo=${data.orderNo}&tradeMarket=${data.tradeMarket}"
    }
}
