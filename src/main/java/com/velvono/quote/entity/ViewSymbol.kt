/*
 * Models a stock's reference data for display: names, lot size, currency, price step, dates and
 * option fields, plus the writable `dec`, `mark` and `isSelected` and setters for code and market.
 * `create` wraps a `DZSearch` result in a `SearchImpl`. `SimpleViewSymbol` keeps only a market id
 * and a code, which start unset and are filled in through `setCode` and `setMarketId`. Every other
 * member of `SimpleViewSymbol` returns a fixed default.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZSearch

/**
 * 股票基本信息
 */
interface ViewSymbol : ViewSimpleStock {

  /**
   * 名称
   */
  val name: String?

  /**
   * 英文名
   */
  val englishName: String?

  /**
   * 业务大类
   */
  val subType: String?

  /**
   * 英文缩写
   */
  val englishShortName: String?

  /**
   * 繁体缩写
   */
  val traditionalShortName: String?

  /**
   * 小数位数 Decimal
   */
  var dec: Int

  /**
   * 因子
   */
  val strikeRatio: Double

  /**
   * 缩写
   */
  val shortName: String?

  /**
   * 繁体名
   */
  val traditionalName: String?

  /**
   * 每手股数
   */
  val lotSize: Long

  /**
   * 交易币种
   */
  val currencyCode: String?

  /**
   * 行情跳动规则
   */
  val spreadTableCode: String?

  /**
   * 最小波动幅度
   */
  val minPriceDiff: Double

  /**
   * 上市日期
   */
  val listingDate: String?

  /**
   * 日常业务类型
   */
  val basicDataType: String?

  /**
   * 港股差异交易单位分界点
   */
  val HKATS: String?

  /**
   * 交易代码
   */
  val tradeCode: String?

  /**
   * 到期日期
   */
  val expireDate: String?

  /**
   * 退市日期
   */
  val delistingDate: String?

  /**
   * 行权价格
   */
  val strikePrice: Double

  /**
   * 其他期权类型
   */
  val otherType: String?

  /**
   * 股票的特殊标记
   */
  val symbolFlag: Int

  /**
   * 交易时段ID
   */
  val tradeTimeId: Int

  /**
   * 标记
   */
  var mark: String?

  /**
   * 交易时间类型
   */
  val tradeTimeType: Int

  /**
   * 是否选中。默认未选中
   */
  var isSelected: Boolean

  /**
   * 设置代码
   */
  fun setCode(code: String)

  /**
   * 设置市场ID
   */
  fun setMarketId(marketId: Int = -1)

  /**
   * 创建[ViewSymbol]
   */
  companion object {
    // Each call builds a new `SearchImpl` around the given search result.
    fun create(search: DZSearch): ViewSymbol {
      return SearchImpl(search)
    }
  }

  /**
   * Open, so subclasses can override the defaults; until the setters run, `marketId` is -1 and
   * `code` is empty.
   */
  open class SimpleViewSymbol : ViewSymbol {
    private var mMarketId = -1
    private var mCode = ""

    override val marketId: Int
      get() = mMarketId

    override val code: String
      get() = mCode

    override val idType: Int
      get() = 0

    override var mark: String? = ""

    override fun setCode(code: String) {
      mCode = code
    }

    /**
     * The interface's default argument is inherited, so calling `setMarketId()` with no value
     * resets the market to -1, the same as a fresh instance.
     */
    override fun setMarketId(marketId: Int) {
      mMarketId = marketId
    }

    override val subType: String?
      get() = null

    override val name: String?
      get() = null

    override val englishName: String?
      get() = null

    override val englishShortName: String?
      get() = null

    override val traditionalShortName: String?
      get() = null

    /**
     * Starts at 3 decimal places and can be reassigned by callers that know the real precision.
     */
    override var dec: Int = 3

    /**
     * The numeric fields that have no data return NaN rather than 0, so callers must check
     * `isNaN()`; any comparison with NaN is false.
     */
    override val strikeRatio: Double
      get() = Double.NaN

    override val shortName: String?
      get() = null

    override val traditionalName: String?
      get() = null

    override val lotSize: Long
      get() = 0

    override val currencyCode: String?
      get() = null

    override val spreadTableCode: String?
      get() = null

    override val minPriceDiff: Double
      get() = Double.NaN

    override val listingDate: String?
      get() = null

    override val basicDataType: String?
      get() = null

    override val HKATS: String?
      get() = null

    override val tradeCode: String?
      get() = null

    override val expireDate: String?
      get() = null

    override val delistingDate: String?
      get() = null

    override val strikePrice: Double
      get() = Double.NaN

    override val otherType: String?
      get() = null

    override val symbolFlag: Int
      get() = 0

    override val tradeTimeId: Int
      get() = -1

    override val tradeTimeType: Int
      get() = -1

    /**
     * The getter always returns false and the setter discards the value, so selection never
     * persists on this type.
     */
    override var isSelected: Boolean
      get() = false
      set(value) {
      }
  }
}
