/*
 * Turns a one-shot K-line reply into a single ViewKlineDataSet for the listener, tagged with the
 * requested kline type and weight. Only the first element of the reply's dataList is used, and its
 * bars become ViewKlineData entries in order. Each entry is given a previous close. When the
 * connection opens, the same request is re-sent through presenter.retry with one fewer retry.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewKlineData
import com.velvono.quote.entity.ViewKlineDataSet
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.util.LogUtils
import dz.app.quote.DZResponse
import dz.app.quote.bean.DZQuoteKline
import dz.app.quote.model.DZQuoteKlineResp

class KlineDataResponse(
        private val reqId: String?,
        private val listener: IUpdatable<ViewKlineDataSet>?,
        private val presenter: NewQuotationPresenter,
        private val klineType: Int,
        private val weight: Int,
        private val dec: Int,
        private val retryCount: Int,
        private val fields: List<String>?,
        private val stock: ViewSimpleStock,
        private val count: Int,
        private val endTime: String?) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQuoteKlineResp>(reqId, listener) {
    override fun onNewDataReceived(resp: DZQuoteKlineResp?) {
        // The block builds the result itself and notifies the listener, using the response's code
        // and message.
        presenter.doResponse("K线数据", resp, resp?.dataList, listener) { data: List<DZQuoteKline>, response: DZResponse ->
            val first = data[0]
            val dataSet = ViewKlineDataSet.create(first)
            val list = ArrayList<ViewKlineData>()
            dataSet.klineType = klineType
            dataSet.weight = weight
            var last: ViewKlineData? = null
            val length = first.dataList?.size ?: 0
            first.dataList?.forEachIndexed { index, item ->
                val kline = ViewKlineData.create(item)
                kline.lastClose = item.open
                kline.dec = dec
                // At 481 or more bars, the first bar is dropped, so 481 input bars give 480. The
                // dropped bar still becomes last, so bar 1 takes bar 0's close as its previous
                // close.
                if (length >= 481) {
                    //数据量达到481条时丢弃第一条
                    if (index != 0) {
                        kline.lastClose = last?.closePrice ?: item.open
                        list.add(kline)
                    }
                } else {
                    // Below that limit, the first bar uses its own open as its previous close.
                    // Each later bar uses the prior bar's close and falls back to its own open
                    // when there is none.
                    kline.lastClose = if (index != 0) {
                        //以前一条的收盘价作为前收盘
                        last?.closePrice ?: item.open
                    } else {
                        item.open
                    }
                    list.add(kline)
                }
                last = kline
            }
            LogUtils.DEBUG.d("K线数据", "原始数量：$length，结果数量：${list.size}")
            dataSet.setKlineDataList(list)
            // The listener gets a one-element list that holds the whole data set.
            listener?.onUpdateDataList(arrayListOf(dataSet), response.code, response.message)
        }
    }

    override fun onOpen(reason: String?) {
        presenter.retry(retryCount) {
            presenter.requestKlineDataImpl(reqId, fields, stock, dec, count, weight, klineType, endTime, listener, retryCount - 1)
        }
    }
}
