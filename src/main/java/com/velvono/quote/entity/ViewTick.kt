/*
 * Adapts a raw `DZQuoteTick` packet to `ViewTick`, turning its items into `ViewTickItem`s when the
 * list is first read. There are three factories: one wraps a raw packet, one copies an existing
 * tick's identity onto a replacement list, and one builds a blank packet from a market and code.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteTick

/**
 * 逐笔成交
 */
interface ViewTick : ViewSimpleStock {

  /**
   * 逐笔成交明细列表
   */
  val tickList: List<ViewTickItem>

  companion object {

    /**
     *  创建逐笔成交[ViewTick]
     */
    fun create(tick: DZQuoteTick): ViewTick {
      return object : ViewTick {
        override val code: String
          get() = tick.code

        override val marketId: Int
          get() = tick.market_id

        override val idType: Int
          get() = 0

        /**
         * Caches the converted items; it stays null while the packet has no items, so an empty
         * packet is checked again on every read.
         */
        private var mList: MutableList<ViewTickItem>? = null

        override val tickList: List<ViewTickItem>
          get() {
            return mList ?: run {
              val dataList = tick.dataList
              val list = if (dataList.isNullOrEmpty()) {
                emptyList<ViewTickItem>()
              } else {
                val newList = mutableListOf<ViewTickItem>().apply {
                  for (item in dataList) {
                    add(ViewTickItem.create(marketId, code, item))
                  }
                }

                (mList ?: mutableListOf()).apply {
                  mList = this
                  clear()
                  addAll(newList)
                }
                // The first read returns `newList`, and later reads return `mList`, a separate
                // list holding the same items.
                newList
              }
              list
            }
          }
      }
    }

    fun create(vt: ViewTick, list: List<ViewTickItem>): ViewTick {
      return object : ViewTick {
        override val code: String
          get() = vt.code

        override val marketId: Int
          get() = vt.marketId

        override val idType: Int
          get() = vt.idType

        private val newList = mutableListOf<ViewTickItem>()

        override val tickList: List<ViewTickItem>
          get() {
            // Each read refills the same list object from `list`, so a list returned earlier
            // changes when the tick is read again.
            newList.clear()
            newList.addAll(list)
            return newList
          }
      }
    }

    // Sets only the market and code on a new `DZQuoteTick` and wraps it through the raw-packet
    // factory.
    fun create(market: Int, code: String): ViewTick {
      return DZQuoteTick().apply {
        market_id = market
        this.code = code
      }.let { create(it) }
    }
  }
}
