/*
 * Handles one market-info response. Each entry becomes a MarketInfo stamped with the MarketUtils
 * time zone and is cached in MarketUtils if its market has no entry yet. The whole converted list
 * then goes to the listener with the response code and message. On onOpen, the same request is
 * reissued through presenter.retry with one fewer retry.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.chart.MarketUtils
import com.velvono.quote.entity2.MarketInfo
import dz.app.quote.model.DZMarketInfoResp

class NewQuotationPresenterRequestMarketInfoListResp1(
    private val reqId: String?,
    private val listener: IUpdatable<MarketInfo>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val marketIds: IntArray?
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZMarketInfoResp>(reqId, listener) {
    override fun onNewDataReceived(response: DZMarketInfoResp?) {
        presenter.doResponse("商品信息列表", response, response?.dataList, listener) { list, resp ->
            val result = arrayListOf<MarketInfo>()
            for (resp in list) {
                val marketInfo = MarketInfo(resp)

                result.add(marketInfo)

                marketInfo.timeZone = MarketUtils.getTimeZone()

                // An existing cache entry for the market is never replaced here, so whichever
                // MarketInfo was stored first for that market stays.
                if (MarketUtils.get(marketInfo.market) == null) {
                    MarketUtils.put(marketInfo.market, marketInfo) // 优先使用当前的
                }
            }

            listener?.onUpdateDataList(result, resp.code, resp.message)
        }
    }

    override fun onOpen(message: String?) {
        presenter.retry(retryCount) {
            // The count is decremented on each reissue, for example 3 becomes 2.
            presenter.requestMarketInfoList(reqId, marketIds, listener, retryCount - 1)
        }
    }
}
