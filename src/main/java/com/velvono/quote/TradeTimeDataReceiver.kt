/*
 * Final step of a successful trade-time response. It tags each DZTradeTime with the market id
 * parsed from the response's request id, then hands the list to the listener with the response
 * code and message.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable

import dz.app.quote.DZResponse
import dz.app.quote.bean.DZTradeTime

class TradeTimeDataReceiver(private val presenter: NewQuotationPresenter,
                            private val listener: IUpdatable<DZTradeTime>?
) : (List<DZTradeTime>, DZResponse) -> Unit {

    override fun invoke(result: List<DZTradeTime>, newResp: DZResponse) {
        //从reqid解析出market_id，写入每条交易时间
        val market_id = presenter.parseReqid2MarketId(newResp.reqid)
        // Entries are mutated in place, so the listener receives the same list that was passed in.
        result.forEach {
            it.market_id = market_id
        }
        listener?.apply { onUpdateDataList(result, newResp.code, newResp.message) }
    }

}
