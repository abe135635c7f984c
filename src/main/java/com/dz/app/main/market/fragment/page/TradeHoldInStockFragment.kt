/*
 * Shows current holdings in a split quote table. The left adapter draws each holding's name, code
 * and market badge. The right adapter maps column indexes 0 to 5 to formatted holding figures and
 * chooses colors from theme attributes. The quote-push, request, presenter and click hooks are all
 * empty, and createPushStockList returns an empty list. So this table subscribes to no live
 * quotes, and its rows come only from data handed to the base class.
 */
package com.dz.app.main.market.fragment.page

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import com.dz.app.R
import com.dz.app.entity.TradeHoldItem
import com.dz.app.main.market.fragment.AbsListStockQuoteFragment
import com.dz.app.main.market.util.Stocks
import com.dz.app.widget.quote.AbsSimpleLeftAdapter
import com.dz.common.BUtils
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.list.AbsNewSimpleRightAdapter
import com.velvono.quote.list.LeftAdapter
import com.velvono.quote.list.QuoteRowTableView
import com.velvono.quote.list.RightAdapter
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

class TradeHoldInStockFragment : AbsListStockQuoteFragment<TradeHoldItem>() {
    /**
     * Turns off sorting on the first title column.
     */
    override fun needFirstTitleSort(): Boolean {
        return false
    }

    override fun getRootLayoutColor(): Int {
        return UIUtils.getColorByAttr(context, R.attr.trade_summary_item_bg)
    }

    override fun getTitleColor(): Int {
        return UIUtils.getColorByAttr(context, R.attr.trade_summary_item_title)
    }

    override fun getTitleDivideColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getTitleLayoutColor(): Int {
        return UIUtils.getColorByAttr(context, R.attr.trade_summary_item_title_bg)
    }

    override fun getDefaultItemColor(): Int {
        return UIUtils.getColorByAttr(context, R.attr.trade_summary_item_value)
    }

    override fun updatePushList(list: List<ViewQuotation>?) {}

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

    override fun request(begin: Int, count: Int) {}

    override fun setPresenter() {}

    /**
     * Returns a new empty list each time, so no stocks are sent for push updates.
     */
    override fun createPushStockList(list: List<TradeHoldItem>?): List<ViewSimpleStock> {
        return ArrayList()
    }

    override fun createLeftAdapter(): LeftAdapter<TradeHoldItem> {
        return object : AbsSimpleLeftAdapter<TradeHoldItem>(context, this) {
            override fun handleConvertItemView(
                leftHold: LeftAdapter.LeftViewHold,
                cell: TradeHoldItem
            ): Boolean {
                // The left cell is given a market derived from bigMarket rather than the item's
                // smallMarket field. It also passes 15f and 0 to the helper unchanged.
                val smallMarket = Stocks.getMarkByBigMarket(cell.bigMarket)
                helper.handleItemView(
                    leftHold.itemView, cell.stockName, cell.stockCode, smallMarket, 15f, 0
                )
                return true
            }
        }
    }

    override fun createRightAdapter(): RightAdapter<TradeHoldItem> {
        return object : AbsNewSimpleRightAdapter<TradeHoldItem>(context, this) {
            override fun getData(
                t: TradeHoldItem,
                colPosition: Int
            ): QuoteRowTableView.ColCell {
                // Every column starts with the title color. Only columns 3 and 4 replace it with a
                // color based on the sign of the value.
                val cell = QuoteRowTableView.ColCell()
                cell.color = UIUtils.getColorByAttr(
                    this@TradeHoldInStockFragment.context,
                    R.attr.trade_summary_item_title
                )
                when (colPosition) {
                    0 -> {
                        // Current quantity above the quantity available to trade.
                        cell.data = "${t.currentQty}\r\n${t.enableQty}"
                    }
                    1 -> {
                        // The decimal count depends on the market, so last price and cost price
                        // share the same precision.
                        val price = Stocks.getDecByMarket(t.smallMarket)
                        val cPrice = QuoteUtils.getPrice(t.lastPrice, price)
                        val costPrice = QuoteUtils.getPrice(t.costPrice, price)
                        cell.data = "$cPrice\r\n$costPrice"
                    }
                    2 -> {
                        // Market value is always shown with two decimals, whatever the market.
                        cell.data = QuoteUtils.getPrice(t.marketValue, 2)
                    }
                    3 -> {
                        val totalFp = QuoteUtils.getPrice(t.totalPL, 2)
                        // Total P/L is formatted to two decimals, while totalPLPercent is shown
                        // exactly as stored.
                        cell.data = "$totalFp\r\n${t.totalPLPercent}"
                        // A positive P/L passes 1.0 and anything else passes -1.0, so a P/L of
                        // exactly 0 is colored the same as a loss.
                        cell.color = BUtils.getColor(
                            this@TradeHoldInStockFragment.context,
                            if (t.totalPL > 0) 1.0 else -1.0,
                            R.attr.trade_summary_item_title
                        )
                    }
                    4 -> {
                        // Floating P/L uses the same two-decimal format and the same sign rule,
                        // where zero counts as negative.
                        cell.data = QuoteUtils.getPrice(t.floatingPL, 2)
                        cell.color = BUtils.getColor(
                            this@TradeHoldInStockFragment.context,
                            if (t.floatingPL > 0) 1.0 else -1.0,
                            R.attr.trade_summary_item_title
                        )
                    }
                    5 -> {
                        // The hold ratio is shown through plain toString, with no rounding or
                        // percent sign added.
                        cell.data = t.holdRatio.toString()
                    }
                    else -> {
                        // Any column index past 5 shows an empty cell.
                        cell.data = ""
                    }
                }
                return cell
            }
        }
    }

    /**
     * The header labels come from this array and are read against the column indexes handled in
     * getData.
     */
    override fun getTitleStringArrayId() = R.array.trade_hold_titles
}
