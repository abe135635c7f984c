/*
 * Describes one trading day's trend series with its previous close, reference and settlement
 * prices.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteTrend

/**
 * K线或分时结果集
 */
interface ViewTrendDataSet : ViewSimpleStock {

  /**
   * 一个交易日分时数据
   */
  val trendDataList: List<ViewTrendData>

  /**
   * 上次收盘价
   */
  val prevClose: Double

  /**
   * 上次参考价
   */
  val prevReferPrice: Double

  /**
   * 上次结算价
   */
  val prevSettle: Double

  /**
   * 当前分时数据的交易日期
   */
  val trendDataTradeDay: String?

  /**
   * 当前分时数据的时间
   */
  val time: String?

  /** 创建支持分时[ViewTrendDataSet] */
  companion object {
    // Builds one `ViewTrendDataSetImpl` for each day entry, passing the same `trendSet` to each; a
    // null `dataList` yields an empty list.
    fun create(trendSet: DZQuoteTrend): List<ViewTrendDataSet> {
      val dataList = trendSet.dataList
      return mutableListOf<ViewTrendDataSet>().apply {
        dataList?.run {
          for (item in this) {
            add(ViewTrendDataSetImpl(trendSet, item))
          }
        }
      }
    }
  }
}
