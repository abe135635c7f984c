/*
 * Shows the "more" list for a ranking or watchlist, with its behaviour chosen by the Field passed
 * in the arguments bundle. readBundle stores that Field and its sort settings, and initLayout
 * creates the presenter that request uses. For type 1 and the default types, request asks the
 * presenter to query a block or market with the server-side sort. For type 5, request pages
 * through the Field's own id list and fetches those symbols; the results are sorted locally in
 * onUpdateDataList before the base class shows them.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.entity.Field
import com.dz.app.main.market.presenter.IndexStocksPresenter
import com.dz.app.main.market.util.Stocks
import com.dz.common.Constant
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.list.nq.DataCell
import com.velvono.quote.list.nq.ViewCell
import com.velvono.util.UIUtils
import java.util.ArrayList
import java.util.Collections

/**
 * 24小时涨幅榜(更多)/昨日涨幅榜/自选股列表/涨停/跌停
 *
 * @see [IndexModuleStockQuoteFragment]
 * @see [NewETFStockQuoteFragment]
 *
 * @see [RanKingFragment]必须使用[ViewQuotationStockQuoteFragment]类的子类，而不能直接使用基类[NewStockQuoteFragment]
 */
class NewMoreRankingStockQuoteFragment : ViewQuotationStockQuoteFragment() {

    /**
     * Created in initLayout, so any request made before then is ignored through the safe calls.
     */
    private var mPresenter: IndexStocksPresenter? = null

    override fun getFrom(): String = "more ranking"
    override fun getTitleStringArrayId(): Int {
        return R.array.ranking_titles
    }


    override fun initLayout(view: View?) {
        super.initLayout(view)
        mPresenter = IndexStocksPresenter(this)
    }

    //自选列表按当前排序方式在本地排序
    override fun onUpdateDataList(list: List<ViewQuotation>, code: Int, msg: String?) {
        // Only type 5 results are sorted here, in place, with mSortType and mDesc from the bundle;
        // all other types are passed on in the order received.
        mField?.let {
            if (it.type == 5) {
                Collections.sort<ViewQuotation>(list, Constant.SymbolComparator(mSortType, mDesc))
            }
        }
        super.onUpdateDataList(list, code, msg)
    }

    /**
     * 读取上一页面传递参数
     */
    private var mField: Field? = null
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A missing bundle or missing "object" entry falls back to Field(0, 0), so mField is
        // non-null after this, and type 0 takes the default branch in request.
        val field = bundle?.getParcelable<Field?>("object") ?: Field(0, 0)
        mField = field
        mSortType = field.sortType
        // Defaults to 0 when the Field has no direction.
        mDesc = mField?.desc ?: 0
    }

    override fun request(begin: Int, count: Int) {
        mField?.let {
            // The first marketIds entry picks the market or block; an empty or null list gives
            // SimpleStock(-1, ""), and no request is made unless its marketId differs from -1.
            val stock = if ((it.marketIds?.isNotEmpty() == true)) it.marketIds!![0] else SimpleStock(-1, "")
            when (it.type) {
                1 -> {//24小时涨幅榜(更多)
                    // A positive blockId turns the request into a block query, and the block's
                    // hashCode is appended to the tag so each block gets its own key.
                    if (stock.blockId > 0) {//板块
                        val block = SimpleStock(stock.blockId, 3)
                        mPresenter?.requestIndexStocksListFromQuotation(block, "index_stock_more_" + block.hashCode(), begin, count, Stocks.getSortFieldBySortType(mSortType), mDesc)
                    } else if (stock.marketId != -1) {
                        mPresenter?.requestIndexStocksListFromIndexService(stock, "index_stock_more", Stocks.getSortFieldBySortType(mSortType), begin, count, mDesc)
                    }
                }

                // Here marketIds holds the whole list and is paged locally: ids begin until begin
                // + realCount are sliced and sent as one symbol request. When the page would run
                // past the end of a non-empty list, realCount is cut to the stocks already held
                // minus begin.
                5 -> {//自选涨幅榜(更多)
                    try {
                        val marketIds = it.marketIds
                        val listNum = if (marketIds == null) 0 else marketIds.size
                        var realCount = count
                        if (begin + count > listNum && listNum != 0) {
                            realCount = (mStocks!!.size - begin)
                        }
                        // A null list or out-of-range bounds throws here, and that is handled by
                        // the catch below.
                        val subList = mField!!.marketIds!!.subList(begin, begin + realCount)
                        val list = ArrayList( subList )
                        // An empty slice means the end of the list is reached, so loading stops
                        // and the "no more" message is shown instead of a request.
                        if (list.isNotEmpty()) {
                            mPresenter?.requestSymbolListBy(list)
                        } else {
                            val msgNoMore = UIUtils.getString(context, R.string.loading_no_more)
                            setGettingMore(false)
                            finishLoadingMore()
                            handleMoreEmptyList(msgNoMore, false)
                        }
                    } catch (e: Exception) {
                        setGettingMore(false)
                        finishLoadingMore()
                    }
                }

                else -> {//24小时跌幅榜/涨停榜/跌停榜(更多)
                    if (stock.marketId != -1) {
                        mPresenter?.requestIndexStocksListFromIndexService(stock, "index_stock_more", Stocks.getSortFieldBySortType(mSortType), begin, count, mDesc)
                    }
                }
            }
        }
    }

    override fun handleConvertQuoteCell(cell: ViewCell?, data: ViewQuotation, position: Int, title: String?,
                                        targetDataCell: DataCell, sortType: Int) {
        // A dec of 0 is replaced with the market's default before the base class formats the cell,
        // so small prices keep their decimals.
        if (data.dec == 0) {
            //特殊处理小数字不显示的问题
            data.dec = Stocks.getDecByMarket(data.marketId)
        }
        super.handleConvertQuoteCell(cell, data, position, title, targetDataCell, sortType)
    }

}
