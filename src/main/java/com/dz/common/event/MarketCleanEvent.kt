/*
 * Carries a market-cleaning bus event built from a type, a what code and an optional MarketInfo
 * handed to AbsBusEvent.
 */
package com.dz.common.event

import com.velvono.common.AbsBusEvent
import com.velvono.quote.entity2.MarketInfo

class MarketCleanEvent(
    type: Int = 0,
    what: Int = 0,
    obj: MarketInfo? = null
) : AbsBusEvent(type, what, obj) {

    /**
     * Named codes from 1 to 6 for trading phases, syncing and clearing cached market data.
     */
    companion object Action {
        const val OTHERS = 6
        const val NEED_SYNC_TREND_DATA = 5//需要同步分时数据
        const val IN_TRADE_TIME = 4//在交易时段
        const val BETWEEN_CALL_AUCTION_AND_OPEN = 3//在集合竞价段与指数开盘之间
        const val IN_CALL_AUCTION = 2//集合竞价阶段
        const val CLEAR_DATA = 1//清空市场缓存数据
    }
}
