/*
 * Adapts one DZQuoteSnapshots record to the ViewQuotation interface, so views read quote fields
 * through typed properties instead of the raw snapshot. Nearly every getter reads the wrapped
 * snapshot at call time, so its values follow any later change to that snapshot. Numeric strings
 * are parsed through toD, which falls back to NaN. Change, change percent, amplitude and aggregate
 * market value go through QuoteUtils, with NaN guards on some inputs. The twelve-level order book
 * is rebuilt into new lists on each access. Besides the snapshot, the object keeps its own
 * copy-push flag, selection flag, mark string and optional up/down/even counts; copying and
 * release are handed to a new DataCopyHelper per call, and equals and hashCode rest on the
 * market-and-code key.
 */
package com.velvono.quote.entity

import com.velvono.common.KeyMark
import com.velvono.quote.entity.ViewQuotation.VolumePrice
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

import dz.app.quote.bean.DZQuoteSnapshots

/**
 * The constructor keeps a reference to the snapshot rather than a copy. The setters for dec,
 * tradeRate, code and market id write straight into it, and every DataCopyHelper call receives
 * that same instance.
 */
class QuotationImpl(private var snapshots: DZQuoteSnapshots) : ViewQuotation {

    /**
     * Number of order book levels per side. getBuy and getSell accept indices 0 to 11, which
     * matches the twelve entries built by buys and sells, so changing this value without changing
     * those lists breaks the lookup.
     */
    private val bsCount = 12
    /**
     * Set by copyPush and setCopyPushState, cleared by clearCopyPushState and reported by
     * isCopyPush. It lives only on this wrapper, never in the snapshot.
     */
    private var copyPushed = false
    /**
     * Selection state behind isSelected, held on the wrapper and not in the snapshot.
     */
    private var selected = false
    /**
     * Source of up, down and even. It stays null until copy(ViewUpDownEven) is called, and while
     * it is null each of those getters returns 0.
     */
    private var upDownEven: ViewUpDownEven? = null
    override val adrExchangeRate: Double get() {
        return snapshots.c_adr_exch_rate
    }

    override val aggregateMarketValue: Double get() {
        return QuoteUtils.getMv(snapshots.now, NumberUtils.toDouble(snapshots.all_capital))
    }

    override val allAsset: Double get() {
        // Properties backed by toD, like this one, return NaN when the snapshot string cannot be
        // parsed.
        return toD(snapshots.all_asset)
    }

    override val allCapital: Double get() {
        return toD(snapshots.all_capital)
    }

    override val amount: Double get() {
        return snapshots.amount
    }

    override val auctionLowPrice: Double get() {
        return snapshots.auction_low_price
    }

    override val auctionNoMatchVolume: Double get() {
        return snapshots.auction_no_match_vol
    }

    override val auctionPrice: Double get() {
        return snapshots.auction_price
    }

    override val auctionRefPrice: Double get() {
        return snapshots.auction_ref_price
    }

    override val auctionUpPrice: Double get() {
        return snapshots.auction_up_price
    }

    override val auctionVolume: Double get() {
        return snapshots.auction_vol
    }

    override val avg: Double get() {
        return snapshots.avg
    }

    override val avgTurnover: Double get() {
        return toD(snapshots.avg_turnover)
    }

    override val avgVolume: Double get() {
        return toD(snapshots.avg_volume)
    }

    override val basicDataType: String get() {
        return snapshots.basic_data_type.toString()
    }

    override val breakEven: Double get() {
        return toD(snapshots.break_even)
    }

    override val businessProfit: Double get() {
        return toD(snapshots.business_profit)
    }

    override fun getBuy(index: Int): VolumePrice? {
        // Range-checks against bsCount first, then builds the whole twelve-level buys list and
        // picks one entry. getBuy(3) returns the level made from buy_price_3, buy_volume_3 and
        // buy_broker_3, while getBuy(-1) or getBuy(12) returns null without reading the snapshot.
        return if (index in 0 until bsCount) buys[index] else null
    }

    override val buyAmount: Double get() {
        return snapshots.buy_amount
    }

    override val buyVolume: Double get() {
        return snapshots.buy_volume
    }

    override val buys: List<VolumePrice> get() {
        // Creates a new list of twelve VolumePrice entries on every read, in level order 0 to 11,
        // each from the matching price, volume and broker fields with the broker converted to
        // Long. Reading this list once is cheaper than calling getBuy per level, because getBuy
        // rebuilds the list on each call.
        return arrayListOf(ViewQuotation.create(snapshots.buy_price_0, snapshots.buy_volume_0, snapshots.buy_broker_0.toLong()), ViewQuotation.create(snapshots.buy_price_1, snapshots.buy_volume_1, snapshots.buy_broker_1.toLong()), ViewQuotation.create(snapshots.buy_price_2, snapshots.buy_volume_2, snapshots.buy_broker_2.toLong()), ViewQuotation.create(snapshots.buy_price_3, snapshots.buy_volume_3, snapshots.buy_broker_3.toLong()), ViewQuotation.create(snapshots.buy_price_4, snapshots.buy_volume_4, snapshots.buy_broker_4.toLong()), ViewQuotation.create(snapshots.buy_price_5, snapshots.buy_volume_5, snapshots.buy_broker_5.toLong()), ViewQuotation.create(snapshots.buy_price_6, snapshots.buy_volume_6, snapshots.buy_broker_6.toLong()), ViewQuotation.create(snapshots.buy_price_7, snapshots.buy_volume_7, snapshots.buy_broker_7.toLong()), ViewQuotation.create(snapshots.buy_price_8, snapshots.buy_volume_8, snapshots.buy_broker_8.toLong()), ViewQuotation.create(snapshots.buy_price_9, snapshots.buy_volume_9, snapshots.buy_broker_9.toLong()), ViewQuotation.create(snapshots.buy_price_10, snapshots.buy_volume_10, snapshots.buy_broker_10.toLong()), ViewQuotation.create(snapshots.buy_price_11, snapshots.buy_volume_11, snapshots.buy_broker_11.toLong()))
    }

    override val cashFlowPs: Double get() {
        return snapshots.cash_flow_ps
    }

    override val cashPs: Double get() {
        return snapshots.cash_ps
    }

    override val change: Double get() {
        // A NaN price_rise is replaced with 0.0 before QuoteUtils.getChange sees it. For example,
        // now 10.5, prev_close 10.0 and price_rise NaN are passed as 10.5, 10.0 and 0.0.
        return QuoteUtils.getChange(snapshots.now, snapshots.prev_close, if (snapshots.price_rise.isNaN()) 0.0 else snapshots.price_rise)
    }

    override val changePct: Double get() {
        // Applies the same NaN guard as change, here to price_rise_rate, before calling
        // QuoteUtils.getChangePercent.
        return QuoteUtils.getChangePercent(snapshots.now, snapshots.prev_close, if (snapshots.price_rise_rate.isNaN()) 0.0 else snapshots.price_rise_rate)
    }

    override val circCapital: Double get() {
        return toD(snapshots.circ_capital)
    }

    override val circValue: Double get() {
        return snapshots.circ_value.toDouble()
    }

    override val code: String get() {
        return snapshots.code
    }

    override val curVolume: Double get() {
        return snapshots.cur_volume.toDouble()
    }

    override val currencyCode: String? get() {
        return snapshots.currency_code
    }

    override val dayChangeHold: Double get() {
        return snapshots.day_chg_hold
    }

    override val debtPs: Double get() {
        return snapshots.debt_ps
    }

    /**
     * Reads and writes go straight to snapshots.dec, so a value set here is seen by any other
     * holder of the same snapshot.
     */
    override var dec: Int
        get() {
            return snapshots.dec
        }
        set(dec) {
            snapshots.dec = dec
        }

    override val delistingDate: String? get() {
        return snapshots.delisting_date
    }

    override val delta: Double get() {
        return toD(snapshots.delta)
    }

    override val divLFY: Double get() {
        return snapshots.c_div_lfy
    }

    override val divTTM: Double get() {
        return snapshots.c_div_ttm
    }

    override val divYLFY: Double get() {
        return snapshots.c_div_y_lfy
    }

    override val divYTTM: Double get() {
        return snapshots.c_div_y_ttm
    }

    override val dividendPs: Double get() {
        return toD(snapshots.dividend_ps)
    }

    override val dorRightRate: Double get() {
        return snapshots.dor_right_rate.toDouble()
    }

    override val down: Int get() {
        // Returns 0 when upDownEven is null, the same as up and even.
        return upDownEven?.down ?: 0
    }

    override val englishName: String? get() {
        return snapshots.en_name
    }

    override val englishShortName: String? get() {
        return snapshots.en_short_name
    }

    override val even: Int get() {
        return upDownEven?.even ?: 0
    }

    override val exchangeId: Int get() {
        return snapshots.exchange_id
    }

    override val expireDate: String? get() {
        return snapshots.expire_date
    }

    override val fallLimit: Double get() {
        return snapshots.fall_limit
    }

    override val financing: String? get() {
        // Always null; no snapshot field backs it.
        return null
    }

    override val fundAssetSize: Double get() {
        return snapshots.f_asset_size
    }

    override val fundAssetsClass: String? get() {
        return snapshots.f_assets_class
    }

    @Deprecated("基金字段已经使用行情的均价了。")
    override val fundAvgPrice: Double get() {
        // Reads the same avg field as the avg property, so the two always agree.
        return snapshots.avg
    }

    override val fundCurrencyCode: String? get() {
        // Same source as currencyCode.
        return snapshots.currency_code
    }

    override val fundDivY: Double get() {
        return snapshots.f_div_y
    }

    override val fundIssueSize: Double get() {
        return snapshots.f_issue_size
    }

    override val fundNav: Double get() {
        return snapshots.f_nav
    }

    override val fuseBeginTime: String? get() {
        return snapshots.fuse_begin_time
    }

    override val fuseEndTime: String? get() {
        return snapshots.fuse_end_time
    }

    override val fuseLowPrice: Double get() {
        return snapshots.fuse_low_price
    }

    override val fuseRefPrice: Double get() {
        return snapshots.fuse_ref_price
    }

    override val fuseUpPrice: Double get() {
        return snapshots.fuse_up_price
    }

    override val futureDiffEndCount: String? get() {
        return snapshots.c_diff_ed_count
    }

    override val futureHighLowWater: Double get() {
        return snapshots.c_high_low_water
    }

    override val guidePrice: Double get() {
        return snapshots.guide_price
    }

    override val HKATS: String? get() {
        return snapshots.hkats
    }

    override val high: Double get() {
        return snapshots.high
    }

    override val historyHigh: Double get() {
        return snapshots.history_high
    }

    override val historyLow: Double get() {
        return snapshots.history_low
    }

    override val hold: Long get() {
        return snapshots.hold
    }

    override val idType: Int get() {
        // Fixed at 0 for every instance.
        return 0
    }

    override val incomeSeason: Double get() {
        return toD(snapshots.income_season)
    }

    override val indexName: String? get() {
        return snapshots.index_name
    }

    override val indexSp: Double get() {
        return toD(snapshots.index_sp)
    }

    override val indexWeight: Double get() {
        return toD(snapshots.index_weight)
    }

    override fun getKey(): String {
        // Combines market_id and code through UIUtils.getKey. equals and hashCode use this key, so
        // setCode or setMarketId changes how the object compares and hashes.
        return UIUtils.getKey(snapshots.market_id, snapshots.code)
    }

    override val lastPe: Double get() {
        return toD(snapshots.last_pe)
    }

    override val lastTradeDay: String? get() {
        return snapshots.last_trade_day
    }

    override val leverage: Double get() {
        return toD(snapshots.leverage)
    }

    override val leverageRatio: Double get() {
        return snapshots.leverage_ratio.toDouble()
    }

    override val listingDate: String? get() {
        return snapshots.listing_date
    }

    override val lotSize: Long get() {
        return snapshots.lot_size
    }

    override val low: Double get() {
        return snapshots.low
    }

    /**
     * Stored on the wrapper, not in the snapshot. The copy and release calls pass only the
     * snapshot to DataCopyHelper, so they cannot reach this value.
     */
    override var mark: String? = ""
        get() {
            return field
        }
        set(mark) {
            field = mark
        }

    override val marketCap: Double get() {
        return toD(snapshots.market_cap)
    }

    override val marketId: Int get() {
        return snapshots.market_id
    }

    override val marketValue: Double get() {
        return snapshots.market_value
    }

    override val minPriceDiff: Double get() {
        return snapshots.min_price_diff
    }

    override val moneyIn: Double get() {
        return snapshots.money_in
    }

    override val name: String? get() {
        return snapshots.name
    }

    override val netHold: Double get() {
        return snapshots.net_hold
    }

    override val open: Double get() {
        return snapshots.open
    }

    override val optionContractSize: String? get() {
        return snapshots.contract_size
    }

    override val optionIntrinsicValue: Double get() {
        return snapshots.c_intrinsic_value
    }

    override val optionMidPrice: Double get() {
        return snapshots.c_mid_price
    }

    override val optionOptIv: Double get() {
        return snapshots.c_opt_iv
    }

    override val optionTimeValue: Double get() {
        return snapshots.c_time_value
    }

    override val optionUsEu: Int get() {
        return snapshots.c_opt_us_eu
    }

    override val orderDiff: Double get() {
        return snapshots.order_diff.toDouble()
    }

    override val orderRate: Double get() {
        return snapshots.order_rate.toDouble()
    }

    override val otherType: String get() {
        return snapshots.other_type.toString()
    }

    override val pb2: Double get() {
        return snapshots.c_pb
    }

    /**
     * The stored value stays NaN until setPe is called; reads come from the snapshot.
     */
    override var pe: Double = Double.NaN
        get() {
            return snapshots.pe.toDouble()
        }
        set(pe) {
            // A missing or zero PE falls back to the static PE
            field = if (pe.isNaN() || pe == 0.0) peStatic2 else pe
        }

    override val peStatic: Double get() {
        return snapshots.pe_static.toDouble()
    }

    override val peStatic2: Double get() {
        // Reads c_pe_static, a different field from the pe_static read by peStatic. The pe setter
        // falls back to this value.
        return snapshots.c_pe_static
    }

    override val peTTM: Double get() {
        return snapshots.pe_ttm.toDouble()
    }

    override val peTTM2: Double get() {
        return snapshots.c_pe_ttm
    }

    override val perFund: Double get() {
        return snapshots.per_fund.toDouble()
    }

    override val perIncome: Double get() {
        return snapshots.per_income.toDouble()
    }

    override val perNoDistribute: Double get() {
        return toD(snapshots.per_no_distribute)
    }

    override val perPureAsset: Double get() {
        return snapshots.per_pure_asset.toDouble()
    }

    override val chPerPureAsset: Double get() {
        return toD(snapshots.ch_per_pure_asset)
    }

    override val postAmount: Double get() {
        return snapshots.post_amount
    }

    override fun getPostBuy(index: Int): VolumePrice? {
        // Post-market quotes expose a single level. Index 0 builds a new VolumePrice from the
        // post_buy fields, and any other index, including 1, returns null.
        return if (index == 0) ViewQuotation.create(snapshots.post_buy_price_0, snapshots.post_buy_volume_0, snapshots.post_buy_broker_0.toLong()) else null
    }

    override val postCurVolume: Double get() {
        return snapshots.post_cur_volume
    }

    override val postHigh: Double get() {
        return snapshots.post_high
    }

    override val postLow: Double get() {
        return snapshots.post_low
    }

    override val postPrice: Double get() {
        return snapshots.post_now
    }

    override fun getPostSell(index: Int): VolumePrice? {
        // Sell-side counterpart of getPostBuy, built from the post_sell fields and also limited to
        // index 0.
        return if (index == 0) ViewQuotation.create(snapshots.post_sell_price_0, snapshots.post_sell_volume_0, snapshots.post_sell_broker_0.toLong()) else null
    }

    override val postTime: String? get() {
        return snapshots.post_time
    }

    override val postTradeDay: String? get() {
        return snapshots.post_trade_day
    }

    override val postVolume: Double get() {
        return snapshots.post_volume
    }

    override val premium: Double get() {
        // Reads c_premium, the same field WCBBCPremium reads.
        return snapshots.c_premium
    }

    override val prevAmount: Double get() {
        return snapshots.prev_amount
    }

    override fun getPrevBuy(index: Int): VolumePrice? {
        // Built like getPostBuy but from the prev_buy fields; only index 0 returns a value.
        return if (index == 0) ViewQuotation.create(snapshots.prev_buy_price_0, snapshots.prev_buy_volume_0, snapshots.prev_buy_broker_0.toLong()) else null
    }

    override val prevClose: Double get() {
        // prev_close is also the base passed to QuoteUtils by change, changePct and the fallback
        // amplitude.
        return snapshots.prev_close
    }

    override val prevCurVolume: Double get() {
        return snapshots.prev_cur_volume
    }

    override val prevHigh: Double get() {
        return snapshots.prev_high
    }

    override val prevHold: Double get() {
        return snapshots.prev_hold.toDouble()
    }

    override val prevLow: Double get() {
        return snapshots.prev_low
    }

    override val prevPrice: Double get() {
        return snapshots.prev_now
    }

    override val prevReferPrice: Double get() {
        return snapshots.prev_refer_price
    }

    override fun getPrevSell(index: Int): VolumePrice? {
        // Sell-side counterpart of getPrevBuy, also limited to index 0.
        return if (index == 0) ViewQuotation.create(snapshots.prev_sell_price_0, snapshots.prev_sell_volume_0, snapshots.prev_sell_broker_0.toLong()) else null
    }

    override val prevSettle: Double get() {
        return snapshots.prev_settle
    }

    override val prevTime: String? get() {
        return snapshots.prev_time
    }

    override val prevTradeDay: String? get() {
        return snapshots.prev_trade_day
    }

    override val prevVolume: Double get() {
        return snapshots.prev_volume
    }

    override val price: Double get() {
        // Returns the snapshot's now field, the same current price that change, changePct and
        // aggregateMarketValue pass to QuoteUtils.
        return snapshots.now
    }

    /**
     * Infinity is treated the same as NaN. For example, with price_amplitude NaN, high 11, low 9
     * and prev_close 10, the result is whatever QuoteUtils.getAmplitude returns for 11, 9 and 10;
     * any finite snapshot value is returned unchanged.
     */
    override val priceAmplitude: Double get() {
        // Fall back to computing the amplitude when the snapshot carries no usable value
        return if (snapshots.price_amplitude.isNaN() || snapshots.price_amplitude.isInfinite()) QuoteUtils.getAmplitude(snapshots.high, snapshots.low, snapshots.prev_close) else snapshots.price_amplitude
    }

    override val priceRise: Double get() {
        return snapshots.price_rise
    }

    override val priceRiseRate: Double get() {
        return snapshots.price_rise_rate
    }

    override val provisionForBadDebt: Double get() {
        return toD(snapshots.provision_for_bad_debt)
    }

    override val quoteState: Int get() {
        return snapshots.quote_state
    }

    override val quoteStateString: String get() {
        // Maps quote_state codes 1 to 11 to fixed display labels; 0, negative codes and codes
        // above 11 give an empty string.
        return when (snapshots.quote_state) {
            1 -> "开盘竞价"
            2 -> "盘中停牌"
            3 -> "交易中"
            4 -> "午间休市"
            5 -> "已收盘"
            6 -> "盘前交易"
            7 -> "盘后交易"
            8 -> "开市集合竞价"
            9 -> "收市集合竞价"
            10 -> "等待开盘"
            11 -> "午休时间"
            else -> ""
        }
    }

    override val regularPay: Float get() {
        return snapshots.f_regular_pay.toFloat()
    }

    override val reportDate: String? get() {
        return snapshots.report_date
    }

    override val riseLimit: Double get() {
        return snapshots.rise_limit
    }

    override val riseRate: Double get() {
        return snapshots.rise_rate.toDouble()
    }

    override fun getSell(index: Int): VolumePrice? {
        // Applies the same bounds check and full list rebuild as getBuy, over the sells list.
        return if (index in 0 until bsCount) sells[index] else null
    }

    override val sellAmount: Double get() {
        return snapshots.sell_amount
    }

    override val sellVolume: Double get() {
        return snapshots.sell_volume
    }

    override val sells: List<VolumePrice> get() {
        // Twelve sell levels, built new on each read in the same way as buys.
        return arrayListOf(ViewQuotation.create(snapshots.sell_price_0, snapshots.sell_volume_0, snapshots.sell_broker_0.toLong()), ViewQuotation.create(snapshots.sell_price_1, snapshots.sell_volume_1, snapshots.sell_broker_1.toLong()), ViewQuotation.create(snapshots.sell_price_2, snapshots.sell_volume_2, snapshots.sell_broker_2.toLong()), ViewQuotation.create(snapshots.sell_price_3, snapshots.sell_volume_3, snapshots.sell_broker_3.toLong()), ViewQuotation.create(snapshots.sell_price_4, snapshots.sell_volume_4, snapshots.sell_broker_4.toLong()), ViewQuotation.create(snapshots.sell_price_5, snapshots.sell_volume_5, snapshots.sell_broker_5.toLong()), ViewQuotation.create(snapshots.sell_price_6, snapshots.sell_volume_6, snapshots.sell_broker_6.toLong()), ViewQuotation.create(snapshots.sell_price_7, snapshots.sell_volume_7, snapshots.sell_broker_7.toLong()), ViewQuotation.create(snapshots.sell_price_8, snapshots.sell_volume_8, snapshots.sell_broker_8.toLong()), ViewQuotation.create(snapshots.sell_price_9, snapshots.sell_volume_9, snapshots.sell_broker_9.toLong()), ViewQuotation.create(snapshots.sell_price_10, snapshots.sell_volume_10, snapshots.sell_broker_10.toLong()), ViewQuotation.create(snapshots.sell_price_11, snapshots.sell_volume_11, snapshots.sell_broker_11.toLong()))
    }

    override val settle: Double get() {
        return snapshots.settle
    }

    override val shareHolderEquity: Double get() {
        return toD(snapshots.shareholder_equity)
    }

    override val shortName: String? get() {
        return snapshots.short_name
    }

    override val showUnit: String? get() {
        return snapshots.show_unit
    }

    override val spreadTableCode: String? get() {
        return snapshots.spread_table_code
    }

    override val stretchBand: Double get() {
        return toD(snapshots.sretch_band)
    }

    override val strikePrice: Double get() {
        return snapshots.strike_price
    }

    override val strikeRatio: Double get() {
        return snapshots.strike_ratio
    }

    override val strongRate: Double get() {
        return snapshots.strong_rate.toDouble()
    }

    override val subType: String get() {
        return snapshots.sub_type.toString()
    }

    override val subscriptionRate: Double get() {
        return snapshots.subscription_rate.toDouble()
    }

    override val symbolFlag: Int get() {
        return snapshots.sym_flag
    }

    override val time: String? get() {
        return snapshots.time
    }

    override val tradeCode: String? get() {
        return snapshots.trade_code
    }

    override val tradeCount: Long get() {
        return snapshots.trade_count.toLong()
    }

    override val tradeDay: String? get() {
        return snapshots.trade_day
    }

    /**
     * The setter multiplies by 100 and stores the result as a Float, and it ignores NaN input, so
     * the previous snapshot value stays. The getter returns the stored value without scaling it
     * back, so setting 0.035 and then reading gives 3.5.
     */
    override var tradeRate: Double
        get() {
            return snapshots.trade_rate.toDouble()
        }
        set(tradeRate) {
            // Stored as a percentage
            if (!tradeRate.isNaN()) snapshots.trade_rate = (tradeRate * 100.0f).toFloat()
        }

    override val tradeState: Int get() {
        return snapshots.trade_state
    }

    override val tradeStateString: String? get() {
        // The label comes from the snapshot's own getTradeStateBy, whereas quoteStateString maps
        // its codes inside this class.
        return snapshots.getTradeStateBy()
    }

    override val tradeTimeId: Int get() {
        return snapshots.trade_time_id
    }

    override val tradeTimeType: Int get() {
        return snapshots.trade_time_type
    }

    override val traditionalName: String? get() {
        return snapshots.tr_name
    }

    override val traditionalShortName: String? get() {
        return snapshots.tr_short_name
    }

    override val turnover: Double get() {
        return toD(snapshots.turnover)
    }

    override val up: Int get() {
        return upDownEven?.up ?: 0
    }

    override val volume: Double get() {
        return snapshots.volume.toDouble()
    }

    override val volumeRate: Double get() {
        return snapshots.volume_rate.toDouble()
    }

    override val WCBBCBreakEvenPrice: Double get() {
        return snapshots.c_break_even_price
    }

    override val WCBBCDelta: Double get() {
        return snapshots.c_delta
    }

    override val WCBBCDiffRecyclePriceRate: Double get() {
        return snapshots.c_diff_r_p_rate
    }

    override val WCBBCEffLeverageRatio: Double get() {
        return snapshots.c_eff_leverage_ratio
    }

    override val WCBBCExchangePrice: Double get() {
        return snapshots.c_exch_price
    }

    override val WCBBCLeverageRatio: Double get() {
        return snapshots.c_leverage_ratio
    }

    override val WCBBCPremium: Double get() {
        // Reads the same field as premium.
        return snapshots.c_premium
    }

    override val WCBBCPriceInOut: Double get() {
        return snapshots.c_ud_stk_p_rate
    }

    override val warrantInMarket: Double get() {
        return toD(snapshots.warrant_in_market)
    }

    override val warrantInMarketPercent: Double get() {
        return snapshots.warrant_in_market_per.toDouble()
    }

    override val weekHigh52: Double get() {
        return snapshots.week52_high
    }

    override val weekLow52: Double get() {
        return snapshots.week52_low
    }

    override val yearEnd: String? get() {
        return snapshots.year_end
    }

    override val yearHigh: Double get() {
        return snapshots.year_high
    }

    override val yearHighPe: Double get() {
        return toD(snapshots.year_high_pe)
    }

    override val yearHighYield: Double get() {
        return toD(snapshots.year_high_yield)
    }

    override val yearLow: Double get() {
        return snapshots.year_low
    }

    override val yearLowPe: Double get() {
        return toD(snapshots.year_low_pe)
    }

    override val yearLowYield: Double get() {
        return toD(snapshots.year_low_yield)
    }

    override val yearYield: Double get() {
        return toD(snapshots.year_yield)
    }

    override fun isCopyPush(): Boolean {
        return copyPushed
    }

    override var isSelected: Boolean
        get() {
            return selected
        }
        set(isSelected) {
            this.selected = isSelected
        }

    override fun setCode(code: String) {
        // Changing the code changes getKey. An instance held in a hash-based collection therefore
        // has to be removed before this call and added again afterwards.
        snapshots.code = code
    }

    override fun setCopyPushState(isCopyPush: Boolean) {
        copyPushed = isCopyPush
    }

    override fun setMarketId(marketId: Int) {
        // Changes getKey in the same way as setCode, with the same effect on hash-based
        // collections.
        snapshots.market_id = marketId
    }


    override fun copy(upDownEven: ViewUpDownEven?) {
        // Only replaces the up/down/even reference and leaves the snapshot untouched. Passing null
        // makes up, down and even return 0 again.
        this.upDownEven = upDownEven
    }

    override fun copyPush(push: ViewQuotation) {
        // Marks the copy-push state before delegating, so isCopyPush reports true from this call
        // until clearCopyPushState or setCopyPushState(false) runs.
        setCopyPushState(true)
        // A new DataCopyHelper is created for this call and for each copy, copyPostData,
        // copyPrevData and release call, so no helper instance is reused. Each helper receives the
        // wrapped snapshot and, where given, the other quotation.
        DataCopyHelper().copyPush(snapshots, push)
    }

    override fun copyPostData(vq: ViewQuotation) {
        // Delegates to copyPostData on a new helper, passing the wrapped snapshot and vq; the
        // copy-push flag is not touched.
        DataCopyHelper().copyPostData(snapshots, vq)
    }

    override fun copyPrevData(vq: ViewQuotation) {
        // Delegates to copyPrevData on a new helper, passing the wrapped snapshot and vq; the
        // copy-push flag is not touched.
        DataCopyHelper().copyPrevData(snapshots, vq)
    }

    override fun clearCopyPushState() {
        copyPushed = false
    }

    override fun copy(vq: ViewQuotation) {
        // General copy: passes the wrapped snapshot and vq to a new helper. Unlike copyPush, it
        // leaves the copy-push flag as it is.
        DataCopyHelper().copy(snapshots, vq)
    }

    override fun release() {
        // Delegates release of the wrapped snapshot to a new helper. The selection flag, copy-push
        // flag, mark and up/down/even reference on this wrapper keep their values.
        DataCopyHelper().release(snapshots)
    }

    private fun toD(value: String?): Double {
        // Every string-backed numeric property goes through this method with NaN as the fallback,
        // so callers should expect NaN, not 0, when a value is missing or cannot be parsed.
        return NumberUtils.toDouble(value, Double.NaN)
    }

    override fun equals(other: Any?): Boolean {
        // Any KeyMark with the same key counts as equal, not only a QuotationImpl. A non-KeyMark
        // argument makes the right-hand side null, so it can equal only a null key.
        return if (this === other) true else getKey() == (other as? KeyMark)?.getKey()
    }

    override fun hashCode(): Int {
        // Hashes the same key that equals compares, so two instances with equal keys also have
        // equal hash codes.
        return getKey().hashCode()
    }

    override fun toString(): String {
        with(snapshots) {
            // Inside with(snapshots), this refers to the snapshot, so the text starts with the
            // snapshot's own toString and then appends the level-0 buy and sell prices, for
            // example ",b0=10.1, s0=10.2".
            return "${this.toString()},b0=$buy_price_0, s0=$sell_price_0"
        }
    }
}
