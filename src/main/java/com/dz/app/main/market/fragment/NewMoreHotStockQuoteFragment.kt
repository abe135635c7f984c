/*
 * Lists hot blocks (ViewBlock rows) for one market and hot type, and keeps them fresh with a timer
 * while the market is active. readBundle takes the hot type, market id and level from the
 * arguments and fixes sorting on field 208, descending. Each request puts one Parameter under
 * mHotType in a SparseArray for CompositePresenter, and the callback reads the same key back. On a
 * normal load the result replaces the list or shows the empty state. A timed refresh copies the
 * new values into the existing rows instead. handleConvertQuoteCell formats each column from the
 * sort type of its title cell.
 */
package com.dz.app.main.market.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity

import com.dz.app.R
import com.dz.app.main.market.presenter.CompositePresenter
import com.dz.app.main.market.util.CleanTimer
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.common.BUtils
import com.velvono.quote.Fields
import com.velvono.quote.chart.MarketUtils
import com.velvono.quote.entity.ViewBlock
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.list.nq.AutoFit
import com.velvono.quote.list.nq.DataCell
import com.velvono.quote.list.nq.PaddingEx
import com.velvono.quote.list.nq.ViewCell
import com.velvono.util.DateTimeUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

import java.util.Timer
import java.util.TimerTask

class NewMoreHotStockQuoteFragment: AbsBasicListStockQuoteFragment<ViewBlock>() {
    private var mBegin = 0
    private var mHotType = 0
    private var mMarketId = 0
    private var mLevel = 2
    private var mRefreshTimer: Timer? = null

    override fun initChildData() {
        super.initChildData()
        setTitleCellBySortType(mSortType, mDesc)

        val marketInfo = MarketUtils.get(2002)
        val serverTime = CleanTimer.getInstance().serverTime

        val endTime = DateTimeUtils.getTime(serverTime, "yyyy-MM-dd HH:mm:ss")

        // The timer starts only if market 2002 is in trade time at the server time, or the server
        // time falls between 01:30:00 and 8:10:00; otherwise the list is loaded once and never
        // refreshed.
        if (marketInfo?.isTradeTime(endTime) == true || MarketUtils.isInTime(serverTime, "01:30:00", "8:10:00")) {
            startRefreshTimer()
        }
    }

    /**
     * Stops the refresh timer so it no longer issues requests after the fragment leaves its
     * activity.
     */
    override fun onDetach() {
        super.onDetach()
        mRefreshTimer?.cancel()
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        bundle?.also {
            mHotType = it.getInt("type")
            mMarketId = it.getInt("what")
            mLevel = it.getInt("arg1")
        }
        // Set after super.readBundle, so these override any sort the base class read; 208 is the
        // column that shows indexRise.
        mSortType = 208
        mDesc = 1
    }

    override fun request(begin: Int, count: Int) {
        request(begin, count, false)
    }

    /**
     * Reads mBegin, so request must assign it first; count here is replaced by the caller's count
     * in request.
     */
    private fun getParameter(): Parameter {
        val parameter = Parameter()
        parameter.count = requestCount
        parameter.getQuote = 1
        parameter.begin = mBegin
        parameter.desc = mDesc
        parameter.sortFieldType = Fields.HELPER.getPluginSortFieldBy(mSortType)
        return parameter
    }

    private fun startRefreshTimer() {
        mRefreshTimer = Timer()
        mRefreshTimer?.scheduleAtFixedRate(object: TimerTask() {
            override fun run() {
                // Here count is the fragment's row count. With 40 rows loaded, each tick calls
                // request(0, 40, true), so every loaded row is refreshed from the top. With no
                // rows, the tick does nothing.
                if(count > 0) {
                    request(0, getCount(), true)
                }
            }
        }, 20000L, REFRESH_TIME)
    }

    private fun request(begin: Int, count: Int, isRefresh: Boolean) {
        mBegin = begin
        val requestMap = SparseArray<Parameter>(1)
        val parameter = getParameter().apply {
            this.count = count
        }
        // The key must match the one the callback uses in lists[key], or the result is not found.
        requestMap.put(mHotType, parameter)

        val presenter = CompositePresenter()
        presenter.requestHotMoreSymbolList(mMarketId, mLevel, requestMap,
            object : CompositePresenter.IHotComposite {
                // A result with no entries always shows the empty state, even on a refresh. An
                // empty list for the key is reported as error -2018 only on a refresh, and as the
                // empty state otherwise.
                override fun onUpdateHotSymbolList(key: Int, lists: SparseArray<List<ViewBlock>>, hotMode: Int) {
                    if(lists.size() > 0) {
                        val codeList = lists[key]
                        if (isRefresh) {
                            if(codeList.isEmpty()) {
                                onUpdateError(-2018, "no data")
                            } else {
                                doRefreshing(codeList)
                            }
                        } else {
                            if(codeList.isNotEmpty()) {
                                onUpdateDataList(codeList, 0, "success")
                            } else {
                                onUpdateEmptyList("no data")
                            }
                        }
                    } else {
                        onUpdateEmptyList("no data")
                    }
                }

                // The presenter gets the current row count through this callback instead of from
                // the request parameters.
                override fun getListSize(): Int {
                    return this@NewMoreHotStockQuoteFragment.count
                }

                override fun getViewContext(): Context {
                    return context
                }
            })
    }

    /**
     * Merges refreshed values into the rows already shown. Rows missing from the new data keep
     * their old values, and new blocks not already listed are not added. If nothing is loaded yet,
     * the data is shown as a normal first page.
     */
    private fun doRefreshing(codeList: List<ViewBlock>) {
        if(codeList.isEmpty()) {
            return
        }

        val codeMap = TransferUtils.transferListToMap(codeList)
        val list = list

        if (list.isEmpty()) {
            onUpdateDataList(codeList, 0, "success")
            return
        }

        list.forEach {
            val viewSimpleStock = codeMap[UIUtils.getKey(it.marketId, it.code)]
            // The type check also skips rows whose marketId and code key has no match in codeMap.
            if(viewSimpleStock is ViewBlock) {
                it.copy(viewSimpleStock)
            }
        }

        // The rows were changed in place, so only a full data-set notification redraws them; it is
        // posted rather than called inline.
        post {
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * No rows are handed over for push updates, so the timer refresh is the only source of new
     * values.
     */
    override fun createPushStockList(list: List<ViewBlock>?): List<ViewSimpleStock> {
        return emptyList()
    }

    override fun getFrom(): String = "more_hot"

    override fun getTitleStringArrayId(): Int {
        return R.array.hot_titles
    }

    override fun handleFirstConvertQuoteCell(cell: ViewCell?, data: ViewBlock, title: String?, targetDataCell: DataCell, sortType: Int) {
        val blockName = TransferUtils.transferName(data.blockName, data.blockNameTw, data.blockName)
        // The first column shows the block name, or "--" when transferName gives an empty string;
        // no market badge or extra line is passed.
        handleDefaultFirstConvertQuoteCell(cell, null, if(TextUtils.isEmpty(blockName)) "--" else blockName,
            -1, null, targetDataCell)
    }

    /**
     * Applies the shared style first: title-attribute color, right alignment, 12dp end padding and
     * auto-fit text. Then it sets text and color by sortType. A sortType not listed below keeps
     * the style but gets no text.
     */
    override fun handleConvertQuoteCell(cell: ViewCell?, data: ViewBlock, position: Int, title: String?, targetDataCell: DataCell, sortType: Int) {
        val dec = data.dec
        val isUsingHKUnit = Stocks.isUsingHKUnit(data.marketId)
        val units = context.resources.getStringArray(R.array.number_unit)
        targetDataCell.textColor =
            UIUtils.getColorByAttr(context, R.attr.quote_list_item_title)
        targetDataCell.textSize = itemTextSizeSp
        targetDataCell.paddingEx = PaddingEx(0, 0, UIUtils.dp2px(context, 12f), 0)
        targetDataCell.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        targetDataCell.autoFit = AutoFit(true, itemTextSizeSp, 6f, 6)

        when(sortType) {
            217 -> {
                val bows = data.riseCount
                val sold = data.fallCount
                // A count of -1 shows as "--", so 12 risers and -1 fallers read "12/--". The
                // comparison below still uses -1, so that row gets the 1.0 color. Equal counts
                // keep the default title color.
                val bowsText = if (bows == -1) {
                    "--"
                } else {
                    bows.toString()
                }
                val soldText = if (sold == -1) "--" else sold.toString()
                targetDataCell.text = "$bowsText/$soldText"
                when {
                    bows > sold -> {
                        targetDataCell.textColor = BUtils.getColor(context, 1.0)
                    }

                    bows < sold -> {
                        targetDataCell.textColor = BUtils.getColor(context, -1.0)
                    }
                }
            }

            218 -> {
                targetDataCell.text = TransferUtils.transferName(data.stockName, data.stockNameTw, data.stockName)
            }

            219 -> {
                targetDataCell.text = QuoteUtils.getPercentWithSign(data.stockChangePct, dec)
                targetDataCell.textColor = BUtils.getColor(context, data.stockChangePct, R.attr.quote_list_item_title)
            }

            208 -> {
                targetDataCell.text = QuoteUtils.getPercentWithSign(data.indexRise, dec)
                targetDataCell.textColor = BUtils.getColor(context, data.indexRise, R.attr.quote_list_item_title)
            }

            210 -> {
                targetDataCell.text = QuoteUtils.getPercentWithSign(data.monthRise, dec)
                targetDataCell.textColor = BUtils.getColor(context, data.monthRise, R.attr.quote_list_item_title)
            }

            211 -> {
                targetDataCell.text = QuoteUtils.getPercentWithSign(data.annualRise, dec)
                targetDataCell.textColor = BUtils.getColor(context, data.annualRise, R.attr.quote_list_item_title)
            }

            220 -> {
                // The flow is formatted as an amount with 2 decimals and the number_unit suffixes.
                // HK units are used when Stocks.isUsingHKUnit is true for the row's market.
                targetDataCell.text = QuoteUtils.getAmount(data.capticalFlow, 2, isUsingHKUnit, units, true)
                targetDataCell.textColor = BUtils.getColor(context, data.capticalFlow, R.attr.quote_list_item_title)
            }

            209 -> {
                targetDataCell.text = QuoteUtils.getPercentWithSign(data.weekRise, dec)
                targetDataCell.textColor = BUtils.getColor(context, data.weekRise, R.attr.quote_list_item_title)
            }
        }

        // The shared cell fonts are applied last, after any column branch, or none, has set the
        // text.
        setViewCellFonts(cell)
    }

    companion object {
        /**
         * 更多热门刷新间隔 10S
         */
        const val REFRESH_TIME = 10000L
    }
}
