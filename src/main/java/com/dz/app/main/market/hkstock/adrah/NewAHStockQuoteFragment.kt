/*
 * Shows a paged list of AH stock pairs and keeps it current from quote pushes. Each row holds a
 * first and a second quotation. request picks a presenter query from mSortType and passes this
 * fragment as the callback. createPushStockList turns loaded rows into push subscriptions, and
 * updatePushList maps incoming quotes by key and copies them into the rows before a posted
 * refresh. handleConvertQuoteCell formats the extra columns by sort type, while the first column
 * always shows the second stock.
 */
package com.dz.app.main.market.hkstock.adrah

import android.os.Bundle
import android.view.Gravity
import com.dz.app.R
import com.dz.app.main.market.fragment.AbsBasicListStockQuoteFragment
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.common.BUtils
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.list.nq.DataCell
import com.velvono.quote.list.nq.PaddingEx
import com.velvono.quote.list.nq.ViewCell
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

class NewAHStockQuoteFragment : AbsBasicListStockQuoteFragment<AHADRStock>() {
    private val mAHPresenter = AHPresenter()

    /**
     * Looks up the row's quotation by its key. When the push map holds a ViewQuotation under that
     * key, it is passed to copyPush on the row's own object, so the adapter keeps its instances.
     * Null stocks, missing keys and values of another type leave the row unchanged.
     */
    private fun copy(stock: ViewQuotation?, map: Map<String, Any?>) {
        stock?.let { s ->
            (map[s.key] as? ViewQuotation)?.let { s.copyPush(it) }
        }
    }

    /**
     * Writes the price and the signed percent as two lines of HTML text, "price<br/>pct". When
     * QuoteUtils says vq.price is illegal, the previous close is shown instead, so the cell still
     * has a price. Both numbers use vq.dec decimals.
     */
    private fun fill(vq: ViewQuotation, color: Int, targetDataCell: DataCell) {
        val price = QuoteUtils.getPrice(
            if (QuoteUtils.illegal(vq.price)) vq.prevClose else vq.price,
            vq.dec
        )
        val pct = QuoteUtils.getPercentWithSign(vq.changePct, vq.dec)
        val text = "$price<br/>$pct"
        targetDataCell.text = text
        targetDataCell.textColor = color
        targetDataCell.isHtmlText = true
    }

    /**
     * Updates both quotations of every loaded row from one push batch. It then posts a single
     * notifyDataSetChanged, so the list redraws once after all copies are done.
     */
    private fun handlerAHStockPushing(map: Map<String, Any?>) {
        val list = this.mAdapter.list
        for (stock in list) {
            copy(stock.mFirstStock, map)
            copy(stock.mSecondStock, map)
        }

        this.post { this.mAdapter.notifyDataSetChanged() }
    }

    public override fun createPushStockList(list: List<AHADRStock>?): List<ViewSimpleStock> {
        // Each row adds at most two subscriptions, so the capacity is twice the row count. A null
        // list throws through !!.
        val list2 = ArrayList<ViewSimpleStock>(list!!.size * 2)
        list.forEach {
            val firstStock = it.mFirstStock
            if (firstStock != null) list2.add(ViewSimpleStock.create(firstStock.marketId, firstStock.code))
            val secondStock = it.mSecondStock
            if (secondStock != null) list2.add(ViewSimpleStock.create(secondStock.marketId, secondStock.code))
        }
        return list2
    }

    override fun initChildData() {
        super.initChildData()
        setTitleCellBySortType(mSortType, mDesc)
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // Set after super.readBundle, so these values override anything the base class read. Sort
        // type 33 selects the premium column and the default request branch.
        mSortType = 33
        mDesc = 1
    }

    override fun request(begin: Int, count: Int) {
        // Sort types 0, 34 and 35 each have their own presenter query. Every other value,
        // including the default 33, uses requestAHSymbolList.
        when (this.mSortType) {
            0 -> {
                this.mAHPresenter.requestAHSymbolListByHKCodeSort(
                    begin,
                    count,
                    this.mDesc,
                    this
                )
            }

            34 -> {
                this.mAHPresenter.requestAHSymbolListByHKStockSort(
                    begin,
                    count,
                    this.mDesc,
                    this
                )
            }

            35 -> {
                this.mAHPresenter.requestAHSymbolListByAStockSort(
                    begin,
                    count,
                    this.mDesc,
                    this
                )
            }

            else -> {
                this.mAHPresenter.requestAHSymbolList(begin, count, this.mDesc, this)
            }
        }
    }

    override fun updatePushList(list: List<ViewQuotation>?) {
        val map = TransferUtils.transferListToMap(list)
        handlerAHStockPushing(map)
    }

    override fun handleConvertQuoteCell(
        cell: ViewCell?,
        data: AHADRStock,
        position: Int,
        title: String?,
        targetDataCell: DataCell,
        sortType: Int
    ) {
        val firstStock = data.mFirstStock
        val secondStock = data.mSecondStock
        targetDataCell.textSize = this.itemTextSizeSp
        targetDataCell.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        targetDataCell.paddingEx = PaddingEx(0, 0, UIUtils.dp2px(this.context, 12.0f), 0)
        // Sort type 33 shows the premium, with decimals taken from the second stock's market. Type
        // 34 shows the second stock colored by its change, and type 35 shows the first stock in a
        // fixed color. Other sort types set only size, gravity and padding, and leave the text as
        // it was.
        when (sortType) {
            33 -> {
                secondStock?.let {
                    val dec = Stocks.getDecByMarket(it.marketId)
                    val pct = QuoteUtils.getPercentWithSign(data.premium, dec)
                    val color =
                        UIUtils.getColorByAttr(this.context, R.attr.market_hk_ah_list_item_title)
                    targetDataCell.text = pct
                    targetDataCell.textColor = color
                }
            }

            34 -> {
                secondStock?.let {
                    val color = BUtils.getColor(
                        this.context,
                        it.change,
                        R.attr.market_hk_ah_list_item_title
                    )
                    fill(it, color, targetDataCell)
                }
            }

            35 -> {
                firstStock?.let {
                    val color =
                        UIUtils.getColorByAttr(this.context, R.attr.market_hk_ah_list_item_title_a)
                    fill(it, color, targetDataCell)
                }
            }
            else -> {
            }
        }
    }

    override fun handleFirstConvertQuoteCell(
        cell: ViewCell?,
        data: AHADRStock,
        title: String?,
        targetDataCell: DataCell,
        sortType: Int
    ) {
        handleDefaultFirstConvertQuoteCell(
            cell,
            data.mSecondStock,
            targetDataCell
        )
        targetDataCell.textColor =
            UIUtils.getColorByAttr(this.context, R.attr.market_hk_ah_list_item_title)
    }

    /**
     * A quarter of the screen width in pixels, e.g. 1080 px gives 270.
     */
    override fun getFirstTitleWidth(): Int {
        return this.context.resources.displayMetrics.widthPixels / 4
    }

    override fun getFrom(): String {
        return "AH"
    }

    override fun getOtherColumns(): Int {
        return 3
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.ahstock_titles
    }
}
