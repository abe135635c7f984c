/*
 * Wraps one K-line item. Price, average, volume, amount and hold are read from and written to the
 * wrapped item itself, so changes made through a setter show up for every holder of that item.
 * `index`, `dec` and `lastClose` are stored only in the wrapper; `dec` starts at 3 and `lastClose`
 * starts as NaN until a caller sets them.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteKline

/**
 * K线或分时数据
 */
class ViewTrendDataImpl(val data: DZQuoteKline.DZQuoteKlineItem) : ViewTrendData {

  /**
   * 数据在列表中的索引
   */
  override var index: Int = 0

  /**
   * 小数位数 Decimal
   */
  override var dec: Int = 3

  /**
   * 前一天收盘价
   */
  override var lastClose: Double = Double.NaN

  /**
   * 时间
   */
  override val time: String
    get() = data.time

  /**
   * 交易日期
   */
  override val tradeDay: String
    get() = data.trade_day

  /**
   * 平均价格
   */
  override var avgPrice: Double
    get() = data.avg
    set(value) {
      // The new value is written into `data` itself, so anyone holding the same item sees it.
      data.avg = value
    }

  /**
   * 收盘价格
   */
  override var closePrice: Double
    get() = data.close
    set(value) {
      data.close = value
    }

  /**
   * 最高价格
   */
  override var highPrice: Double
    get() = data.high
    set(value) {
      data.high = value
    }

  /**
   * 持仓量
   */
  override var hold: Double
    get() = data.hold
    set(value) {
      data.hold = value
    }

  /**
   * 最低价格
   */
  override var lowPrice: Double
    get() = data.low
    set(value) {
      data.low = value
    }

  /**
   * 开盘价格
   */
  override var openPrice: Double
    get() = data.open
    set(value) {
      data.open = value
    }

  /**
   * 成交金额
   */
  override var amount: Double
    get() = data.amount
    set(value) {
      data.amount = value
    }
  /**
   * 成交量
   */
  override var volume: Double
    get() = data.volume
    set(value) {
      data.volume = value
    }
}
