/*
 * Chains quote-server requests so that a stock's one-day trend is loaded after its market info and
 * trade times. Each entry point builds a NewQuotationPresenter on url, and every step starts the
 * next one from its result callback. The order is market info, then trade time, then trend. A
 * MarketInfo is updated in place by copy(DZTradeTime), so the object held by the caller or by
 * MarketUtils carries the trade times afterwards. Failed steps retry once by calling themselves
 * with the count lowered by one. After that, they either report the error or go on to the trend
 * request anyway.
 */
package com.velvono.quote

import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.velvono.common.Callback
import com.velvono.common.IUpdatable
import com.velvono.common.TCallback
import com.velvono.common.UpdatableAdapter
import com.velvono.quote.chart.MarketUtils
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity2.MarketInfo
import com.velvono.quote.entity2.TrendData
import com.velvono.quote.entity2.TrendDataSet
import com.velvono.util.DateTimeUtils
import dz.app.quote.bean.DZTradeTime
import java.util.AbstractSet

class SpecialQuotationPresenter(var url: String) {

    interface OnTrendReceiveListener {
        fun onReceived(sourceSet: TrendDataSet?, newDataSet: AbstractSet<TrendData?>?)
    }

    val mHandler = Handler(Looper.getMainLooper())

    /**
     * With the default retryCount of 1, a first failure or empty reply calls this again with 0,
     * and a second failure hands errno to callback. On success, callback gets the result of the
     * trade-time request, not of this one.
     */
    fun requestMarketInfo(reqId: String?, marketId: Int, callback: Callback?, retryCount: Int = 1){
        val quotationPresenter = NewQuotationPresenter(url)
        quotationPresenter.requestMarketInfo(reqId, marketId, object : IUpdatable<MarketInfo> {
            override fun onUpdateDataList(
                list: MutableList<MarketInfo>?,
                requestCode: Int,
                from: String?
            ) {
                // A null or empty list returns here without invoking callback.
                if (list.isNullOrEmpty()) return
                val marketInfo = list[0]
                requestTradeTime(reqId, quotationPresenter, marketInfo, { code, msg ->
                    callback?.nextStep(code, msg)
                }, 1)
            }

            // An empty reply goes down the same retry path as an error, with errno -1.
            override fun onUpdateEmptyList(from: String?) {
                onUpdateError(-1, from)
            }

            override fun onUpdateError(errno: Int, errmsg: String?) {
                if (retryCount > 0) {
                    requestMarketInfo(reqId, marketId, callback, retryCount - 1)
                } else callback?.nextStep(errno, errmsg)
            }
        }, retryCount)
    }

    /**
     * On success, callback gets code 0, an empty message and a Pair of (time, formatted cur_day);
     * the second value is null when cur_day is null. Empty or failed replies give a null Pair with
     * -1 or errno, and there is no retry.
     */
    fun requestTradeTime(reqId: String?, market: Int, callback: TCallback<Pair<String?, String?>>?) {
        val quotationPresenter = NewQuotationPresenter(url)
        quotationPresenter.requestTradeTime(reqId, market, 0, object : UpdatableAdapter<DZTradeTime>() {
            override fun onUpdateDataList(list: List<DZTradeTime>, requestCode: Int, from: String?) {
                if (list.isEmpty()) return
                val tradeTime = list[0] as DZTradeTime
                val d: Pair<String?, String?> = if(tradeTime.cur_day==null)Pair(tradeTime.time, null) else Pair(tradeTime.time, DateTimeUtils.formatDate(tradeTime.cur_day.day, "yyyyMMdd", "yyyy-M-d H:m:s"))
                // The safe call skips the update when MarketUtils has no MarketInfo for this
                // market.
                MarketUtils.get(market)?.copy(tradeTime)

                callback?.nextStep(d, 0, "")
            }

            override fun onUpdateEmptyList(from: String) {
                callback?.nextStep(null, -1, from)
            }

            override fun onUpdateError(errno: Int, errmsg: String) {
                callback?.nextStep(null, errno, errmsg)
            }
        }, 1)
    }

    /**
     * Takes one of three paths: with no known market info it loads the info first; with info that
     * lacks trade times it loads those first; otherwise it requests the trend at once.
     */
    fun requestIndexCardTrendData(reqId: String?, stock: ViewSimpleStock, listener: OnTrendReceiveListener?) {
        val quotationPresenter = NewQuotationPresenter(url)
        val marketInfo = MarketUtils.get(stock.marketId)
        if (marketInfo == null) {
            requestMarketInfo(reqId, stock, quotationPresenter, listener, 1)
        } else if (marketInfo.noTradeTimeData()) {
            // load the trade time first, then fetch the trend data
            requestTradeTime(reqId, quotationPresenter, marketInfo, { _, _ ->
                requestTrendDataWithOneDay(reqId, quotationPresenter, stock, listener)
            }, 1)
        } else {
            requestTrendDataWithOneDay(reqId, quotationPresenter, stock, listener)
        }
    }

    /**
     * Each path here ends in a trend request, except an empty data list, which returns without
     * notifying listener. Empty or failed replies retry once, then fetch the trend without market
     * info.
     */
    private fun requestMarketInfo(reqId: String?, viewSimpleStock: ViewSimpleStock, quotationPresenter: NewQuotationPresenter, listener: OnTrendReceiveListener?, retry: Int = 1) {
        quotationPresenter.requestMarketInfo(reqId, viewSimpleStock.marketId, object : IUpdatable<MarketInfo> {
            override fun onUpdateDataList(list: MutableList<MarketInfo>?, requestCode: Int, from: String?) {
                if (list.isNullOrEmpty()) return
                val marketInfo = list[0]
                requestTradeTime(reqId, quotationPresenter, marketInfo, { _, _ ->
                    requestTrendDataWithOneDay(reqId, quotationPresenter, viewSimpleStock, listener)
                }, 1)
            }

            override fun onUpdateEmptyList(from: String?) {
                if (retry > 0) {
                    requestMarketInfo(reqId, viewSimpleStock, quotationPresenter, listener, retry - 1)
                } else requestTrendDataWithOneDay(reqId, quotationPresenter, viewSimpleStock, listener)
            }

            override fun onUpdateError(errno: Int, errmsg: String?) {
                if (retry > 0) {
                    requestMarketInfo(reqId, viewSimpleStock, quotationPresenter, listener, retry - 1)
                } else requestTrendDataWithOneDay(reqId, quotationPresenter, viewSimpleStock, listener)
            }

        }, 1)
    }

    /**
     * When presenter is null, a new one is built, and each retry builds another because the
     * original argument is passed again. An empty list inside onUpdateDataList reports -1 "empty"
     * without retrying, unlike onUpdateEmptyList, which retries.
     */
    fun requestTradeTime(reqId: String?, presenter: NewQuotationPresenter?, mi: MarketInfo, callback: Callback?, retryCount: Int = 1) {
        (presenter ?: NewQuotationPresenter(url)).requestTradeTime(reqId, mi, object : IUpdatable<DZTradeTime> {
            override fun onUpdateDataList(list: MutableList<DZTradeTime>?, requestCode: Int, from: String?) {
                if (list.isNullOrEmpty()) {
                    callback?.nextStep(-1, "empty")
                    return
                }
                // Only the first DZTradeTime is used; mi is changed in place, and callback then
                // gets requestCode and from.
                mi.copy(list[0])
                callback?.nextStep(requestCode, from)
            }

            override fun onUpdateEmptyList(from: String?) {
                onUpdateError(-1, from)
            }

            override fun onUpdateError(errno: Int, errmsg: String?) {
                if (retryCount > 0) {
                    requestTradeTime(reqId, presenter, mi, callback, retryCount - 1)
                } else callback?.nextStep(errno, errmsg)
            }
        })
    }

    /**
     * Only errors are retried, once by default; an empty reply gives onReceived(null, null)
     * straight away. Success reads list[0] with no emptiness check.
     */
    internal fun requestTrendDataWithOneDay(reqId: String?, quotationPresenter: NewQuotationPresenter, viewSimpleStock: ViewSimpleStock, listener: OnTrendReceiveListener?, retry: Int = 1) {
        quotationPresenter.requestTrendDataWithOneDay(reqId, viewSimpleStock, object : UpdatableAdapter<TrendDataSet>(){

            override fun onUpdateDataList(list: List<TrendDataSet>, requestCode: Int, from: String?) {
                val trend = list[0] as TrendDataSet
                // The LinkedHashSet keeps the trends in order and drops entries that are equal
                // under TrendData equality.
                listener?.onReceived(trend, LinkedHashSet<TrendData?>(trend.trends))
            }

            override fun onUpdateError(errno: Int, errmsg: String?) {
                if(retry > 0) requestTrendDataWithOneDay(reqId, quotationPresenter, viewSimpleStock, listener, retry - 1)
                else listener?.onReceived(null, null)
            }

            override fun onUpdateEmptyList(from: String) {
                listener?.onReceived(null, null)
            }
        })
    }
}
