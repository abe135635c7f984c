/*
 * Builds each row of an order list shown inside a stock view and wires that order's actions.
 * getRowView inflates a row and fills it with the buy/sell badge, status, name, code, market mark,
 * prices and quantities. addMenu then places a hidden action strip into row3Layout. Tapping the
 * row opens or closes that strip, and opening it closes the strips of sibling rows through
 * hideOtherMoreLayout. The strip's buttons either call the inherited viewModel (activate, or
 * withdraw after a confirmation dialog) or open WebActivity with URLs from getWithdrawUrl and
 * getDetailUrl.
 */
package com.dz.app.main.market.fragment.page

import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dz.app.R
import com.dz.app.entity.TradeEntrustItem
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.dialog.CommonDialog
import com.dz.common.appendParams
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

class TradeEntrustInStockFragment :
    TradeEntrustHistoryInStockFragment<TradeEntrustItem>() {
    override fun getTitles(): Array<String> = UIUtils.getStringArray(context.resources, R.array.trade_entrust_titles)
    override fun getRowView(parentView: ViewGroup, data: TradeEntrustItem, position: Int): View? {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.fragment_trade_entrust_in_stock, parentView, false)
        val holder = SimpleHolder(view)
        // Any bs value other than exactly "B", including an empty or lowercase one, is shown as a
        // sell with the down color.
        val bsStringId = if (data.bs == "B") R.string.buy else R.string.sell
        val bsColor = UIUtils.getColorByAttr(
            context,
            if (data.bs == "B") R.attr.trade_summary_item_buy else R.attr.down_color
        )
        // An empty mark string hides the market badge at the visibility step below, though its
        // text and color are still set.
        val exchangeStr: String =
            Stocks.getMarkString(data.smallMarket)
        val exchangeColor: Int =
            Stocks.getMarkColorBy(context, exchangeStr)
        holder.bsStateView.setText(UIUtils.getString(context, bsStringId))
        holder.bsStateView.setCardBackgroundColor(bsColor)
        holder.orderMarkView.text = data.statusDescription
        holder.titleView.text = data.stockName
        holder.codeView.text = data.stockCode
        holder.stockMarkView.visibility = if (TextUtils.isEmpty(exchangeStr)) View.GONE else View.VISIBLE
        holder.stockMarkView.setText(exchangeStr)
        holder.stockMarkView.setCardBackgroundColor(exchangeColor)
        val orderPrice =
            QuoteUtils.getPrice(data.orderPrice, dec)
        val averagePrice =
            QuoteUtils.getPrice(data.averagePrice, dec)
        // Two lines in one cell: order price above average price, both formatted with the
        // inherited dec decimal count.
        holder.col3View.text = "$orderPrice\r\n$averagePrice"
        // Ordered quantity above filled quantity, for example "500" above "200".
        holder.col4View.text = "${data.qty}\r\n${data.filledQty}"
        holder.col5View.text = data.orderTime
        holder.col6View.text = data.orderNo
        // The row view's own isSelected flag records whether its strip is open, so the first tap
        // opens it and the second closes it.
        holder.itemView.setOnClickListener { v ->
            if (v.isSelected) {
                holder.row3Layout.visibility = View.GONE
                v.isSelected = false
            } else {
                holder.row3Layout.visibility = View.VISIBLE
                v.isSelected = true
                // 将其它的已打开的关闭
                hideOtherMoreLayout(parentView, holder.row3Layout)
            }
        }
        // Every newly built row starts with its strip collapsed, which matches the unselected
        // state the click listener expects.
        addMenu(holder, data)
        return view
    }

    private fun addMenu(
        holder: SimpleHolder,
        data: TradeEntrustItem
    ) {
        holder.row3Layout.visibility = View.GONE
        val moreView = LayoutInflater.from(context)
            .inflate(R.layout.item_entrust_more, holder.row3Layout, false)
        // The minimum width covers five standard columns plus one narrow column; for example, 100
        // px columns and a 60 px narrow column give 560 px.
        val totalColumnsWidth =
            UIUtils.getDimen(
                context,
                R.dimen.trade_list_item_width_in_stock
            ) * 5 + UIUtils.getDimen(
                context,
                R.dimen.trade_list_item_s_width_in_stock
            )
        // The menu is laid out at the full screen width, while the minimum width set below only
        // sets a floor for the container.
        holder.row3Layout.addView(
            moreView, ViewGroup.LayoutParams(
                context.resources.displayMetrics.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        holder.row3Layout.minimumHeight = UIUtils.getDimen(
            context,
            R.dimen.trade_list_item_more_height_in_stock
        ).toInt()
        holder.row3Layout.minimumWidth = totalColumnsWidth.toInt()
        // The lookups are nullable, so if the layout lacks a button, that button's visibility and
        // listener are simply skipped.
        val validView: View? = moreView.findViewById(R.id.trade_entrust_valid_id)
        val modifyView: View? = moreView.findViewById(R.id.trade_entrust_modify_id)
        val cancelView: View? = moreView.findViewById(R.id.trade_entrust_cancel_id)
        val detailView: View? = moreView.findViewById(R.id.trade_entrust_detail_id)
        // Activate shows only when isActive is exactly "0", and modify and cancel both need
        // isCancel to be exactly "1". The detail button keeps whatever visibility the layout gives
        // it.
        validView?.visibility = if (data.isActive == "0") View.VISIBLE else View.GONE
        modifyView?.visibility = if (data.isCancel == "1") View.VISIBLE else View.GONE
        cancelView?.visibility = if (data.isCancel == "1") View.VISIBLE else View.GONE
        // Sends a one-element array that holds only this order's number.
        validView?.setOnClickListener { viewModel.queryEntrustActive(arrayOf(data.orderNo)) }
        modifyView?.setOnClickListener { WebActivity.startActivity(context, getWithdrawUrl(data)) }
        cancelView?.setOnClickListener { showWithdrawDialog(data) }
        detailView?.setOnClickListener { WebActivity.startActivity(context, getDetailUrl(data)) }
    }

    /**
     * Checks only the direct children of parentView and hides each trade_row3_more_id view that is
     * not the strip being opened. It does not change the isSelected flags of those other rows.
     */
    private fun hideOtherMoreLayout(parentView: ViewGroup, thisMoreLayout: View) {
        parentView.let { vg ->
            for (p in 0 until vg.childCount) {
                val itemView = vg.getChildAt(p)
                itemView.findViewById<View>(R.id.trade_row3_more_id)?.let { mV ->
                    if (mV != thisMoreLayout) {
                        mV.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * The fragment's content layout is passed only for layout params, with attachToRoot false. If
     * the fragment has no view, the parent is null.
     */
    private fun showWithdrawDialog(data: TradeEntrustItem) {
        val dialogView = LayoutInflater.from(context).inflate(
            R.layout.dialog_withdraw_content,
            view?.findViewById<LinearLayout>(R.id.trade_summary_content_layout_id),
            false
        )
        val stockNameView: TextView = dialogView.findViewById(R.id.withdraw_stock_name_id)
        val stockCodeView: TextView = dialogView.findViewById(R.id.withdraw_stock_code_id)
        val priceView: TextView = dialogView.findViewById(R.id.withdraw_entrust_price_id)
        val numView: TextView = dialogView.findViewById(R.id.withdraw_entrust_num_id)
        stockNameView.text = data.stockName
        stockCodeView.text = data.stockCode
        priceView.text = QuoteUtils.getPrice(data.orderPrice, dec)
        // Shows the unfilled remainder; for example, qty 500 and filledQty 200 display 300.
        numView.text = "${(data.qty - data.filledQty)}"
        val builder: CommonDialog.Builder = CommonDialog.Builder(context)
            .setTitle(R.string.stock_detail_trade_more_withdraw_confirm)
            .setCommonView(dialogView)
            .setButtonType(1)
            .setButtonLayoutDrawableRes(-1, R.drawable.bg_shape_trade_withdraw_dialog_confirm)
            .setConfirmButtonColor(-1)
            .setCancelButtonEnable(true).setListener { dialog: DialogInterface, which: Int ->
                dialog.cancel()
                // A withdraw is requested only for the positive button. Any other button just
                // closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    withdraw(data)
                }
                dialog.cancel()
            }
        builder.show()
    }

    private fun withdraw(data: TradeEntrustItem) {
        viewModel.entrustWithdraw(data)
    }

    /**
     * Builds the H5 trade page address with the order's market, code, order number and active=1.
     * appendParams is applied to the base URL that getUrlBy returns.
     */
    private fun getWithdrawUrl(data: TradeEntrustItem): String {
        var params =
            "market=${data.tradeMarket}&marketCode=${data.smallMarket}&code=${data.stockCode}&orderNo=${data.orderNo}&active=1"
        val url = GlobalConfig.h5Object.getUrlBy("/trade.html#/trade/trade")
        params = url.appendParams(params)
        return params
    }

    /**
     * Same pattern for the order detail page, keyed by order number and trade market.
     */
    private fun getDetailUrl(data: TradeEntrustItem): String {
        var params =
            "orderNo=${data.orderNo}&tradeMarket=${data.tradeMarket}"
        val url = GlobalConfig.h5Object.getUrlBy("/trade.html#/trade/history-detail/entrust")
        params = url.appendParams(params)
        return params
    }
}
