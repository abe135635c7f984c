/*
 * Presents one trade from a `DZQuoteTickItem` as a `ViewTickItem`, reading time, price, volume,
 * hold and type straight from the raw item. Its key comes from the market and code alone.
 * `flagDesc` turns the trade type, or else the buy/sell direction, into a short display mark.
 */
package com.velvono.quote.entity

import com.velvono.common.KeyMark
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import dz.app.quote.bean.DZQuoteTick

/**
 * 逐笔成交明细
 */
interface ViewTickItem : KeyMark {

  /**
   * 成交时间
   */
  val time: String

  /**
   * 成交方向
   * 1表示主买，2表示主卖
   */
  val flag: Int

  /**
   * 成交方向描述
   */
  val flagDesc: String

  /**
   * 持仓量
   */
  val hold: Long

  /**
   * 成交类型
   */
  val tradeType: String

  /**
   * 成交量
   */
  val volume: Long

  /**
   * 扩展字段
   */
  val index: Int

  /**
   * 成交日期
   */
  val tradeDay: String

  /**
   * 价格
   */
  val price: Double

  /**
   * 创建[ViewTickItem]
   */
  companion object {
    fun create(marketId: Int, code: String, item: DZQuoteTick.DZQuoteTickItem): ViewTickItem {
      return object : ViewTickItem {
        /**
         * Every item of the same stock gets the same key, whatever its time or price.
         */
        override fun getKey(): String
          = UIUtils.getKey(marketId, code)

        /**
         * Two items are equal when their time strings match, even if their price or volume differ.
         */
        override fun equals(other: Any?): Boolean {
          val viewTickItem = other as? ViewTickItem
          return this === other || item.time == viewTickItem?.time
        }

        override fun hashCode(): Int {
          return super.hashCode()
        }

        override val time: String
          get() = item.time

        override val flag: Int
          get() = item.flag

        override val flagDesc: String
          get() {
            // Known trade types map to fixed marks; for example, "3" gives "*". A type not in the
            // list falls back to the direction: type "6" with flag 2 gives "S", and with a flag
            // other than 1 or 2 it gives a blank.
            val tradeType = NumberUtils.toInt(item.trade_type)
            return when (tradeType) {
              1 -> "X"
              2 -> "D"
              3 -> "*"
              4 -> "M"
              5 -> "Y"
              7 -> "P"
              8 -> "U"
              9 -> "9"
              40 -> "40"
              21 -> "21"
              22 -> "22"
              23 -> "23"
              24 -> "24"
              25 -> "25"
              26 -> "26"
              27 -> "27"
              52 -> "52"
              53 -> "53"
              54 -> "54"
              55 -> "55"
              else -> {
                // 其他成交类型按成交方向显示
                if (item.flag == 1)
                  "B"
                else if (item.flag == 2)
                  "S"
                else
                  " "
              }
            }
          }

        override val hold: Long
          get() = item.hold
        override val tradeType: String
          get() = item.trade_type
        override val volume: Long
          get() = item.volume
        override val index: Int
          get() = item.index
        override val tradeDay: String
          get() = item.trade_day
        override val price: Double
          get() = item.price
      }
    }
  }
}
