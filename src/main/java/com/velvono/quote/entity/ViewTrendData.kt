/*
 * Marks intraday trend points as K-line data; `create` wraps one trend item in
 * `ViewTrendDataImpl`.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteTrend

/**
 * 分时或一日线
 */
interface ViewTrendData : ViewKlineData {
  /** 创建分时[ViewTrendData] */
  companion object {
    fun create(data: DZQuoteTrend.DZQuoteTrendItem): ViewTrendData {
      return ViewTrendDataImpl(data)
    }
  }
}
