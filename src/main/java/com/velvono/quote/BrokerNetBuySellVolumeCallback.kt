/*
 * Turns a broker net buy and sell volume response into one AllBrokerLines value for the listener.
 * A nonzero result code is reported as an error. An empty dataList, or one whose first entry has
 * no buy or sell data, is reported as an empty list. Otherwise each side is sorted by chan_val
 * from high to low, the two sides are paired row by row, and the top value of each side is passed
 * along. onOpen asks the presenter to retry the same market, code, days, topCount and language
 * query.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewBrokerAnalysis
import dz.app.quote.model.DZBrokerBuySellVolumeResp

class BrokerNetBuySellVolumeCallback(
    private val reqId: String?,
    private val listener: IUpdatable<ViewBrokerAnalysis.AllBrokerLines>?,
    private val presenter: NewQuotationPresenter,
    private val market: Int,
    private val code: String,
    private val retryCount: Int,
    private val days: Int,
    private val topCount: Int,
    private val language: String
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZBrokerBuySellVolumeResp>(reqId, listener) {


    override fun onNewDataReceived(response: DZBrokerBuySellVolumeResp) {
        presenter.log("经纪商净买入卖出量排行")
        val resultCode = response.code

        // Only a code of 0 is treated as success; any other code goes to onUpdateError with the
        // response message.
        if (resultCode == 0) {
            val dataList = response.dataList
            if (dataList.isNullOrEmpty()) {
                listener?.onUpdateEmptyList(response.message)
            } else {
                // Only the first entry of dataList is read, and any further entries are ignored.
                val brokerResults = response.dataList[0]
                val days = brokerResults.days

                // Both sides empty is reported as an empty list; an empty side has a maximum of 0.
                if (presenter.isEmpty(brokerResults.dataListBuy) && presenter.isEmpty(brokerResults.dataListSell)) {
                    listener?.onUpdateEmptyList(response.message)
                } else {

                    // A null side becomes an empty list, so its size is 0 and every row pads that
                    // side.
                    val buyList = brokerResults.dataListBuy ?: ArrayList()
                    val sellList = brokerResults.dataListSell ?: ArrayList()

                    val buySize = buyList.size
                    val sellSize = sellList.size

                    // sortByDescending sorts the list itself, so the first element then holds the
                    // largest chan_val.
                    if (buyList.size > 1) buyList.sortByDescending { it.chan_val }
                    if (sellList.size > 1) sellList.sortByDescending { it.chan_val }

                    // For example, buy values 5.0, 12.0 and 3.0 sort to 12.0, 5.0 and 3.0, which
                    // gives a maximum of 12.0.
                    val maxByBuyLargeNet = buyList.firstOrNull()?.chan_val ?: 0.0
                    val maxBySellLargeNet = sellList.firstOrNull()?.chan_val ?: 0.0

                    // The row count follows the longer side. With 3 buys and 1 sell, 3 rows are
                    // built, and rows 1 and 2 get a blank sell cell.
                    val totalSize = buySize.coerceAtLeast(sellSize)
                    val brokerLineList = ArrayList<ViewBrokerAnalysis.BrokerLine>()

                    for (pos in 0 until totalSize) {
                        val buyValLong = if (pos < buySize) {
                            val brokerData = buyList[pos]
                            val broker = brokerData.broker
                            val netVal = brokerData.chan_val
                            // Each cell holds the broker and its net value, with an empty second
                            // argument and NaN as the third.
                            ViewBrokerAnalysis.create(broker, "", Double.NaN, netVal)
                        } else {
                            // A filler cell has an empty broker and NaN values, so a side that
                            // runs out still fills every row.
                            ViewBrokerAnalysis.create("", "", Double.NaN, Double.NaN)
                        }
                        val sellValLong = if (pos < sellSize) {
                            val brokerData = sellList[pos]
                            val broker = brokerData.broker
                            val netVal = brokerData.chan_val
                            ViewBrokerAnalysis.create(broker, "", Double.NaN, netVal)
                        } else {
                            ViewBrokerAnalysis.create("", "", Double.NaN, Double.NaN)
                        }
                        val brokerLine = ViewBrokerAnalysis.BrokerLine(buyValLong, sellValLong)
                        brokerLineList.add(brokerLine)
                    }

                    val lines = ViewBrokerAnalysis.AllBrokerLines(
                        market,
                        code,
                        brokerLineList,
                        maxByBuyLargeNet,
                        maxBySellLargeNet,
                        brokerResults.days,
                        brokerResults.lastDate
                    )
                    // The listener receives a single-element list that holds all the rows, along
                    // with the response's code and message.
                    listener?.onUpdateDataList(arrayListOf(lines), response.code, response.message)
                }
            }
        } else
            listener?.onUpdateError(resultCode, response.message)
    }

    override fun onOpen(id: String?) {
        // The retry request uses the presenter's default retry count.
        presenter.retry(retryCount) {
            // The retry request passes no reqId.
            presenter.requestBrokerNetBuySellVolume(
                market, code, days, topCount, language, listener
            )
        }
    }
}
