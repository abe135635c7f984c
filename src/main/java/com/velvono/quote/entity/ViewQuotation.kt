/*
 * Declares the quote model for one instrument: price, volume, limits, order-book depth, fund,
 * option, warrant and pre- and post-session fields, plus copy methods that move values from
 * another quotation or a push update into an implementation. Symbol identity comes from
 * ViewSymbol, with exchangeId and getKey pinned to its versions. The companion sums order-book
 * volumes over the first levels of buys or sells. It also builds the implementation from a
 * DZQuoteSnapshots through QuotationImpl, and builds standalone VolumePrice levels. VolumePrice
 * uses NaN as the default price and volume, and the volume summing skips those values.
 */
package com.velvono.quote.entity

import com.velvono.common.KeyMark

import dz.app.quote.bean.DZQuoteSnapshots

/**
 * An implementation must satisfy ViewSymbol, ViewFinance, KeyMark and ICopyPushState together; the
 * two overrides below settle which supertype supplies exchangeId and getKey.
 */
interface ViewQuotation : ViewSymbol, ViewFinance, KeyMark, ICopyPushState {

    /**
     * 交易所ID
     */
    override val exchangeId: Int
        get() = super<ViewSymbol>.exchangeId

    /**
     * Takes ViewSymbol's implementation explicitly, so the key comes from the symbol side even
     * though KeyMark is also a supertype.
     */
    override fun getKey(): String
        = super<ViewSymbol>.getKey()

    /**
     * 行情时间
     */
    val time: String?

    /**
     * 交易日
     */
    val tradeDay: String?

    /**
     * 最新价
     */
    val price: Double

    /**
     * 均价 分时
     */
    val avg: Double

    /**
     * 涨跌
     */
    val change: Double


    /**
     * 涨跌幅
     */
    val changePct: Double


    /**
     * $面值
     */
    val aggregateMarketValue: Double

    /**
     * 现量/报次
     */
    val curVolume: Double


    /**
     * 涨家数
     */
    val up: Int


    /**
     * 平家数
     */
    val even: Int


    /**
     * 跌家数
     */
    val down: Int


    /**
     * 多空差
     */
    val futureHighLowWater: Double


    /**
     * 停牌开始
     */
    val fuseBeginTime: String?


    /**
     * 停牌结束
     */
    val fuseEndTime: String?


    /**
     * 涨停
     */
    val riseLimit: Double

    /**
     * 跌停
     */
    val fallLimit: Double

    /**
     * 今开
     */
    val open: Double

    /**
     * 最高
     */
    val high: Double

    /**
     * 最低
     */
    val low: Double

    /**
     * 结算
     */
    val settle: Double

    /**
     * 现手
     */
    val moneyIn: Double

    /**
     * 净差
     */
    val netHold: Double

    /**
     * 指导价
     */
    val guidePrice: Double

    /**
     * 持仓
     */
    val hold: Long

    /**
     * 今增仓
     */
    val dayChangeHold: Double

    /**
     * 最新/停牌
     */
    val tradeState: Int
    val tradeStateString: String?

    /**
     * 交易状态
     */
    val quoteState: Int
    val quoteStateString: String?

    /**
     * 涨跌额
     */
    val priceRise: Double

    /**
     * 涨跌幅
     */
    val priceRiseRate: Double

    val riseRate: Double

    val strongRate: Double

    /**
     * 振幅
     */
    val priceAmplitude: Double

    /**
     * 成交量
     */
    val volume: Double

    /**
     * 成交金额
     */
    val amount: Double

    /**
     * (委比值-差值)/(委比值+差值) * 100%
     * 委买-委卖 悲观
     * 委卖-委买 乐观
     */
    val orderRate: Double

    /**
     * 委比值
     */
    val orderDiff: Double

    /**
     * 内在价值
     */
    val optionIntrinsicValue: Double
    /**
     * 时间价值
     */
    val optionTimeValue: Double
    /**
     * 合约大小
     */
    val optionContractSize: String?
    /**
     * 平均波动率
     */
    val optionOptIv: Double
    /**
     * 中间价
     */
    val optionMidPrice: Double
    /**
     * 是否美式欧式
     * 1 是美式期权
     * 0 是欧式期权
     */
    val optionUsEu: Int

    /**
     * 换手率
     */
    var tradeRate: Double

    /**
     * 量比
     */
    val volumeRate: Double

    /**
     * 内部交易笔数
     */
    val tradeCount: Long

    /**
     * 滚动市盈 小数点后2位
     */
    val peTTM2: Double

    /**
     * 静态市盈 小数点后2位
     */
    val peStatic2: Double

    /**
     * 市净率 小数点后2位
     */
    val pb2: Double

    /**
     * 年息率rate/比例
     */
    val divTTM: Double

    /**
     * 股息率 年/百分比
     */
    val divYTTM: Double

    /**
     * 股息率 预测值 百分比
     */
    val divLFY: Double

    /**
     * 股息率 预测值 百分比 小数点后三位
     */
    val divYLFY: Double

    /**
     * 最大值
     */
    val historyHigh: Double
    /**
     * 最小值
     */
    val historyLow: Double

    /**
     * 停牌开市价格
     */
    val fuseRefPrice: Double

    /**
     * 停牌停市价格
     */
    val fuseLowPrice: Double

    /**
     * 停牌参考价
     */
    val fuseUpPrice: Double

    /**
     * B开始交易时间
     */
    val postTradeDay: String?

    /**
     * B股
     */
    val postTime: String?

    /**
     * B最新
     */
    val postPrice: Double

    /**
     * B现量
     */
    val postCurVolume: Double

    /**
     * B最高
     */
    val postHigh: Double

    /**
     * B最低
     */
    val postLow: Double

    /**
     * B总额
     */
    val postAmount: Double

    /**
     * B总量
     */
    val postVolume: Double

    /**
     * B买
     */
    fun getPostBuy(index: Int): VolumePrice?
    /**
     * B卖
     */
    fun getPostSell(index: Int): VolumePrice?


    /**
     * A开始交易时间
     */
    val prevTradeDay: String?

    /**
     * A股
     */
    val prevTime: String?

    /**
     * A最新
     */
    val prevPrice: Double

    /**
     * A现量
     */
    val prevCurVolume: Double

    /**
     * A最高
     */
    val prevHigh: Double

    /**
     * A最低
     */
    val prevLow: Double

    /**
     * A总额
     */
    val prevAmount: Double

    /**
     * A总量
     */
    val prevVolume: Double

    /**
     * A买
     */
    fun getPrevBuy(index: Int): VolumePrice?

    /**
     * A卖
     */
    fun getPrevSell(index: Int): VolumePrice?


    /**
     * 昨收(VWAP.xml)
     */
    val prevClose: Double

    /**
     * 昨结算(VWAP.xml)
     */
    val prevSettle: Double

    /**
     * VWAP.xml未知
     */
    val prevHold: Double

    /**
     * VWAP.xml未知
     */
    val prevReferPrice: Double


    /**
     * 平均净值
     */
    val fundAvgPrice: Double

    /**
     * 基金净值
     */
    val fundNav: Double

    /**
     * 基金今日行情
     */
    val fundDivY: Double

    /**
     * 流通货币
     */
    val fundCurrencyCode: String?

    /**
     * 基金类型
     */
    val fundAssetsClass: String?

    /**
     * 基金份额
     */
    val fundIssueSize: Double

    /**
     * 基金规模
     */
    val fundAssetSize: Double

    /**
     * 商品主力合约名和交割月份
     */
    val futureDiffEndCount: String?

    /**
     * 权证条件引擎
     */
    val WCBBCBreakEvenPrice: Double
    val WCBBCPriceInOut: Double
    val WCBBCDiffRecyclePriceRate: Double
    val WCBBCDelta: Double
    val WCBBCPremium: Double
    val WCBBCExchangePrice: Double
    val WCBBCEffLeverageRatio: Double
    val WCBBCLeverageRatio: Double

    /**
     * 基金定投日期
     */
    val regularPay: Float

    /**
     * 下个交易日正股竞价信息
     */
    val auctionPrice: Double
    val auctionRefPrice: Double
    val auctionVolume: Double
    val auctionUpPrice: Double
    val auctionLowPrice: Double
    val auctionNoMatchVolume: Double

    /**
     * ADR 接口文档 wrap中的adr_exchange_rate
     */
    val adrExchangeRate: Double

    /**
     * 更多
     */
    fun getBuy(index: Int): VolumePrice?
    fun getSell(index: Int): VolumePrice?
    val buyAmount: Double
    val sellAmount: Double
    /**
     * Depth queues read by getVolumes; index 0 is the first level summed.
     */
    val buys: List<VolumePrice>
    val sells: List<VolumePrice>
    val buyVolume: Double
    val sellVolume: Double

    val financing: String?
    val marketValue: Double

    /**
     * copyPostData and copyPrevData are named after the post and prev field groups above; which
     * fields each one moves is left to the implementation.
     */
    fun copy(vq: ViewQuotation)
    fun copyPostData(vq: ViewQuotation)
    fun copyPrevData(vq: ViewQuotation)

    /**
     * Its parameter is nullable, unlike copy(vq), so a bare null argument resolves to this
     * overload.
     */
    fun copy(upDownEven: ViewUpDownEven?)

    /**
     * Entry point for a pushed update; the ViewStock adapter forwards its copyPush here.
     */
    fun copyPush(push: ViewQuotation)

    /**
     * Declared with no arguments or result; what is freed is up to the implementation, and the
     * ViewStock adapter does not call it.
     */
    fun release()

    companion object {
        // Adds the volume of the first count levels of buys or sells. Levels past the end of the
        // list add nothing, and so do levels whose volume is NaN, so a short book or an unset
        // level never turns the sum into NaN. Example: buy volumes 100, NaN, 50 with count 5 give
        // 150.0, and a count of 0 or below gives 0.0.
        private fun getVolumes(vq: ViewQuotation, count: Int, isBuy: Boolean): Double {
            val queue = if (isBuy) vq.buys else vq.sells
            var volume = 0.0
            for (i in 0 until count) {
                // Indexes beyond the list become null instead of throwing, so count may exceed the
                // book depth.
                val o = if (i >= queue.size) null else queue?.get(i)
                // NaN is the VolumePrice default, and adding it would make the whole sum NaN.
                if (null != o && !java.lang.Double.isNaN(o.volume)) {
                    volume += o.volume
                }
            }

            return volume
        }

        /**
         * 买
         */
        fun getBuyVolumes(vq: ViewQuotation, count: Int): Double {
            return getVolumes(vq, count, true)
        }

        /**
         * 卖
         */
        fun getSellVolumes(vq: ViewQuotation, count: Int): Double {
            return getVolumes(vq, count, false)
        }

        /**
         * 创建实例
         */
        fun create(snapshots: DZQuoteSnapshots): ViewQuotation {
            // Returns a QuotationImpl built from the snapshots; callers only see the ViewQuotation
            // type.
            return QuotationImpl(snapshots)
        }

        /** 创建API接口对象 */
        fun create(priceValue: Double, volumeValue: Double, brokerValue: Long): VolumePrice {
            // Each call yields a new fixed VolumePrice whose getters return the captured
            // arguments, overriding the NaN and 0 defaults.
            return object : VolumePrice {
                override val price: Double
                    get() = priceValue
                override val volume: Double
                    get() = volumeValue
                override val broker: Long
                    get() = brokerValue
            }
        }
    }

    /**
     * One order-book level. The defaults mark values as absent (NaN price and volume, broker 0),
     * so an implementation may override only what it has.
     */
    interface VolumePrice {
        val price: Double 
            get() = java.lang.Double.NaN
        val volume: Double 
            get() = java.lang.Double.NaN
        val broker: Long 
            get() = 0L
    }


}
