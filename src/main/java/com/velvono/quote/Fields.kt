/*
 * Maps numeric market ids, quote-state codes and symbol flag bits to booleans, decimal counts,
 * market marks and localized state labels, and holds the field-name lists requested for symbols,
 * snapshots, candles, markets and index members. A numeric sort type drives two parallel lookups:
 * getSortFieldBy turns it into the server field name to sort by, and getValueBy turns the same
 * code into the display text of that field for one ViewQuotation. Market classification goes
 * through toBigMarket, which divides the id by 1000, so the market tests work on that quotient.
 * Volume formatting shares one companion-level Unit instance, so each use must call parse for the
 * current market before reading its unit and divisor.
 */
package com.velvono.quote

import android.content.Context
import android.graphics.Color

import com.velvono.R
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.DateTimeUtils
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * The working code lives in the companion object; the outer class only nests the Language enum and
 * the Unit helper, so callers use the functions without creating an instance.
 */
class Fields {
    /**
     * Three language values with the same names as the CN, TW and US locale tag constants in the
     * companion; no code here converts between the enum and those strings.
     */
    enum class Language {
        CN, TW, US
    }

    /**
     * Volume display unit for one market: after parse, volUnit is the divisor applied to a raw
     * volume and unit is the suffix appended to the formatted number. Before the first parse the
     * defaults are the non-HS values, divisor 1.
     */
    class Unit {
        var unit = "股"
        var volUnit = 1

        /**
         * Example: marketId 1005 gives big market 1, an HS market, so volUnit becomes 100 and a
         * raw volume of 25000 is later shown as 250 with the HS suffix; marketId 2005 gives big
         * market 2, so the divisor stays 1. Each call overwrites both fields, so the object
         * reflects only the most recent market.
         */
        fun parse(marketId: Int) {
            val isHS = isHSMarket(marketId)
            unit = if (isHS) "手" else "股"
            volUnit = if (isHS) 100 else 1
        }
    }

    companion object QuoteFieldHelper {
        // callers reach the companion as Fields.HELPER (Java) and Fields.A (Kotlin)
        @JvmField val HELPER: QuoteFieldHelper = this
        @JvmField val A: QuoteFieldHelper = this

        /**
         * Used by getVolume and by the buy and sell volume cases of getValueBy. Because it is one
         * mutable instance, the parse call and the reads of volUnit and unit must stay together in
         * that order, or values from another market's parse would be used.
         */
        private val mUnit = Unit()

        /**
         * ASC and DESC are sort direction codes; the four tick constants that follow are the
         * values getTickType produces from a quote state, except ALL_TICK, which it never returns.
         */
        const val ASC = 0
        const val DESC = 1
        const val ALL_TICK = 3
        const val POST_TICK = 2
        const val PREV_TICK = 1
        const val IN_TICK = 0
        /**
         * NONE has the same value 2 as POST_TICK, so an int holding either cannot be told apart
         * without knowing which set of constants it belongs to.
         */
        const val NONE = 2
        /**
         * Locale tags in language-region form.
         */
        const val CN = "zh-CN"
        const val TW = "zh-TW"
        const val US = "en-US"

        // Market ids are grouped by thousands into big markets.
        fun toBigMarket(marketId: Int): Int {
            // Example: 47003 / 1000 = 47 and 999 / 1000 = 0, since integer division drops the
            // remainder.
            return marketId / 1000
        }

        /**
         * A negative id returns false before the comparison; only the exact id 2007 matches, not
         * the rest of big market 2.
         */
        fun isOption(marketId: Int): Boolean {
            if (marketId < 0) return false
            return marketId == 2007
        }

        /**
         * Quote states are compared as raw ints here and in getValueBy; 3 is the only state
         * treated as trading, 6 as the prev state and 7 as the post state, matching getTickType
         * and the getQuoteStateFor* label mapping.
         */
        fun isTrading(quoteState: Int): Boolean {
            return quoteState == 3
        }

        fun isPrevMarket(quoteState: Int): Boolean {
            return quoteState == 6
        }

        /**
         * True for 3 or 6, so it covers the prev state but not the post state 7.
         */
        fun isPrevOrIn(quoteState: Int): Boolean {
            return quoteState == 3 || quoteState == 6
        }

        fun isPostMarket(quoteState: Int): Boolean {
            return quoteState == 7
        }

        /**
         * Not the negation of isPrevOrIn: states 6 and 7 both return true here, as does any
         * unknown code.
         */
        fun isNotIn(quoteState: Int): Boolean {
            return quoteState != 3
        }

        /**
         * Example: state 6 gives PREV_TICK (1), 7 gives POST_TICK (2), and 3 or any other value,
         * unknown codes included, falls back to IN_TICK (0).
         */
        fun getTickType(quoteState: Int): Int {
            return when (quoteState) {
                6 -> PREV_TICK
                7 -> POST_TICK
                else -> IN_TICK
            }
        }

        /**
         * The flag is a bit set and the mask test requires bit value 4. The non-negative check
         * rejects negative flags, which would otherwise pass because a value such as -1 has every
         * bit set.
         */
        fun isStockSuspended(symbolFlag: Int): Boolean {
            return symbolFlag >= 0 && symbolFlag and 4 == 4
        }

        /**
         * Same sign guard and single-bit test as isStockSuspended, with mask 0x4000.
         */
        fun isStockDelisted(symbolFlag: Int): Boolean {
            return symbolFlag >= 0 && symbolFlag and 0x4000 == 0x4000
        }

        /**
         * The mask 0x50000 holds two bits, 0x40000 and 0x10000, and the equality requires both; a
         * flag with only one of them returns false.
         */
        fun isStockExpired(symbolFlag: Int): Boolean {
            return symbolFlag >= 0 && symbolFlag and 0x50000 == 0x50000
        }

        /**
         * Decimal places by market: HS big markets 0, 1 and 3 get 2, big markets 32 and 33 get 4,
         * everything else 3. Example: 1002 gives 2, 33001 gives 4, and 600001 (big market 600)
         * gives 3.
         */
        fun getDecByMarket(marketId: Int): Int {
            return if (isHSMarket(marketId)) {
                2
            } else if (!isUSMarket(marketId) && (isHKForex(marketId) or isUSForex(marketId))) {
                4
            } else {
                3
            }
        }

        /**
         * Example: 1002 gives big market 1, so true. Division truncates toward zero, so an id from
         * -999 to -1 also yields 0 and is classed as HS.
         */
        fun isHSMarket(marketId: Int): Boolean {
            return toBigMarket(marketId) == 0 || toBigMarket(marketId) == 1 || toBigMarket(
                marketId
            ) == 3
        }

        /**
         * Big market 30 plus the stock range 47 to 54; getMarkString labels exactly this set "US".
         */
        fun isUSMarket(marketId: Int): Boolean {
            return isUSStock(marketId) || toBigMarket(marketId) == 30
        }

        fun isHKForex(marketId: Int): Boolean {
            return toBigMarket(marketId) == 33
        }

        fun isUSForex(marketId: Int): Boolean {
            return toBigMarket(marketId) == 32
        }

        /**
         * Big markets 47 through 54 inclusive; any other quotient is false.
         */
        fun isUSStock(marketId: Int): Boolean {
            return when (toBigMarket(marketId)) {
                47, 48, 49, 50, 51, 52, 53, 54 -> true
                else -> false
            }
        }

        /**
         * The names in these lists are server field names; getSortFieldBy returns strings from the
         * same vocabulary, such as "code" and "now".
         */
        val FULL_SYMBOL_EX = arrayListOf(
            "time",
            "exchange_id",
            "market_id",
            "code",
            "name",
            "tr_name",
            "en_name",
            "dec",
            "trade_code",
            "trade_time_id",
            "lot_size",
            "listing_date",
            "delisting_date",
            "trade_time_type",
            "sym_flag",
            "currency_code",
            "expire_date",
            "min_price_diff",
            "spread_table_code",
            "en_short_name",
            "tr_short_name",
            "short_name"
        )

        /**
         * The first eleven names of FULL_SYMBOL_EX followed by sym_flag, which FULL_SYMBOL_EX also
         * contains, so every field here is also in the full list.
         */
        val SIMPLE_SYMBOL_EX = arrayListOf(
            "time",
            "exchange_id",
            "market_id",
            "code",
            "name",
            "tr_name",
            "en_name",
            "dec",
            "trade_code",
            "trade_time_id",
            "lot_size",
            "sym_flag"
        )

        /**
         * BASE, DEFAULT, FULL, warrant and option snapshot lists all start with the same fifteen
         * names, time through price_amplitude, so any of them supplies identity, decimal count,
         * price and change fields.
         */
        val BASE_SNAPSHOTS = arrayListOf(
            "time",
            "exchange_id",
            "market_id",
            "code",
            "name",
            "tr_name",
            "en_name",
            "sym_flag",
            "dec",
            "now",
            "prev_close",
            "prev_settle",
            "price_rise_rate",
            "price_rise",
            "price_amplitude",
            "trade_rate",
            "amount",
            "volume",
            "listing_date",
            "rise_rate"
        )

        /**
         * Adds high, low, open, market value, capital and per-share fields to the shared prefix,
         * but unlike BASE_SNAPSHOTS it does not request trade_rate or rise_rate.
         */
        val DEFAULT_SNAPSHOTS = arrayListOf(
            "time",
            "exchange_id",
            "market_id",
            "code",
            "name",
            "tr_name",
            "en_name",
            "sym_flag",
            "dec",
            "now",
            "prev_close",
            "prev_settle",
            "price_rise_rate",
            "price_rise",
            "price_amplitude",
            "high",
            "low",
            "open",
            "volume",
            "amount",
            "market_value",
            "trade_code",
            "trade_time_id",
            "lot_size",
            "listing_date",
            "delisting_date",
            "circ_capital",
            "all_capital",
            "per_income",
            "per_pure_asset",
            "c_pe_static"
        )

        /**
         * The widest list, adding book level 0 fields for the prev and post sessions plus warrant,
         * option, fund and dividend fields. It is the only snapshot list here that requests
         * quote_state, the state that getValueBy codes 111, 112, 118 and 119 compare with 3.
         */
        val FULL_SNAPSHOTS = arrayListOf(
            "time",
            "exchange_id",
            "market_id",
            "code",
            "name",
            "tr_name",
            "en_name",
            "sym_flag",
            "dec",
            "now",
            "prev_close",
            "prev_settle",
            "price_rise_rate",
            "price_rise",
            "price_amplitude",
            "high",
            "low",
            "open",
            "volume",
            "amount",
            "trade_code",
            "trade_time_id",
            "trade_rate",
            "quote_state",
            "trade_state",
            "lot_size",
            "listing_date",
            "delisting_date",
            "circ_capital",
            "all_capital",
            "per_income",
            "per_pure_asset",
            "#bs_hk_10",
            "pe_ttm",
            "pe_static",
            "market_cap",
            "market_value",
            "all_capital",
            "circ_capital",
            "all_asset",
            "per_income",

            "week52_high",
            "week52_low",
            "volume_rate",
            "order_rate",

            "buy_volume",
            "sell_volume",
            "hkcb_break_even",
            "year_high",
            "year_low",
            "per_fund",
            "business_profit",
            "dor_right_rate",
            "income_season",
            "per_no_distribute",
            "cash_flow_ps",
            "c_div_ttm",
            "c_div_y_ttm",
            "c_div_lfy",
            "c_div_y_lfy",
            "c_pe_ttm",
            "c_pe_static",
            "pe",
            "fall_limit",
            "rise_limit",
            "history_high",
            "history_low",

            "day_chg_hold",
            "hold",
            "c_adr_exch_rate",
            "avg",
            "f_asset_size",
            "f_issue_size",
            "currency_code",
            "f_div_y",
            "f_nav",
            "f_assets_class",
            "f_regular_pay",

            "strike_price",
            "c_mid_price",
            "c_opt_iv",
            "contract_size",
            "c_time_value",
            "c_intrinsic_value",
            "c_opt_us_eu",
            "expire_date",

            "c_diff_ed_count",
            "c_high_low_water",


            "c_premium",
            "c_exch_price",
            "c_break_even_price",
            "c_ud_stk_p_rate",
            "c_leverage_ratio",
            "c_diff_r_p_rate",
            "c_delta",
            "c_eff_leverage_ratio",
            "last_trade_day",
            "provision_for_bad_debt",
            "subscription_rate",

            "warrant_in_market",
            "warrant_in_market_per",
            "sretch_band",
            "circ_value",
            "c_pb",

            "prev_buy_price_0",
            "prev_buy_volume_0",
            "prev_sell_price_0",
            "prev_sell_volume_0",
            "post_buy_price_0",
            "post_buy_volume_0",
            "post_sell_price_0",
            "post_sell_volume_0"

        )


        /**
         * Warrant and CBBC rows: adds level-0 buy and sell prices, which sort types 48 and 49
         * name, and ratio fields such as sretch_band and c_leverage_ratio, spelled exactly as
         * getSortFieldBy returns them for types 26 and 30.
         */
        val SNAPSHOTS_WARRANT_CBBC = arrayListOf(
            "time",
            "exchange_id",
            "market_id",
            "code",
            "name",
            "tr_name",
            "en_name",
            "sym_flag",
            "dec",
            "now",
            "prev_close",
            "prev_settle",
            "price_rise_rate",
            "price_rise",
            "price_amplitude",

            "buy_price_0",
            "sell_price_0",

            "volume",
            "amount",


            "expire_date",
            "last_trade_day",
            "strike_price",
            "sretch_band",
            "listing_date",
            "c_premium",
            "c_exch_price",
            "c_break_even_price",
            "c_ud_stk_p_rate",
            "c_leverage_ratio",

            "c_diff_r_p_rate",
            "c_delta",
            "c_eff_leverage_ratio",
            "warrant_in_market_per",
            "provision_for_bad_debt",

            "subscription_rate"

        )

        /**
         * Option rows: adds level-0 book prices and volumes, hold, strike_price and the c_opt_*
         * and option value fields after the shared prefix.
         */
        val OPTION_LIST_SNAPSHOTS = arrayListOf(
            "time",
            "exchange_id",
            "market_id",
            "code",
            "name",
            "tr_name",
            "en_name",
            "sym_flag",
            "dec",
            "now",
            "prev_close",
            "prev_settle",
            "price_rise_rate",
            "price_rise",
            "price_amplitude",

            "buy_volume",
            "sell_volume",
            "hold",
            "c_premium",
            "high",
            "low",
            "amount",
            "volume",
            "buy_volume_0",
            "buy_price_0",
            "sell_price_0",
            "sell_volume_0",
            "strike_price",
            "c_mid_price",
            "c_opt_iv",
            "contract_size",
            "c_time_value",
            "c_intrinsic_value",
            "c_opt_us_eu",
            "expire_date"
        )

        /**
         * Candle fields; the order here is open, high, close, low, so any code reading values by
         * position must follow this order.
         */
        val KLINES = arrayListOf(
            "time",
            "open",
            "high",
            "close",
            "low",
            "volume",
            "amount",
            "trade_day",
            "avg",
            "hold"
        )

        /**
         * Fields requested per market entry.
         */
        val MARKETS = arrayListOf(
            "exchange_id",
            "market_id",
            "sym_type",
            "show_volume_unit",
            "market_name",
            "use_settle",
            "trade_time_id"
        )

        /**
         * Index member rows carry no time, sym_flag or dec, yet they include the field for each of
         * sort types 0 to 11 in getSortFieldBy, so any of those can sort an index member list.
         */
        val INDEX_STOCKS = arrayListOf(
            "exchange_id",
            "market_id",
            "code",
            "name",
            "tr_name",
            "now",
            "prev_close",
            "prev_settle",
            "price_rise_rate",
            "price_rise",
            "buy_price_0",
            "sell_price_0",
            "high",
            "low",
            "volume",
            "amount",
            "trade_rate",
            "volume_rate",
            "c_pe_static",
            "market_value",
            "order_rate",
            "price_amplitude"
        )

        /**
         * Index header fields: identity, turnover, valuation and the up, down and equal member
         * counts, without price fields.
         */
        val INDEX_SNAPSHOT = arrayListOf(
            "exchange_id",
            "market_id",
            "code",
            "name",
            "tr_name",

            "trade_rate",
            "c_pe_static",
            "market_value",
            "index_up_count",
            "index_down_count",
            "index_equ_count"
        )

        /**
         * Values 201 to 216 come back unchanged, 0 becomes 216, and any other value is returned as
         * is, so 0 is the only input that changes. Example: 0 gives 216, 205 gives 205 and 7 gives
         * 7.
         */
        fun getPluginSortFieldBy(oldSortField: Int): Int {
            return when (oldSortField) {

                201 -> 201
                202 -> 202
                203 -> 203
                204 -> 204
                205 -> 205
                206 -> 206
                207 -> 207
                208 -> 208
                209 -> 209
                210 -> 210
                211 -> 211
                212 -> 212
                213 -> 213
                214 -> 214
                215 -> 215
                216 -> 216
                0 -> 216

                else -> oldSortField
            }
        }

        /**
         * Maps a sort type to the field name sent for sorting; the codes are the ones getValueBy
         * formats, e.g. type 2 sorts by price_rise_rate while getValueBy shows the signed change
         * percent for 2. -1 gives an empty name, and 0 and any unlisted type fall back to "code".
         * Types 31 and 101 both sort by subscription_rate, matching getValueBy, which formats both
         * from subscriptionRate.
         */
        fun getSortFieldBy(sortType: Int): String {
            return when (sortType) {

                -1 -> ""
                0 -> "code"
                1 -> "now"
                2 -> "price_rise_rate"
                3 -> "price_rise"
                4 -> "amount"
                5 -> "volume"
                6 -> "trade_rate"
                7 -> "c_pe_static"
                8 -> "price_amplitude"
                9 -> "market_value"
                10 -> "volume_rate"
                11 -> "order_rate"
                21 -> "warrant_in_market_per"
                23 -> "c_premium"
                30 -> "c_leverage_ratio"
                20 -> "strike_price"
                19 -> "expire_date"
                26 -> "sretch_band"
                28 -> "provision_for_bad_debt"
                31 -> "subscription_rate"
                100 -> "listing_date"
                99 -> "f_regular_pay"
                101 -> "subscription_rate"
                27 -> "c_eff_leverage_ratio"
                93 -> "f_asset_size"
                48 -> "buy_price_0"
                49 -> "sell_price_0"
                else -> "code"
            }
        }

        /**
         * Example: HS marketId 1005 with v = 1,250,000 divides by 100 to 12,500; with
         * isUsingHKUnit false the bar is 10000, so trailing zeros are kept, and the market's unit
         * suffix follows the formatter's text.
         */
        private fun getVolume(
            symbol: ViewQuotation,
            v: Double,
            isUsingHKUnit: Boolean,
            units: Array<String>
        ): String {
            mUnit.parse(symbol.marketId)
            val vol = v / mUnit.volUnit
            // The last argument is the same test isKeepZero performs: 1000 in HK units, 10000
            // otherwise.
            return QuoteUtils.getVolume(
                vol,
                2,
                isUsingHKUnit,
                units, vol >= if (isUsingHKUnit) 1000 else 10000
            ) + mUnit.unit
        }

        // Volumes at or above the unit threshold keep their trailing zeros.
        private fun isKeepZero(vol: Double, isUsingHKUnit: Boolean): Boolean {
            // Example: with isUsingHKUnit true, 1500 passes because the bar is 1000; with it
            // false, 1500 fails because the bar is 10000.
            return vol >= if (isUsingHKUnit) 1000 else 10000
        }

        /**
         * Formats one field of a quote for display, picked by the same sort type codes as
         * getSortFieldBy; -1 gives "--" and any unhandled code "?". The symbol's dec sets price
         * precision, while ratios and percentages mostly use a fixed 2, and isUSMarket only
         * affects code 71.
         */
        fun getValueBy(
            context: Context,
            symbol: ViewQuotation,
            sortType: Int,
            tmpUnits: Array<String>?,
            isUsingHKUnit: Boolean = false,
            isUSMarket: Boolean = false
        ): String? {
            val dec = symbol.dec
            // When no unit array is passed, the number_unit string array resource is loaded on
            // each call.
            val units = tmpUnits ?: context.resources.getStringArray(R.array.number_unit)
            return when (sortType) {
                -1 -> "--"
                1 -> QuoteUtils.getPrice(symbol.price, dec)
                2 -> QuoteUtils.getPercentWithSign(symbol.changePct, dec)
                3 -> QuoteUtils.getWithSign(symbol.change, dec)
                4 -> QuoteUtils.getAmount(
                    symbol.amount,
                    2,
                    isUsingHKUnit,
                    units,
                    true
                )
                // Codes 5, 113 and 120 share the private getVolume, so in-session, prev and post
                // volumes get the same HS per-hundred scaling and unit suffix.
                5 -> getVolume(symbol, symbol.volume, isUsingHKUnit, units)

                6 -> {
                    // tradeRate is divided by 100 before the percent formatter, while codes 8 and
                    // 11 pass their values unchanged.
                    QuoteUtils.getPercentWithoutSign(symbol.tradeRate / 100, 2)
                }

                7 -> {
                    val peStatic = symbol.peStatic2
                    // A negative static P/E shows the localized loss string instead of a number;
                    // zero and positive values are printed with 2 decimals. Codes 63 and 64 repeat
                    // this rule, 64 on peTTM2.
                    if (peStatic < 0) {
                        UIUtils.getString(context, R.string.loss)
                    } else {
                        QuoteUtils.getPrice(peStatic, 2)
                    }
                }
                8 -> QuoteUtils.getPercentWithoutSign(symbol.priceAmplitude, dec)
                // Codes 9 and 15 format the same marketValue the same way.
                9 -> QuoteUtils.getAmount(
                    symbol.marketValue,
                    2,
                    isUsingHKUnit,
                    units,
                    true
                )
                10 -> QuoteUtils.getPrice(symbol.volumeRate, 2)
                11 -> QuoteUtils.getPercentWithoutSign(symbol.orderRate, 2)
                13 -> symbol.up.toString()
                14 -> symbol.down.toString()
                15 -> QuoteUtils.getAmount(
                    symbol.marketValue,
                    2,
                    isUsingHKUnit,
                    units,
                    true
                )

                // Codes 16 and 42 both format hold, passing the symbol's dec as the decimals
                // argument rather than a fixed 2.
                16, 42 -> QuoteUtils.getVolume(symbol.hold.toDouble(), dec, isUsingHKUnit, units)
                17 -> QuoteUtils.getHoldRatePercent(
                    symbol.curVolume,
                    symbol.hold.toDouble(),
                    dec
                )
                43 -> QuoteUtils.getVolume(
                    symbol.dayChangeHold,
                    dec,
                    isUsingHKUnit,
                    units
                )
                // expireDate is parsed with the formatSimpleFullDateTrade pattern, and the
                // resulting time is printed again as yyyy-MM-dd.
                19 -> {
                    DateTimeUtils.convertToDate(
                        DateTimeUtils.getDate(DateTimeUtils.formatSimpleFullDateTrade, symbol.expireDate).time,
                        "yyyy-MM-dd"
                    )
                }

                20 -> QuoteUtils.getPrice(symbol.strikePrice, dec)
                21 -> QuoteUtils.getPercentWithoutSign(
                    symbol.warrantInMarketPercent,
                    2
                )
                22 -> {
                    val amount = symbol.warrantInMarket
                    QuoteUtils.getVolume(
                        amount,
                        2,
                        isUsingHKUnit,
                        units,
                        isKeepZero(amount, isUsingHKUnit)
                    )
                }

                23 -> QuoteUtils.getPercentWithoutSign(symbol.WCBBCPremium, 2)
                24 -> QuoteUtils.getPercentWithoutSign(
                    symbol.WCBBCPriceInOut,
                    2
                )
                26 -> QuoteUtils.getPercentWithoutSign(symbol.stretchBand, 2)
                27 -> QuoteUtils.getPrice(
                    symbol.WCBBCEffLeverageRatio,
                    2
                )
                28 -> QuoteUtils.getPrice(
                    symbol.provisionForBadDebt,
                    dec
                )
                29 -> QuoteUtils.getPercentWithoutSign(
                    symbol.WCBBCDiffRecyclePriceRate,
                    2
                )
                30 -> {
                    // NaN shows "--"; otherwise a ratio at or above 8388607.0 is formatted as zero
                    // and smaller ones with 2 decimals. Code 89 formats the same property without
                    // either check.
                    if (!java.lang.Double.isNaN(symbol.WCBBCLeverageRatio)) {
                        val tmp =
                            if (symbol.WCBBCLeverageRatio >= 8388607.0) 0.0 else symbol.WCBBCLeverageRatio
                        QuoteUtils.getPrice(tmp, 2)
                    } else {
                        "--"
                    }
                }
                31 -> QuoteUtils.getPrice(symbol.subscriptionRate, 2)
                32 -> QuoteUtils.getPrice(symbol.WCBBCDelta, 3)
                33 -> QuoteUtils.getPercentWithoutSign(symbol.premium, 2)
                // Codes 38 and 59 both give open, and 39 and 58 both give prevClose.
                38, 59 -> QuoteUtils.getPrice(
                    symbol.open,
                    dec
                )
                39, 58 -> QuoteUtils.getPrice(
                    symbol.prevClose,
                    dec
                )
                40 -> QuoteUtils.getPrice(symbol.weekHigh52, dec)
                41 -> QuoteUtils.getPrice(symbol.weekLow52, dec)
                46 -> {
                    // Buy volume gets the per-market divisor and suffix as getVolume does, but the
                    // suffix is skipped when the formatter returns "--". Example: non-HS marketId
                    // 2005 and buyVolume 800 keep divisor 1, and isKeepZero is false because 800
                    // is below 10000. Code 47 applies the same steps to sellVolume.
                    mUnit.parse(symbol.marketId)
                    val value = symbol.buyVolume / mUnit.volUnit
                    val v = QuoteUtils.getVolume(value, 2, isUsingHKUnit, units, isKeepZero(value, isUsingHKUnit))
                    if (v != "--") {
                        v + mUnit.unit
                    } else {
                        v
                    }
                }
                47 -> {
                    mUnit.parse(symbol.marketId)
                    val value = symbol.sellVolume / mUnit.volUnit
                    val v = QuoteUtils.getVolume(value, 2, isUsingHKUnit, units, isKeepZero(value, isUsingHKUnit))
                    if (v != "--") {
                        v + mUnit.unit
                    } else {
                        v
                    }
                }

                48 -> {
                    // A missing level-0 buy entry yields an empty string, not "--"; code 49 does
                    // the same for the sell side.
                    val buy = symbol.getBuy(0)
                    if (buy != null) QuoteUtils.getPrice(buy.price, dec) else ""
                }
                49 -> {
                    val sell = symbol.getSell(0)
                    if (sell != null) QuoteUtils.getPrice(sell.price, dec) else ""
                }
                55 -> QuoteUtils.getPrice(symbol.WCBBCBreakEvenPrice, dec)
                44 -> QuoteUtils.getPrice(symbol.prevSettle, dec)
                45 -> QuoteUtils.getPrice(symbol.settle, dec)
                56 -> QuoteUtils.getPrice(symbol.high, dec)
                57 -> QuoteUtils.getPrice(symbol.low, dec)
                60 -> QuoteUtils.getPercentWithoutSign(symbol.WCBBCPremium, 2)
                61 -> QuoteUtils.getPrice(symbol.WCBBCExchangePrice, dec)
                // Codes 62, 88 and 91 use return inside the when; as the when is the function's
                // result, this yields the same value a plain branch would.
                62 -> return "" + symbol.even
                63 -> {
                    val peStatic = symbol.peStatic2
                    if (peStatic < 0) UIUtils.getString(context, R.string.loss) else QuoteUtils.getPrice(
                        peStatic,
                        2
                    )
                }

                64 -> {
                    val peTTM = symbol.peTTM2
                    if (peTTM < 0) UIUtils.getString(context, R.string.loss) else QuoteUtils.getPrice(
                        peTTM,
                        2
                    )
                }
                65 -> QuoteUtils.getVolume(
                    symbol.circCapital,
                    2,
                    isUsingHKUnit,
                    units,
                    isKeepZero(symbol.circCapital, isUsingHKUnit)
                )
                66 -> QuoteUtils.getAmount(
                    symbol.circValue,
                    2,
                    isUsingHKUnit,
                    units,
                    true
                )
                67 -> QuoteUtils.getVolume(
                    symbol.allCapital,
                    2,
                    isUsingHKUnit,
                    units,
                    isKeepZero(symbol.allCapital, isUsingHKUnit)
                )
                68 -> QuoteUtils.getPrice(symbol.pb2, 2)
                69 -> QuoteUtils.getPrice(symbol.riseLimit, dec)
                70 -> QuoteUtils.getPrice(symbol.fallLimit, dec)
                // The parentheses bound the if: it gives "1" for US markets or the lot size as
                // text otherwise, and the share suffix is appended to either. Example: lotSize 500
                // with isUSMarket false gives "500" plus the suffix.
                71 -> (if (isUSMarket) "1" else "" + symbol.lotSize) + "股"
                // lastTradeDay is read as yyyyMMdd and printed again as yyyy-MM-dd.
                72 -> DateTimeUtils.formatDate(
                    symbol.lastTradeDay,
                    "yyyyMMdd",
                    "yyyy-MM-dd"
                )
                73 -> {
                    // A missing level-0 entry is passed as NaN, so the placeholder text is left to
                    // QuoteUtils.getVolume, unlike codes 48 and 49, which return "". Code 74 does
                    // the same for the sell side.
                    val buy = symbol.getBuy(0)
                    QuoteUtils.getVolume(
                        buy?.volume ?: Double.NaN,
                        dec,
                        isUsingHKUnit,
                        units
                    )
                }
                74 -> {
                    val sell = symbol.getSell(0)
                    QuoteUtils.getVolume(
                        sell?.volume ?: Double.NaN,
                        dec,
                        isUsingHKUnit,
                        units
                    )
                }
                75 -> QuoteUtils.getPrice(
                    symbol.optionIntrinsicValue,
                    2
                )
                76 -> QuoteUtils.getPrice(symbol.optionTimeValue, 2)
                77 -> {
                    QuoteUtils.getPrice(
                        symbol.optionMidPrice,
                        dec
                    )
                    QuoteUtils.getPrice(
                        symbol.optionMidPrice,
                        dec
                    )
                }
                78 -> QuoteUtils.getPercentWithoutSign(symbol.divYTTM, 2)
                79 -> QuoteUtils.getPrice(symbol.divTTM, 2)
                80 -> QuoteUtils.getPrice(symbol.divLFY, 2)
                81 -> QuoteUtils.getPercentWithoutSign(symbol.divYLFY, 2)
                82 -> QuoteUtils.getPrice(symbol.adrExchangeRate, 2)
                83 -> QuoteUtils.getPrice(symbol.historyHigh, dec)
                84 -> QuoteUtils.getPrice(symbol.historyLow, dec)
                85 -> symbol.lotSize.toString()
                86 -> QuoteUtils.getPercentWithoutSign(symbol.optionOptIv, 2)
                87 -> {
                    // optionContractSize goes through NumberUtils.toLong and then to Double, so
                    // the formatter receives a whole number.
                    val size = NumberUtils.toLong(symbol.optionContractSize).toDouble()
                    QuoteUtils.getVolume(size, 2, isUsingHKUnit, units, isKeepZero(size, isUsingHKUnit))
                }
                // Appends a fixed suffix character to the day count; code 91 does the same with a
                // different character after hold.
                88 -> return symbol.futureDiffEndCount.toString() + "" + "\u5929"
                89 -> QuoteUtils.getPrice(symbol.WCBBCLeverageRatio, 2)
                // The option style code is turned into a label by getOptionOptIv.
                90 -> getOptionOptIv(symbol.optionUsEu)
                91 -> return symbol.hold.toString() + "" + "\u5f20"
                92 -> QuoteUtils.getPrice(symbol.avg, dec)
                93 -> {
                    QuoteUtils.getAmount(symbol.fundAssetSize, 2, isUsingHKUnit, units, true)
                }
                94 -> QuoteUtils.getPrice(symbol.fundNav, dec)
                95 -> QuoteUtils.getAmount(
                    symbol.fundIssueSize,
                    2,
                    isUsingHKUnit,
                    units,
                    true
                )
                96 -> symbol.fundAssetsClass
                97 -> symbol.fundCurrencyCode
                98 -> QuoteUtils.getPercentWithoutSign(symbol.fundDivY, 2)
                99 -> QuoteUtils.getPercentWithoutSign(symbol.regularPay.toDouble(), dec)
                101 -> QuoteUtils.getPrice(symbol.subscriptionRate, 2)
                102 -> QuoteUtils.getPrice(symbol.futureHighLowWater, dec)
                103 -> QuoteUtils.getVolume(
                    symbol.buyVolume,
                    dec,
                    isUsingHKUnit,
                    units
                )
                104 -> QuoteUtils.getVolume(
                    symbol.sellVolume,
                    dec,
                    isUsingHKUnit,
                    units
                )
                110 -> QuoteUtils.getPrice(symbol.prevPrice, dec)
                111 -> {
                    // Baseline: in any state other than 3 the current price is used, and during
                    // state 3 the previous close. Example: state 6 with price 10.00 and prevPrice
                    // 10.50 compares 10.50 against 10.00. Codes 112, 118 and 119 use the same
                    // baseline, 118 and 119 for postPrice.
                    val base = if (3 != symbol.quoteState) symbol.price else symbol.prevClose
                    val changePct = QuoteUtils.getChange(symbol.prevPrice, base)
                    QuoteUtils.getWithSign(changePct, dec)
                }
                112 -> {
                    val base = if (3 != symbol.quoteState) symbol.price else symbol.prevClose
                    val changePct = QuoteUtils.getChangePercent(symbol.prevPrice, base)
                    QuoteUtils.getPercentWithSign(changePct, dec)
                }
                113 -> getVolume(symbol, symbol.prevVolume, isUsingHKUnit, units)

                114 -> QuoteUtils.getAmount(
                    symbol.prevAmount,
                    2,
                    isUsingHKUnit,
                    units,
                    true
                )
                115 -> QuoteUtils.getPrice(symbol.prevHigh, dec)
                116 -> QuoteUtils.getPrice(symbol.prevLow, dec)
                117 -> QuoteUtils.getPrice(symbol.postPrice, dec)
                118 -> {
                    val base = if (3 != symbol.quoteState) symbol.price else symbol.prevClose
                    val changePct = QuoteUtils.getChange(symbol.postPrice, base)
                    QuoteUtils.getWithSign(changePct, dec)
                }
                119 -> {
                    val base = if (3 != symbol.quoteState) symbol.price else symbol.prevClose
                    val changePct = QuoteUtils.getChangePercent(symbol.postPrice, base)
                    QuoteUtils.getPercentWithSign(changePct, dec)
                }
                120 -> getVolume(symbol, symbol.postVolume, isUsingHKUnit, units)

                121 -> QuoteUtils.getAmount(
                    symbol.postAmount,
                    2,
                    isUsingHKUnit,
                    units,
                    true
                )
                122 -> QuoteUtils.getPrice(symbol.postHigh, dec)
                123 -> QuoteUtils.getPrice(symbol.postLow, dec)
                else -> "?"
            }
        }

        /**
         * Option style code 1 and code 2 each get their own fixed label; any other value gets the
         * fallback label.
         */
        private fun getOptionOptIv(usType: Int): String {
            return when (usType) {

                1 -> "美式"
                2 -> "欧式"

                else -> "未知"
            }
        }

        /**
         * Returns a color int parsed from a hex string, not a resource id; SH and SZ share one
         * color, and any other mark, "" included, returns 0. Its inputs are the marks
         * getMarkString produces.
         */
        fun getMarkColorResId(mark: String): Int {
            var color = 0

            when (mark) {
                "SH" -> {
                    color = Color.parseColor("#F36767")
                }

                "SZ" -> {
                    color = Color.parseColor("#F36767")
                }

                "HK" -> {
                    color = Color.parseColor("#8164EA")
                }

                "US" -> {
                    color = Color.parseColor("#64A2EA")
                }
            }

            return color
        }

        /**
         * Example: 2005 gives big market 2, so "HK"; 57001 also "HK"; 30001 gives "US"; 600001
         * gives big market 600, which is unlisted, so "". A negative id returns "" before any
         * division.
         */
        fun getMarkString(marketId: Int): String {
            if (marketId < 0) return ""

            var res = ""

            when (toBigMarket(marketId)) {
                0, 3 -> res = "SH"
                1 -> res = "SZ"

                2, 57 -> res = "HK"

                30, 47, 48, 49, 50, 51, 52, 53, 54 -> res = "US"

            }

            return res
        }

        /**
         * Maps states 1 to 11 to localized labels and any other code to "". getQuoteStateForHK and
         * getQuoteStateForUS have the same structure with their own string resources, so a new
         * state code has to be added to all three.
         */
        fun getQuoteStateForA(c: Context, quoteState: Int): String? {
            return when (quoteState) {
                1 -> UIUtils.getString(c, R.string.quote_state_a_begin)
                2 -> UIUtils.getString(c, R.string.quote_state_a_end)
                3 -> UIUtils.getString(c, R.string.quote_state_a_trading)
                4 -> UIUtils.getString(c, R.string.quote_state_a_pause)
                5 -> UIUtils.getString(c, R.string.quote_state_a_close)
                6 -> UIUtils.getString(
                    c,
                    R.string.quote_state_a_pre_market
                )
                7 -> UIUtils.getString(
                    c,
                    R.string.quote_state_a_post_market
                )
                8 -> UIUtils.getString(
                    c,
                    R.string.quote_state_a_open_auction
                )
                9 -> UIUtils.getString(
                    c,
                    R.string.quote_state_a_close_auction
                )
                10 -> UIUtils.getString(
                    c,
                    R.string.quote_state_a_wait_open
                )
                11 -> UIUtils.getString(c, R.string.quote_state_a_mid_day)
                else -> ""
            }
        }

        /**
         * Same state codes as getQuoteStateForA, resolved through the HK string resources.
         */
        fun getQuoteStateForHK(c: Context, quoteState: Int): String? {
            return when (quoteState) {
                1 -> UIUtils.getString(c, R.string.quote_state_hk_begin)
                2 -> UIUtils.getString(c, R.string.quote_state_hk_end)
                3 -> UIUtils.getString(c, R.string.quote_state_hk_trading)
                4 -> UIUtils.getString(c, R.string.quote_state_hk_pause)
                5 -> UIUtils.getString(c, R.string.quote_state_hk_close)
                6 -> UIUtils.getString(
                    c,
                    R.string.quote_state_hk_pre_market
                )
                7 -> UIUtils.getString(
                    c,
                    R.string.quote_state_hk_post_market
                )
                8 -> UIUtils.getString(
                    c,
                    R.string.quote_state_hk_open_auction
                )
                9 -> UIUtils.getString(
                    c,
                    R.string.quote_state_hk_close_auction
                )
                10 -> UIUtils.getString(
                    c,
                    R.string.quote_state_hk_wait_open
                )
                11 -> UIUtils.getString(c, R.string.quote_state_hk_mid_day)
                else -> ""
            }
        }

        /**
         * Same state codes as getQuoteStateForA, resolved through the US string resources.
         */
        fun getQuoteStateForUS(c: Context, quoteState: Int): String? {
            return when (quoteState) {
                1 -> UIUtils.getString(c, R.string.quote_state_us_begin)
                2 -> UIUtils.getString(c, R.string.quote_state_us_end)
                3 -> UIUtils.getString(c, R.string.quote_state_us_trading)
                4 -> UIUtils.getString(c, R.string.quote_state_us_pause)
                5 -> UIUtils.getString(c, R.string.quote_state_us_close)
                6 -> UIUtils.getString(
                    c,
                    R.string.quote_state_us_pre_market
                )
                7 -> UIUtils.getString(
                    c,
                    R.string.quote_state_us_post_market
                )
                8 -> UIUtils.getString(
                    c,
                    R.string.quote_state_us_open_auction
                )
                9 -> UIUtils.getString(
                    c,
                    R.string.quote_state_us_close_auction
                )
                10 -> UIUtils.getString(
                    c,
                    R.string.quote_state_us_wait_open
                )
                11 -> UIUtils.getString(c, R.string.quote_state_us_mid_day)
                else -> ""
            }
        }
    }
}
