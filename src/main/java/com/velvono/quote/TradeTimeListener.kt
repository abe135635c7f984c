/*
 * Mirrors the trade-day listener for trade times. It folds the first DZTradeTime received into a
 * MarketInfo, then calls getTradeTimeResult with that MarketInfo whether data, an empty list or an
 * error arrived.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity2.MarketInfo

import dz.app.quote.bean.DZTradeTime

class TradeTimeListener(private val mi: MarketInfo,
                        private val presenter: NewQuotationPresenter,
                        private val listener: IUpdatable<MarketInfo>?
) : IUpdatable<DZTradeTime> {
    override fun onUpdateDataList(updateList: List<DZTradeTime>?, code: Int, msg: String?) {
        if (updateList != null && !updateList.isEmpty()) {
            //根据交易时间安排更新市场信息
            val tradeTime = updateList[0]
            mi.copy(tradeTime)
        }
        presenter.getTradeTimeResult(mi, listener)
    }

    override fun onUpdateEmptyList(message: String?) {
        //获取交易时间安排
        presenter.getTradeTimeResult(mi, listener)
    }

    /**
     * Errors are not forwarded as errors; the MarketInfo continues unmodified.
     */
    override fun onUpdateError(code: Int, msg: String?) {
        presenter.getTradeTimeResult(mi, listener)
    }

}
