package com.velvono.quote.entity

import com.velvono.common.KeyMark
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

import dz.app.quote.bean.DZQuoteSnapshots

/**
 * Wraps one mutable DZQuoteSnapshots and reads it live, so getters reflect whatever the copy
 * methods last wrote into it. Setters change the snapshot itself, and anyone else holding the same
 * snapshot sees those changes.
 */
class QuotationImpl(private var snapshots: DZQuoteSnapshots) : ViewQuotation {

    /**
     * Depth of the order book on each side. It must match the twelve levels, 0 through 11, that
     * getBuys and getSells build.
     */
    private val bsCount = 12
    private var copyPushed = false
    /**
     * Starts as an empty string rather than null, so getMark returns "" until setMark is called.
     */
    private var mark: String? = ""
    private var selected = false
    private var upDownEven: ViewUpDownEven? = null
    override fun getAdrExchangeRate(): Double {
        return snapshots.c_adr_exch_rate
    }

    override fun getAggregateMarketValue(): Double {
        // The market value is derived from the current price and total capital. The capital is
        // held as a string in the snapshot, so it is parsed here before use.
        return QuoteUtils.getMv(snapshots.now, NumberUtils.toDouble(snapshots.all_capital))
    }

    override fun getAllAsset(): Double {
        return toD(snapshots.all_asset)
    }

    override fun getAllCapital(): Double {
        return toD(snapshots.all_capital)
    }

    override fun getAmount(): Double {
        return snapshots.amount
    }

    override fun getAuctionLowPrice(): Double {
        return snapshots.auction_low_price
    }

    override fun getAuctionNoMatchVolume(): Double {
        return snapshots.auction_no_match_vol
    }

    override fun getAuctionPrice(): Double {
        return snapshots.auction_price
    }

    override fun getAuctionRefPrice(): Double {
        return snapshots.auction_ref_price
    }

    override fun getAuctionUpPrice(): Double {
        return snapshots.auction_up_price
    }

    override fun getAuctionVolume(): Double {
        return snapshots.auction_vol
    }

    override fun getAvg(): Double {
        return snapshots.avg
    }

    override fun getAvgTurnover(): Double {
        return toD(snapshots.avg_volume)
    }

    override fun getAvgVolume(): Double {
        return toD(snapshots.avg_volume)
    }

    override fun getBasicDataType(): String {
        return snapshots.basic_data_type.toString()
    }

    override fun getBreakEven(): Double {
        return toD(snapshots.break_even)
    }

    /**
     * An index outside 0..11 returns null instead of throwing. Each call builds the full 12-level
     * list and then picks one entry.
     */
    override fun getBuy(index: Int): VolumePrice? {
        return if (index in 0 until bsCount) getBuys()[index] else null
    }

    override fun getBuyAmount(): Double {
        return snapshots.buy_amount
    }

    override fun getBuyVolume(): Double {
        return snapshots.buy_volume
    }

    override fun getBuys(): List<VolumePrice> {
        // Index 0 is level 0 of the bid side, up to index 11. A fresh list is built on every call,
        // so changing it has no effect on the snapshot.
        return arrayListOf(ViewQuotation.create(snapshots.buy_price_0, snapshots.buy_volume_0, snapshots.buy_broker_0), ViewQuotation.create(snapshots.buy_price_1, snapshots.buy_volume_1, snapshots.buy_broker_1), ViewQuotation.create(snapshots.buy_price_2, snapshots.buy_volume_2, snapshots.buy_broker_2), ViewQuotation.create(snapshots.buy_price_3, snapshots.buy_volume_3, snapshots.buy_broker_3), ViewQuotation.create(snapshots.buy_price_4, snapshots.buy_volume_4, snapshots.buy_broker_4), ViewQuotation.create(snapshots.buy_price_5, snapshots.buy_volume_5, snapshots.buy_broker_5), ViewQuotation.create(snapshots.buy_price_6, snapshots.buy_volume_6, snapshots.buy_broker_6), ViewQuotation.create(snapshots.buy_price_7, snapshots.buy_volume_7, snapshots.buy_broker_7), ViewQuotation.create(snapshots.buy_price_8, snapshots.buy_volume_8, snapshots.buy_broker_8), ViewQuotation.create(snapshots.buy_price_9, snapshots.buy_volume_9, snapshots.buy_broker_9), ViewQuotation.create(snapshots.buy_price_10, snapshots.buy_volume_10, snapshots.buy_broker_10), ViewQuotation.create(snapshots.buy_price_11, snapshots.buy_volume_11, snapshots.buy_broker_11))
    }

    override fun getCashFlowPs(): Double {
        return snapshots.cash_flow_ps
    }

    override fun getCashPs(): Double {
        return snapshots.cash_ps
    }

    override fun getChange(): Double {
        // A NaN price_rise is replaced by 0.0 before it is passed as the third argument, so NaN
        // never reaches QuoteUtils through that parameter.
        return QuoteUtils.getChange(snapshots.now, snapshots.prev_close, if (snapshots.price_rise.isNaN()) 0.0 else snapshots.price_rise)
    }

    override fun getChangePct(): Double {
        // Same NaN-to-0.0 substitution as getChange, applied to price_rise_rate.
        return QuoteUtils.getChangePercent(snapshots.now, snapshots.prev_close, if (snapshots.price_rise_rate.isNaN()) 0.0 else snapshots.price_rise_rate)
    }

    override fun getCircCapital(): Double {
        return toD(snapshots.circ_capital)
    }

    override fun getCircValue(): Double {
        return snapshots.circ_value.toDouble()
    }

    override fun getCode(): String {
        return snapshots.code
    }

    override fun getCurVolume(): Double {
        return snapshots.cur_volume
    }

    override fun getCurrencyCode(): String? {
        return snapshots.currency_code
    }

    override fun getDayChangeHold(): Double {
        return snapshots.day_chg_hold
    }

    override fun getDebtPs(): Double {
        return snapshots.debt_ps
    }

    override fun getDec(): Int {
        return snapshots.dec
    }

    override fun getDelistingDate(): String? {
        return snapshots.delisting_date
    }

    override fun getDelta(): Double {
        return toD(snapshots.delta)
    }

    override fun getDivLFY(): Double {
        return snapshots.c_div_lfy
    }

    override fun getDivTTM(): Double {
        return snapshots.c_div_ttm
    }

    override fun getDivYLFY(): Double {
        return snapshots.c_div_y_lfy
    }

    override fun getDivYTTM(): Double {
        return snapshots.c_div_y_ttm
    }

    override fun getDividendPs(): Double {
        return toD(snapshots.dividend_ps)
    }

    override fun getDorRightRate(): Double {
        return snapshots.dor_right_rate
    }

    override fun getDown(): Int {
        // The up, down and even counts come only from the object last passed to copy(upDownEven).
        // They read 0 before that call, or after null has been passed.
        return upDownEven?.getDown() ?: 0
    }

    override fun getEnglishName(): String? {
        return snapshots.en_name
    }

    override fun getEnglishShortName(): String? {
        return snapshots.en_short_name
    }

    override fun getEven(): Int {
        return upDownEven?.getEven() ?: 0
    }

    override fun getExchangeId(): Int {
        return snapshots.exchange_id
    }

    override fun getExpireDate(): String? {
        return snapshots.expire_date
    }

    override fun getFallLimit(): Double {
        return snapshots.fall_limit
    }

    override fun getFinancing(): String? {
        // Always null. This snapshot carries no financing field.
        return null
    }

    override fun getFundAssetSize(): Double {
        return snapshots.f_asset_size
    }

    override fun getFundAssetsClass(): String? {
        return snapshots.f_assets_class
    }

    @Deprecated("基金字段已经使用行情的均价了。")
    override fun getFundAvgPrice(): Double {
        return snapshots.avg
    }

    override fun getFundCurrencyCode(): String? {
        return snapshots.currency_code
    }

    override fun getFundDivY(): Double {
        return snapshots.f_div_y
    }

    override fun getFundIssueSize(): Double {
        return snapshots.f_issue_size
    }

    override fun getFundNav(): Double {
        return snapshots.f_nav
    }

    override fun getFuseBeginTime(): String? {
        return snapshots.fuse_begin_time
    }

    override fun getFuseEndTime(): String? {
        return snapshots.fuse_end_time
    }

    override fun getFuseLowPrice(): Double {
        return snapshots.fuse_low_price
    }

    override fun getFuseRefPrice(): Double {
        return snapshots.fuse_ref_price
    }

    override fun getFuseUpPrice(): Double {
        return snapshots.fuse_up_price
    }

    override fun getFutureDiffEndCount(): String? {
        return snapshots.c_diff_ed_count
    }

    override fun getFutureHighLowWater(): Double {
        return snapshots.c_high_low_water
    }

    override fun getGuidePrice(): Double {
        return snapshots.guide_price
    }

    override fun getHKATS(): String? {
        return snapshots.hkats
    }

    override fun getHigh(): Double {
        return snapshots.high
    }

    override fun getHistoryHigh(): Double {
        return snapshots.history_high
    }

    override fun getHistoryLow(): Double {
        return snapshots.history_low
    }

    override fun getHold(): Long {
        return snapshots.hold
    }

    override fun getIdType(): Int {
        // Always 0, whatever the snapshot holds.
        return 0
    }

    override fun getIncomeSeason(): Double {
        return toD(snapshots.income_season)
    }

    override fun getIndexName(): String? {
        return snapshots.index_name
    }

    override fun getIndexSp(): Double {
        return toD(snapshots.index_sp)
    }

    override fun getIndexWeight(): Double {
        return toD(snapshots.index_weight)
    }

    override fun getKey(): String {
        // The key is built from the market id and the code. setMarketId and setCode therefore
        // change both the key and the result of equals.
        return UIUtils.getKey(snapshots.market_id, snapshots.code)
    }

    override fun getLastPe(): Double {
        return toD(snapshots.last_pe)
    }

    override fun getLastTradeDay(): String? {
        return snapshots.last_trade_day
    }

    override fun getLeverage(): Double {
        return toD(snapshots.leverage)
    }

    override fun getLeverageRatio(): Double {
        return snapshots.leverage_ratio
    }

    override fun getListingDate(): String? {
        return snapshots.listing_date
    }

    override fun getLotSize(): Long {
        return snapshots.lot_size
    }

    override fun getLow(): Double {
        return snapshots.low
    }

    override fun getMark(): String? {
        return mark
    }

    override fun getMarketCap(): Double {
        return toD(snapshots.market_cap)
    }

    override fun getMarketId(): Int {
        return snapshots.market_id
    }

    override fun getMarketValue(): Double {
        return snapshots.market_value
    }

    override fun getMinPriceDiff(): Double {
        return snapshots.min_price_diff
    }

    override fun getMoneyIn(): Double {
        return snapshots.money_in
    }

    override fun getName(): String? {
        return snapshots.name
    }

    override fun getNetHold(): Double {
        return snapshots.net_hold
    }

    override fun getOpen(): Double {
        return snapshots.open
    }

    override fun getOptionContractSize(): String? {
        return snapshots.contract_size
    }

    override fun getOptionIntrinsicValue(): Double {
        return snapshots.c_intrinsic_value
    }

    override fun getOptionMidPrice(): Double {
        return snapshots.c_mid_price
    }

    override fun getOptionOptIv(): Double {
        return snapshots.c_opt_iv
    }

    override fun getOptionTimeValue(): Double {
        return snapshots.c_time_value
    }

    override fun getOptionUsEu(): Int {
        return snapshots.c_opt_us_eu
    }

    override fun getOrderDiff(): Double {
        return snapshots.order_diff.toDouble()
    }

    override fun getOrderRate(): Double {
        return snapshots.order_rate.toDouble()
    }

    override fun getOtherType(): String {
        return snapshots.other_type.toString()
    }

    override fun getPb2(): Double {
        return snapshots.c_pb
    }

    override fun getPe(): Double {
        return snapshots.pe
    }

    override fun getPeStatic(): Double {
        return snapshots.pe_static
    }

    override fun getPeStatic2(): Double {
        return snapshots.c_pe_static
    }

    override fun getPeTTM(): Double {
        return snapshots.pe_ttm
    }

    override fun getPeTTM2(): Double {
        return snapshots.c_pe_ttm
    }

    override fun getPerFund(): Double {
        return snapshots.per_fund
    }

    override fun getPerIncome(): Double {
        return snapshots.per_income
    }

    override fun getPerNoDistribute(): Double {
        return toD(snapshots.per_no_distribute)
    }

    override fun getPerPureAsset(): Double {
        return snapshots.per_pure_asset
    }

    override fun getPostAmount(): Double {
        return snapshots.post_amount
    }

    override fun getPostBuy(index: Int): VolumePrice? {
        // Only level 0 of post-market depth exists. Any other index returns null. The broker value
        // is widened to Long to fit ViewQuotation.create.
        return if (index == 0) ViewQuotation.create(snapshots.post_buy_price_0, snapshots.post_buy_volume_0, snapshots.post_buy_broker_0.toLong()) else null
    }

    override fun getPostCurVolume(): Double {
        return snapshots.post_cur_volume
    }

    override fun getPostHigh(): Double {
        return snapshots.post_high
    }

    override fun getPostLow(): Double {
        return snapshots.post_low
    }

    override fun getPostPrice(): Double {
        return snapshots.post_now
    }

    override fun getPostSell(index: Int): VolumePrice? {
        // Same single-level rule as getPostBuy.
        return if (index == 0) ViewQuotation.create(snapshots.post_sell_price_0, snapshots.post_sell_volume_0, snapshots.post_sell_broker_0.toLong()) else null
    }

    override fun getPostTime(): String? {
        return snapshots.post_time
    }

    override fun getPostTradeDay(): String? {
        return snapshots.post_trade_day
    }

    override fun getPostVolume(): Double {
        return snapshots.post_volume
    }

    override fun getPremium(): Double {
        return snapshots.c_premium
    }

    override fun getPrevAmount(): Double {
        return snapshots.prev_amount
    }

    override fun getPrevBuy(index: Int): VolumePrice? {
        // Same single-level rule, applied to previous-session depth.
        return if (index == 0) ViewQuotation.create(snapshots.prev_buy_price_0, snapshots.prev_buy_volume_0, snapshots.prev_buy_broker_0.toLong()) else null
    }

    override fun getPrevClose(): Double {
        return snapshots.prev_close
    }

    override fun getPrevCurVolume(): Double {
        return snapshots.prev_cur_volume
    }

    override fun getPrevHigh(): Double {
        return snapshots.prev_high
    }

    override fun getPrevHold(): Double {
        return snapshots.prev_hold
    }

    override fun getPrevLow(): Double {
        return snapshots.prev_low
    }

    override fun getPrevPrice(): Double {
        return snapshots.prev_now
    }

    override fun getPrevReferPrice(): Double {
        return snapshots.prev_refer_price
    }

    override fun getPrevSell(index: Int): VolumePrice? {
        // Same single-level rule, applied to previous-session depth.
        return if (index == 0) ViewQuotation.create(snapshots.prev_sell_price_0, snapshots.prev_sell_volume_0, snapshots.prev_sell_broker_0.toLong()) else null
    }

    override fun getPrevSettle(): Double {
        return snapshots.prev_settle
    }

    override fun getPrevTime(): String? {
        return snapshots.prev_time
    }

    override fun getPrevTradeDay(): String? {
        return snapshots.prev_trade_day
    }

    override fun getPrevVolume(): Double {
        return snapshots.prev_volume
    }

    override fun getPrice(): Double {
        return snapshots.now
    }

    override fun getPriceAmplitude(): Double {
        // Fall back to computing the amplitude when the snapshot carries no usable value
        return if (snapshots.price_amplitude.isNaN() || snapshots.price_amplitude.isInfinite()) QuoteUtils.getAmplitude(snapshots.high, snapshots.low, snapshots.prev_close) else snapshots.price_amplitude
    }

    override fun getPriceRise(): Double {
        return snapshots.price_rise
    }

    override fun getPriceRiseRate(): Double {
        return snapshots.price_rise_rate
    }

    override fun getProvisionForBadDebt(): Double {
        return toD(snapshots.provision_for_bad_debt)
    }

    override fun getQuoteState(): Int {
        return snapshots.quote_state
    }

    override fun getQuoteStateString(): String {
        // Maps the numeric quote state to a display label. Any code outside 1..11 yields an empty
        // string, never null.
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

    override fun getRegularPay(): Float {
        return snapshots.f_regular_pay.toFloat()
    }

    override fun getReportDate(): String? {
        return snapshots.report_date
    }

    override fun getRiseLimit(): Double {
        return snapshots.rise_limit
    }

    override fun getRiseRate(): Double {
        return snapshots.rise_rate
    }

    override fun getSell(index: Int): VolumePrice? {
        // Same bounds rule as getBuy: indices outside 0..11 return null.
        return if (index in 0 until bsCount) getSells()[index] else null
    }

    override fun getSellAmount(): Double {
        return snapshots.sell_amount
    }

    override fun getSellVolume(): Double {
        return snapshots.sell_volume
    }

    override fun getSells(): List<VolumePrice> {
        // Index 0 is level 0 of the ask side, up to index 11. A new list is built on every call.
        return arrayListOf(ViewQuotation.create(snapshots.sell_price_0, snapshots.sell_volume_0, snapshots.sell_broker_0), ViewQuotation.create(snapshots.sell_price_1, snapshots.sell_volume_1, snapshots.sell_broker_1), ViewQuotation.create(snapshots.sell_price_2, snapshots.sell_volume_2, snapshots.sell_broker_2), ViewQuotation.create(snapshots.sell_price_3, snapshots.sell_volume_3, snapshots.sell_broker_3), ViewQuotation.create(snapshots.sell_price_4, snapshots.sell_volume_4, snapshots.sell_broker_4), ViewQuotation.create(snapshots.sell_price_5, snapshots.sell_volume_5, snapshots.sell_broker_5), ViewQuotation.create(snapshots.sell_price_6, snapshots.sell_volume_6, snapshots.sell_broker_6), ViewQuotation.create(snapshots.sell_price_7, snapshots.sell_volume_7, snapshots.sell_broker_7), ViewQuotation.create(snapshots.sell_price_8, snapshots.sell_volume_8, snapshots.sell_broker_8), ViewQuotation.create(snapshots.sell_price_9, snapshots.sell_volume_9, snapshots.sell_broker_9), ViewQuotation.create(snapshots.sell_price_10, snapshots.sell_volume_10, snapshots.sell_broker_10), ViewQuotation.create(snapshots.sell_price_11, snapshots.sell_volume_11, snapshots.sell_broker_11))
    }

    override fun getSettle(): Double {
        return snapshots.settle
    }

    override fun getShareHolderEquity(): Double {
        return toD(snapshots.shareholder_equity)
    }

    override fun getShortName(): String? {
        return snapshots.short_name
    }

    override fun getShowUnit(): String? {
        return snapshots.show_unit
    }

    override fun getSpreadTableCode(): String? {
        return snapshots.spread_table_code
    }

    override fun getStretchBand(): Double {
        return toD(snapshots.sretch_band)
    }

    override fun getStrikePrice(): Double {
        return snapshots.strike_price
    }

    override fun getStrikeRatio(): Double {
        return snapshots.strike_ratio
    }

    override fun getStrongRate(): Double {
        return snapshots.strong_rate
    }

    override fun getSubType(): String {
        return snapshots.sub_type.toString()
    }

    override fun getSubscriptionRate(): Double {
        return snapshots.subscription_rate
    }

    override fun getSymbolFlag(): Int {
        return snapshots.sym_flag
    }

    override fun getTime(): String? {
        return snapshots.time
    }

    override fun getTradeCode(): String? {
        return snapshots.trade_code
    }

    override fun getTradeCount(): Long {
        return snapshots.trade_count
    }

    override fun getTradeDay(): String? {
        return snapshots.trade_day
    }

    override fun getTradeRate(): Double {
        return snapshots.trade_rate.toDouble()
    }

    override fun getTradeState(): Int {
        return snapshots.trade_state
    }

    override fun getTradeStateString(): String? {
        return snapshots.getTradeStateBy()
    }

    override fun getTradeTimeId(): Int {
        return snapshots.trade_time_id
    }

    override fun getTradeTimeType(): Int {
        return snapshots.trade_time_type
    }

    override fun getTraditionalName(): String? {
        return snapshots.tr_name
    }

    override fun getTraditionalShortName(): String? {
        return snapshots.tr_short_name
    }

    override fun getTurnover(): Double {
        return toD(snapshots.turnover)
    }

    override fun getUp(): Int {
        return upDownEven?.getUp() ?: 0
    }

    override fun getVolume(): Double {
        return snapshots.volume
    }

    override fun getVolumeRate(): Double {
        return snapshots.volume_rate
    }

    override fun getWCBBCBreakEvenPrice(): Double {
        return snapshots.c_break_even_price
    }

    override fun getWCBBCDelta(): Double {
        return snapshots.c_delta
    }

    override fun getWCBBCDiffRecyclePriceRate(): Double {
        return snapshots.c_diff_r_p_rate
    }

    override fun getWCBBCEffLeverageRatio(): Double {
        return snapshots.c_eff_leverage_ratio
    }

    override fun getWCBBCExchangePrice(): Double {
        return snapshots.c_exch_price
    }

    override fun getWCBBCLeverageRatio(): Double {
        return snapshots.c_leverage_ratio
    }

    override fun getWCBBCPremium(): Double {
        return snapshots.c_premium
    }

    override fun getWCBBCPriceInOut(): Double {
        return snapshots.c_ud_stk_p_rate
    }

    override fun getWarrantInMarket(): Double {
        return toD(snapshots.warrant_in_market)
    }

    override fun getWarrantInMarketPercent(): Double {
        return snapshots.warrant_in_market_per
    }

    override fun getWeekHigh52(): Double {
        return snapshots.week52_high
    }

    override fun getWeekLow52(): Double {
        return snapshots.week52_low
    }

    override fun getYearEnd(): String? {
        return snapshots.year_end
    }

    override fun getYearHigh(): Double {
        return snapshots.year_high
    }

    override fun getYearHighPe(): Double {
        return toD(snapshots.year_high_pe)
    }

    override fun getYearHighYield(): Double {
        return toD(snapshots.year_high_yield)
    }

    override fun getYearLow(): Double {
        return snapshots.year_low
    }

    override fun getYearLowPe(): Double {
        return toD(snapshots.year_low_pe)
    }

    override fun getYearLowYield(): Double {
        return toD(snapshots.year_low_yield)
    }

    override fun getYearYield(): Double {
        return toD(snapshots.year_yield)
    }

    override fun isCopyPush(): Boolean {
        return copyPushed
    }

    override fun isSelected(): Boolean {
        return selected
    }

    override fun setCode(code: String) {
        // Writes straight into the shared snapshot and changes getKey.
        snapshots.code = code
    }

    override fun setCopyPushState(isCopyPush: Boolean) {
        copyPushed = isCopyPush
    }

    override fun setDec(dec: Int) {
        snapshots.dec = dec
    }

    override fun setMark(mark: String?) {
        this.mark = mark
    }

    override fun setMarketId(marketId: Int) {
        // Writes straight into the shared snapshot and changes getKey.
        snapshots.market_id = marketId
    }

    override fun setPe(pe: Double) {
        // A missing or zero PE falls back to the static PE
        this.pe = if (pe.isNaN() || pe == 0.0) getPeStatic2() else pe
    }

    override fun setSelected(isSelected: Boolean) {
        this.selected = isSelected
    }

    override fun setTradeRate(tradeRate: Double) {
        // Stored as a percentage
        if (!tradeRate.isNaN()) snapshots.trade_rate = (tradeRate * 100.0f).toFloat()
    }

    /**
     * NaN until setPe is called.
     */
    private var pe = Double.NaN

    override fun copy(upDownEven: ViewUpDownEven?) {
        // Keeps a reference to the object, not a copy. Later changes to it show up through getUp,
        // getDown and getEven.
        this.upDownEven = upDownEven
    }

    override fun copyPush(push: ViewQuotation) {
        // The flag is set before the copy runs, so it stays true even if the copy throws. Only
        // clearCopyPushState resets it.
        setCopyPushState(true)
        // Every call creates a new helper and copies from push into this object's snapshot.
        DataCopyHelper().copyPush(snapshots, push)
    }

    override fun copyPostData(vq: ViewQuotation) {
        // Copies the post-market fields from vq into this snapshot.
        DataCopyHelper().copyPostData(snapshots, vq)
    }

    override fun copyPrevData(vq: ViewQuotation) {
        // Copies the previous-session fields from vq into this snapshot.
        DataCopyHelper().copyPrevData(snapshots, vq)
    }

    override fun clearCopyPushState() {
        copyPushed = false
    }

    override fun copy(vq: ViewQuotation) {
        // Copies from vq into this snapshot. It does not touch upDownEven, mark or the selected
        // flag.
        DataCopyHelper().copy(snapshots, vq)
    }

    override fun release() {
        // Hands the snapshot to the helper. This object keeps its reference to the snapshot
        // afterwards.
        DataCopyHelper().release(snapshots)
    }

    private fun toD(value: String): Double {
        // A string that cannot be parsed gives NaN instead of 0, so callers can tell a missing
        // value from a real zero. For example, "12.5" gives 12.5, while "abc" gives NaN.
        return NumberUtils.toDouble(value, Double.NaN)
    }

    override fun equals(other: Any?): Boolean {
        // Equality depends only on the key. Any KeyMark with the same market id and code counts as
        // equal, even a different class or a separate snapshot.
        return if (this === other) true else getKey() == (other as? KeyMark)?.getKey()
    }

    override fun toString(): String {
        // Inside with, "this" refers to the snapshot, so the text starts with the snapshot's own
        // toString. The best bid and best ask prices are appended after it.
        with(snapshots) {
            return "${this.toString()},b0=$buy_price_0, s0=$sell_price_0"
        }
    }
}
