/*
 * Models trade statistics per price level for one stock. create(DZDealStats) wraps the bean, and
 * each read of dealStatsList turns every deal_count entry into a ViewStats through the item
 * factory and returns a fresh list. idType is always 0.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZDealStats

/**
 * 市场动态_按成交档位统计
 */
interface ViewDealStats : ViewSimpleStock {

    companion object {

        /**
         * Each ViewStats reads its bean item on access, so its values are not fixed when it is
         * created.
         */
        fun create(stats: DZDealStats.DZDealStatsItem): ViewStats {
            return object : ViewStats {
                override val allVolume: Long
                    get() = stats.all_vol
                override val buyVolume: Long
                    get() = stats.buy_vol
                override val price: Double
                    get() = stats.price
                override val sellVolume: Long
                    get() = stats.sell_vol
            }
        }

        fun create(dealStats: DZDealStats): ViewDealStats {
            return object : ViewDealStats {
                override val code: String
                    get() = dealStats.code

                override val idType: Int
                    get() = 0

                override val marketId: Int
                    get() = dealStats.market_id

                override val dealStatsList: List<ViewDealStats.ViewStats>
                    get() {
                        // A null or empty deal_count gives an empty list rather than null;
                        // otherwise the entries keep the bean's order.
                        if (dealStats.deal_count.isNullOrEmpty()) {
                            return emptyList()
                        }
                        val list = ArrayList<ViewDealStats.ViewStats>()
                        for (item in dealStats.deal_count) {
                            list.add(ViewDealStats.create(item))
                        }
                        return list
                    }
            }
        }
    }

    /**
     * 市场动态_按成交档位统计列表
     */
    val dealStatsList: List<ViewStats>

    /**
     * One row per traded price, giving the total, actively bought and actively sold volume at that
     * price.
     */
    interface ViewStats {

        /**
         * 成交总股数
         */
        val allVolume: Long

        /**
         * 主动买入股数
         */
        val buyVolume: Long

        /**
         * 主动卖出股数
         */
        val sellVolume: Long

        /**
         * 成交价档位
         */
        val price: Double
    }
}
