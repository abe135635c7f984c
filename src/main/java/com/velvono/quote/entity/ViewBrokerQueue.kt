/*
 * Models the broker queue for one stock. Each of the buy and sell sides is offered both as a flat
 * list of seats and as the same seats grouped by level. create(DZBrokerQueue) wraps the bean
 * without converting anything up front. Every read of a flat list runs the bean's buys or sells
 * through parse, and every read of a level list also groups that result through parseLevel and the
 * level factory. Nothing is cached, so repeated reads return new objects, and idType is always 0.
 */
package com.velvono.quote.entity

import android.util.SparseArray
import dz.app.quote.bean.DZBrokerQueue

/**
 * 经纪队列 interface
 */
interface ViewBrokerQueue : ViewSimpleStock {

    /**
     * One seat in the queue; level is the key that parseLevel groups by.
     */
    interface ViewBrokerItem {

        /**
         * 席位级别/排序
         */
        val level: Int

        /**
         * 席位号
         */
        val seat: Int
    }

    /**
     * One group of items that share a level; brokerList is mutable so parseLevel can fill it after
     * the group is created.
     */
    interface ViewBrokerLevel {

        /**
         * 经纪列表
         */
        val brokerList: MutableList<ViewBrokerItem>

        /**
         * 级别ID
         */
        val level: Int
    }

    /**
     * 买入经纪级别列表
     */
    val buyBrokerLevelList: List<ViewBrokerLevel>

    /**
     * 买入经纪列表
     */
    val buyBrokerList: List<ViewBrokerItem>

    /**
     * 卖出经纪级别列表
     */
    val sellBrokerLevelList: List<ViewBrokerLevel>

    /**
     * 卖出经纪列表
     */
    val sellBrokerList: List<ViewBrokerItem>

    companion object {

        // Reads the DZBroker on each access instead of copying its values.
        fun create(broker: DZBrokerQueue.DZBroker): ViewBrokerItem {
            return object : ViewBrokerItem {
                override val level: Int
                    get() = broker.level

                override val seat: Int
                    get() = broker.broker_seat
            }
        }

        // The list is created once per call and captured, so every read of brokerList returns that
        // same list and anything added through it stays.
        fun create(level: Int): ViewBrokerLevel {
            val list = ArrayList<ViewBrokerItem>()
            val levelId = level
            return object : ViewBrokerLevel {
                override val brokerList: MutableList<ViewBrokerItem>
                    get() = list

                override val level: Int
                    get() = levelId
            }
        }

        fun create(brokerQueue: DZBrokerQueue): ViewBrokerQueue {
            return object : ViewBrokerQueue {
                /**
                 * Builds the flat buy list and then groups it, so each read performs both
                 * conversions.
                 */
                override val buyBrokerLevelList: List<ViewBrokerLevel>
                    get() = parseLevel(buyBrokerList)
                override val buyBrokerList: List<ViewBrokerItem>
                    get() = parse(brokerQueue.buys)
                override val code: String
                    get() = brokerQueue.code
                override val idType: Int
                    get() = 0
                override val marketId: Int
                    get() = brokerQueue.market_id
                override val sellBrokerLevelList: List<ViewBrokerLevel>
                    get() = parseLevel(sellBrokerList)
                override val sellBrokerList: List<ViewBrokerItem>
                    get() = parse(brokerQueue.sells)

                /**
                 * Null and empty input both give an empty list; otherwise the items keep the
                 * bean's order.
                 */
                private fun parse(brokerList: List<DZBrokerQueue.DZBroker>?): List<ViewBrokerItem> {
                    val result: List<ViewBrokerItem>
                    if (brokerList == null || brokerList.isEmpty()) {
                        result = emptyList()
                    } else {
                        val items = ArrayList<ViewBrokerItem>()
                        for (broker in brokerList) {
                            val viewItem = create(broker)
                            items.add(viewItem)
                        }
                        result = items
                    }
                    return result
                }

                private fun parseLevel(brokerList: List<ViewBrokerItem>?): List<ViewBrokerLevel> {
                    val result: List<ViewBrokerLevel>
                    if (brokerList == null || brokerList.isEmpty()) {
                        result = emptyList()
                    } else {
                        //初始化集合
                        val levelSparse = SparseArray<ViewBrokerLevel?>()
                        val levels = ArrayList<ViewBrokerLevel>()

                        //按级别分组
                        var levelItem: ViewBrokerLevel?
                        for (item in brokerList) {
                            // Example: input levels 2, 1, 2 give group 1 holding the second item
                            // and group 2 holding the first and third items, each group in input
                            // order.
                            levelItem = levelSparse[item.level]
                            if (levelItem == null) {
                                levelItem = create(item.level)
                                levelSparse.put(item.level, levelItem)
                                levelItem.brokerList.add(item)
                                continue
                            }
                            levelItem.brokerList.add(item)
                        }
                        // SparseArray keeps its keys ascending, so keyAt walks the groups from the
                        // lowest level up.
                        var size = levelSparse.size()
                        for (index in 0 until size) {
                            levelItem = levelSparse[levelSparse.keyAt(index)]
                            if (levelItem != null) {
                                levels.add(levelItem)
                            }
                        }

                        //排序
                        size = levels.size
                        // Orders the groups by ascending level; a single group needs no sort.
                        if (size > 1) {
                            levels.sortBy { it.level }
                        }
                        result = levels
                    }
                    return result
                }
            }
        }
    }
}
