/*
 * Fetches intraday trend data for one index and posts it as a ready TrendHelper. requestTrendData
 * records the stock's simpleStock as currentStock, then a new SpecialQuotationPresenter on
 * GlobalConfig.quoteUrl delivers data through a listener. The listener's callback wraps the new
 * data set in a StockChartBean with the source's prevClose as yesterday's close.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dz.app.manager.GlobalConfig
import com.velvono.quote.SpecialQuotationPresenter
import com.velvono.quote.chart.StockChartBean
import com.velvono.quote.chart.TrendHelper
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewStock
import com.velvono.quote.entity2.TrendData
import com.velvono.quote.entity2.TrendDataSet

import java.util.AbstractSet

class IndexCardViewModel : ViewModel() {

    val indexQuoteDetail = MutableLiveData<ViewStock>()

    private var currentIndexStock: ViewSimpleStock? = null

    val currentStock get() = currentIndexStock


    val trendUpdateHelper = MutableLiveData<TrendHelper?>()
    private fun requestTrendDataImpl(it: ViewSimpleStock) {
        SpecialQuotationPresenter(GlobalConfig.quoteUrl.getUrl()).let { p ->
            p.requestIndexCardTrendData(it.key + "_" + p.hashCode(), it, object :
                SpecialQuotationPresenter.OnTrendReceiveListener {
                override fun onReceived(
                    sourceSet: TrendDataSet?,
                    newDataSet: AbstractSet<TrendData?>?
                ) {
                    // A null sourceSet posts nothing, so observers keep the previous helper.
                    sourceSet?.also { src->
                        val bean = StockChartBean<TrendData>()
                        bean.dataSet.addAll(newDataSet!!)
                        bean.yesterdayClose = src.prevClose.toString()
                        val helper = TrendHelper(bean, src.prevClose, true)
                        // The simpleStock is rebuilt from the requested stock's marketId and code,
                        // which observers can compare with currentStock.
                        helper.simpleStock = ViewSimpleStock.create(it.marketId, it.code)
                        trendUpdateHelper.postValue(helper)
                    }

                }

            })

        }
    }

    fun requestTrendData(symbol: ViewStock) {
        val realTradeStock = symbol.simpleStock
        currentIndexStock = realTradeStock
        requestTrendDataImpl(realTradeStock)
    }

    /**
     * 以类的hashCode作为模型类型ID
     */
    fun getViewModelType(): Int = IndexCardViewModel::class.java.hashCode()
}
