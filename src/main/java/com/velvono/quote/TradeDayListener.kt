/*
 * Receives trade-day strings for a MarketInfo and hands that MarketInfo to the presenter through
 * getTradeDayResult, whatever the outcome.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity2.MarketInfo

class TradeDayListener(private val mi: MarketInfo,
                       private val presenter: NewQuotationPresenter,
                       private val listener: IUpdatable<MarketInfo>?
) : IUpdatable<String> {
    /**
     * Every callback ends in getTradeDayResult. Empty results and errors pass the MarketInfo on
     * unmodified, so the chain continues even when no trade days arrive.
     */
    override fun onUpdateDataList(updateList: List<String>?, code: Int, msg: String?) {
        //根据交易日安排更新市场信息
        if (updateList != null && !updateList.isEmpty()) {
            mi.copy(updateList)
        }
        presenter.getTradeDayResult(mi, listener)
    }

    override fun onUpdateEmptyList(message: String?) {
        presenter.getTradeDayResult(mi, listener)
    }

    override fun onUpdateError(code: Int, msg: String?) {
        presenter.getTradeDayResult(mi, listener)
    }

}
