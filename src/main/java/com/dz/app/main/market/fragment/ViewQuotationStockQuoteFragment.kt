/*
 * Base for quote lists whose rows are ViewQuotation items. It turns rows into push-subscription
 * keys by market and code, hands cell conversion to the default handlers, and sorts both newly
 * loaded and pushed lists using the current sort type and direction.
 */
package com.dz.app.main.market.fragment

import com.dz.common.Constant
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.list.nq.DataCell
import com.velvono.quote.list.nq.ViewCell
import com.velvono.util.LogUtils
import java.util.Collections

abstract class ViewQuotationStockQuoteFragment : AbsBasicListStockQuoteFragment<ViewQuotation>() {
    override fun createPushStockList(data: List<ViewQuotation>?): List<ViewSimpleStock>? {
        // A null input gives an empty list, so callers never receive null from this override.
        val list = data?.map {
            ViewSimpleStock.create(
                it.marketId,
                it.code
            )
        } ?: emptyList<ViewSimpleStock>()
        return list
    }

    override fun initChildData() {
        super.initChildData()
        // Sets the title cell to match the initial sort state before any data arrives.
        setTitleCellBySortType(mSortType, mDesc)
    }

    override fun handleConvertQuoteCell(
        cell: ViewCell?,
        data: ViewQuotation,
        position: Int,
        title: String?,
        targetDataCell: DataCell,
        sortType: Int
    ) {
        handleDefaultOtherConvertQuoteCell(cell, data, targetDataCell, sortType)
    }

    override fun handleFirstConvertQuoteCell(cell: ViewCell?,
                                             data: ViewQuotation,
                                             title: String?,
                                             targetDataCell: DataCell,
                                             sortType: Int) {
        handleDefaultFirstConvertQuoteCell(cell, data, targetDataCell)
    }

    override fun onSortBeforeNotification(list: MutableList<ViewQuotation>?) {
        doSorting(list, "报价表排序>>加载")
    }

    override fun sortAfterCopyPushing(list: List<ViewQuotation>?) {
        doSorting(list, "报价表排序")
    }

    /**
     * Sorts the given list in place, so the caller's list takes the new order. A null list is
     * ignored. Both the load path and the push path share the same comparator, so their order
     * stays the same.
     */
    private fun doSorting(stocks: List<ViewQuotation>?, what: String) {
        stocks?.let { list ->
            val start = System.currentTimeMillis()
            Collections.sort(list, Constant.SymbolComparator(mSortType, mDesc))
            // Logs under the given tag how long the sort took, in milliseconds.
            LogUtils.DEBUG.d(what, "排序数量：$count，耗时：${System.currentTimeMillis() - start}ms")
        }
    }
}
