/*
 * Fetches broker analysis data through NewQuotationPresenter and publishes each outcome on one of
 * two LiveData streams. Holding-ratio results go to brokerLiveData, and net buy/sell line results
 * go to brokerLineLiveData. Each result is wrapped in a ResultAns that carries a code and a
 * message. Each request builds a fresh presenter from the URL stored by setUrl, so setUrl must be
 * called before requesting. Empty and error responses still post a placeholder with empty data, so
 * observers do not receive null data from those paths.
 */
package com.velvono.quote

import androidx.lifecycle.MutableLiveData
import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewBrokerAnalysis
import com.velvono.util.LogUtils
import com.velvono.util.lifecycle.AbstractViewModel

class BrokerViewModel : AbstractViewModel() {

    val brokerLineLiveData: MutableLiveData<BrokerLineResultAns> = getMutableLiveData(BrokerLineResultAns::class.java)
    val brokerLiveData: MutableLiveData<BrokerResultAns> = getMutableLiveData(BrokerResultAns::class.java)
    /**
     * Base URL handed to every presenter these methods create.
     */
    private var mUrl = ""

    fun setUrl(url: String) {
        mUrl = url
    }

    /**
     * 经纪商：获取持股比例分布
     */
    fun requestBrokerHoldingStockRatio(market: Int, code: String, pageNum: Int = 0, count: Int = 20, language: String = "zh-CN") {
        // The presenter is created per call, so a later setUrl affects only later requests.
        NewQuotationPresenter(mUrl).requestBrokerHoldingRateList(
            market,
            code,
            pageNum,
            count,
            language,
            object : IUpdatable<ViewBrokerAnalysis.HoldingRate> {
                override fun onUpdateDataList(data: MutableList<ViewBrokerAnalysis.HoldingRate>?, code: Int, msg: String?) {
                    // Only the first element is posted, and only when the code is 0; a non-zero
                    // code or an empty list here posts nothing, so observers get no update.
                    if (code == 0 && data != null && data.isNotEmpty()) {
                        // Success posts the fixed code 2018, the same code the empty path uses,
                        // and echoes pageNum as bid.
                        brokerLiveData.postValue(BrokerResultAns(2018, msg, pageNum, data[0]))
                    }
                }

                override fun onUpdateEmptyList(msg: String?) {
                    brokerLiveData.postValue(
                        BrokerResultAns(
                            2018, msg, pageNum, ViewBrokerAnalysis.HoldingRate(
                                "", emptyList()
                            )
                        )
                    )
                }

                // Errors keep the received code and attach an empty HoldingRate instead of null.
                override fun onUpdateError(code: Int, msg: String?) {
                    brokerLiveData.postValue(
                        BrokerResultAns(
                            code, msg, pageNum, ViewBrokerAnalysis.HoldingRate(
                                "", emptyList()
                            )
                        )
                    )
                }
            },
            0
        )
    }

    /**
     * 请求买入/卖出经纪商
     */
    fun requestBuySellBrokers(marketId: Int, code: String, days: Int, language: String = "zh-CN") {
        NewQuotationPresenter(mUrl).requestBrokerNetBuySellVolume(marketId, code, days, 10, language, object : IUpdatable<ViewBrokerAnalysis.AllBrokerLines> {
            // Unlike the holding-ratio request, this does not check the code: any non-empty list
            // posts its first element with the received code.
            override fun onUpdateDataList(data: MutableList<ViewBrokerAnalysis.AllBrokerLines>?, code: Int, msg: String?) {
                if (data != null && data.isNotEmpty()) {
                    brokerLineLiveData.postValue(BrokerLineResultAns(code, msg, data[0]))
                }
            }

            // The placeholder echoes the requested marketId, code and days with zeroed totals, so
            // the observer can still match it to its query.
            override fun onUpdateEmptyList(msg: String?) {
                brokerLineLiveData.postValue(
                    BrokerLineResultAns(
                        2018,
                        msg,
                        ViewBrokerAnalysis.AllBrokerLines(marketId, code, emptyList(), 0.0, 0.0, days, 0L)
                    )
                )
            }

            override fun onUpdateError(resultCode: Int, msg: String?) {
                brokerLineLiveData.postValue(
                    BrokerLineResultAns(
                        resultCode,
                        msg,
                        ViewBrokerAnalysis.AllBrokerLines(marketId, code, emptyList(), 0.0, 0.0, days, 0L)
                    )
                )
            }
        })
        LogUtils.DEBUG.d("经纪商", "发出回包“十大净买入/卖出经纪商”")
    }

    class BrokerResultAns(code: Int, msg: String?, bid: Int, data: ViewBrokerAnalysis.HoldingRate?) : AbstractViewModel.ResultAns<ViewBrokerAnalysis.HoldingRate>(code, msg, bid, data)
    /**
     * Line results always carry bid 0.
     */
    class BrokerLineResultAns(code: Int, msg: String?, data: ViewBrokerAnalysis.AllBrokerLines) : AbstractViewModel.ResultAns<ViewBrokerAnalysis.AllBrokerLines>(code, msg, 0, data)
}
