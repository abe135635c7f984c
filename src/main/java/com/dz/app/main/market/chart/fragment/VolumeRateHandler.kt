/*
 * Turns a volume-ratio response into chart points and passes them to a listener, after making sure
 * the stock's market info and trade times have been requested. handle picks one of three paths,
 * and each of them ends in readVolumeRate, which parses the response list against the trend set
 * held since construction.
 */
package com.dz.app.main.market.chart.fragment

import android.content.Context
import com.dz.app.manager.GlobalConfig
import com.velvono.common.IUpdatable
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.PointSupplement
import com.velvono.quote.SpecialQuotationPresenter
import com.velvono.quote.chart.MarketUtils
import com.velvono.quote.chart.StockChartBean
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewVolumeRate
import com.velvono.quote.entity2.TrendData
import com.velvono.util.LogUtils
import java.util.ArrayList

/**
 * 量比处理类
 */

class VolumeRateHandler(
    private val volumeRateResultAns: MarketQuotationViewModel.VolumeRateResultAns,
    private val trendSet: StockChartBean<TrendData>
) {
    fun handle(
        context: Context,
        stock: ViewSimpleStock,
        range: String?,
        listener: IUpdatable<ViewVolumeRate>?
    ) {
        val presenter = SpecialQuotationPresenter(GlobalConfig.quoteUrl.getUrl())
        val info = MarketUtils.get(stock.marketId)
        // A new presenter is made for each call, so its hash code serves as the request key for
        // this call only.
        val uniKey = presenter.hashCode().toString()
        if (info == null) {
            presenter.requestMarketInfo(uniKey, stock.marketId, { _, _ ->
                // 即使请求失败，也要从本地传入数据
                readVolumeRate(context, stock, range, listener)
            }, 1)
        } else if (info.noTradeTimeData()) {
            presenter.requestTradeTime(uniKey, null, info, { _, _ ->
                // 即使请求失败，也要从本地传入数据
                readVolumeRate(context, stock, range, listener)
            }, 1)
        } else {
            readVolumeRate(context, stock, range, listener)
        }
    }

    private fun readVolumeRate(
        context: Context,
        stock: ViewSimpleStock,
        range: String?,
        listener: IUpdatable<ViewVolumeRate>?
    ) {
        LogUtils.DEBUG.d(
            "VolumeRateHandler",
            "解析量比数据，range=" + range + ", context=" + context
        )
        // A null response list is parsed as an empty list rather than skipped; the context is used
        // only in the log line above.
        val stockChartBean = PointSupplement.getInstance().parseVolumeRateList(
            volumeRateResultAns.list ?: ArrayList(),
            trendSet,
            stock
        )
        val newList = ArrayList(stockChartBean)
        // The result is always reported with index 0 and a success message, even when the
        // preceding info or trade-time request failed.
        listener?.onUpdateDataList(newList, 0, "success")
    }
}
