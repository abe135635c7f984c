/*
 * Moves quote data from a ViewQuotation into a mutable DZQuoteSnapshots record, and the class
 * keeps no state of its own. copy overwrites almost every field. copyPush merges an update and
 * keeps the target's current value wherever the incoming one is missing, meaning NaN, zero or
 * below, or an empty or "null"/"NaN" string. copyPrevData and copyPostData lay prev or post
 * session figures over the live now/time/amount/volume/cur_volume fields, so a later copy or
 * copyPush can overwrite them again. release puts the changing fields back to NaN, -1 or null
 * markers, and the private check helpers decide for every merge whether the new value or the old
 * one wins.
 */
package com.velvono.quote.entity

import com.velvono.util.NumberUtils

import dz.app.quote.bean.DZQuoteSnapshots

/**
 * Holds no fields, so a single instance can be shared. Every method reads only its arguments and
 * changes only the DZQuoteSnapshots passed in.
 */
class DataCopyHelper {

    /**
     * Merges depth levels 0 through 11 of both the buy and sell books, then level 0 of the prev
     * and post books. A level that getBuy or getSell returns as null leaves that level's target
     * fields untouched. Any depth beyond index 11 is never read.
     */
    private fun checkBSValue(targetVq: DZQuoteSnapshots, pushVq: ViewQuotation) {
        for (i in 0..11) {
            val buy = pushVq.getBuy(i)
            val sell = pushVq.getSell(i)
            // The buy and sell sides are merged on their own, so a source with only one side at a
            // level updates just that side.
            updateVolumePrices(true, i, targetVq, buy)
            updateVolumePrices(false, i, targetVq, sell)
        }
        // Runs after the main book so the prev/post level-0 merge uses the same
        // keep-old-on-missing rules. It reads only index 0 of those books.
        checkPrevPostBSValue(targetVq, pushVq)
    }

    /**
     * Unlike updateVolumePrices, this stores broker as a Double and checks it only for NaN. A
     * broker of 0 is therefore written here, while the main levels would keep their old broker.
     * For example, a prev buy broker of 0 becomes 0.0, but a main buy broker of 0 leaves
     * buy_broker_0 as it was.
     */
    private fun checkPrevPostBSValue(targetVq: DZQuoteSnapshots, pushVq: ViewQuotation) {
        val prevBuy = pushVq.getPrevBuy(0)
        val prevSell = pushVq.getPrevSell(0)
        prevBuy?.let {
            targetVq.prev_buy_price_0 = checkDoubleValue(it.price, targetVq.prev_buy_price_0)
            targetVq.prev_buy_volume_0 = checkDoubleValue(it.volume, targetVq.prev_buy_volume_0)
            targetVq.prev_buy_broker_0 = checkDoubleValue(it.broker.toDouble(), targetVq.prev_buy_broker_0)
        }
        prevSell?.let {
            targetVq.prev_sell_price_0 = checkDoubleValue(it.price, targetVq.prev_sell_price_0)
            targetVq.prev_sell_volume_0 = checkDoubleValue(it.volume, targetVq.prev_sell_volume_0)
            targetVq.prev_sell_broker_0 = checkDoubleValue(it.broker.toDouble(), targetVq.prev_sell_broker_0)
        }

        val postBuy = pushVq.getPostBuy(0)
        val postSell = pushVq.getPostSell(0)
        postBuy?.let {
            targetVq.post_buy_price_0 = checkDoubleValue(it.price, targetVq.post_buy_price_0)
            targetVq.post_buy_volume_0 = checkDoubleValue(it.volume, targetVq.post_buy_volume_0)
            targetVq.post_buy_broker_0 = checkDoubleValue(it.broker.toDouble(), targetVq.post_buy_broker_0)
        }
        postSell?.let {
            targetVq.post_sell_price_0 = checkDoubleValue(it.price, targetVq.post_sell_price_0)
            targetVq.post_sell_volume_0 = checkDoubleValue(it.volume, targetVq.post_sell_volume_0)
            targetVq.post_sell_broker_0 = checkDoubleValue(it.broker.toDouble(), targetVq.post_sell_broker_0)
        }
    }

    /**
     * Treats NaN as "not supplied" and returns the target's current value in that case. Zero and
     * negative numbers pass through. For example, new NaN with old 12.5 gives 12.5, and new 0.0
     * with old 12.5 gives 0.0.
     */
    private fun checkDoubleValue(newValue: Double, defaultValue: Double): Double {
        return if (newValue.isNaN()) defaultValue else newValue
    }

    /**
     * Float version of the NaN fallback. Callers convert with toFloat first, and a NaN Double
     * stays NaN after that conversion, so the fallback still triggers.
     */
    private fun checkFloatValue(newValue: Float, defaultValue: Float): Float {
        return if (newValue.isNaN()) defaultValue else newValue
    }

    /**
     * For integer fields, any value of zero or below counts as missing. Through copyPush, fields
     * such as trade_state, quote_state, sym_flag and the broker ids can never be set to 0 or
     * lower; only copy or release can do that.
     */
    private fun checkIntValue(newValue: Int, defaultValue: Int): Int {
        return if (newValue <= 0) defaultValue else newValue
    }

    /**
     * Long version of the same rule, used for volume, hold and cur_volume. For example, an
     * incoming 0 with old 1500 keeps 1500, and 1600 replaces it.
     */
    private fun checkLongValue(newValue: Long, defaultValue: Long): Long {
        return if (newValue <= 0) defaultValue else newValue
    }

    private fun checkStringValue(newValue: String?, defaultValue: String?, isValue: Boolean): String? {
        return if (newValue.isNullOrEmpty() || isValue && NumberUtils.toDouble(newValue!!) == 0.0 || "null" == newValue || "NaN" == newValue) {
            defaultValue
        } else newValue

    }

    /**
     * Writes the empty markers for the whole order book: NaN price and volume with broker -1 for
     * the 12 buy and 12 sell levels, and NaN for the prev/post level-0 price, volume and broker,
     * whose broker fields are Doubles. The merge helpers check only incoming values, so these
     * markers stay until a push brings a valid value for that level.
     */
    private fun resetVolumePrices(targetVq: DZQuoteSnapshots) {
        targetVq.buy_price_0= java.lang.Double.NaN
        targetVq.buy_volume_0= java.lang.Double.NaN
        targetVq.buy_broker_0=-1
        targetVq.buy_price_1= java.lang.Double.NaN
        targetVq.buy_volume_1= java.lang.Double.NaN
        targetVq.buy_broker_1=-1
        targetVq.buy_price_2= java.lang.Double.NaN
        targetVq.buy_volume_2= java.lang.Double.NaN
        targetVq.buy_broker_2=-1
        targetVq.buy_price_3= java.lang.Double.NaN
        targetVq.buy_volume_3= java.lang.Double.NaN
        targetVq.buy_broker_3=-1
        targetVq.buy_price_4= java.lang.Double.NaN
        targetVq.buy_volume_4= java.lang.Double.NaN
        targetVq.buy_broker_4=-1
        targetVq.buy_price_5= java.lang.Double.NaN
        targetVq.buy_volume_5= java.lang.Double.NaN
        targetVq.buy_broker_5=-1
        targetVq.buy_price_6= java.lang.Double.NaN
        targetVq.buy_volume_6= java.lang.Double.NaN
        targetVq.buy_broker_6=-1
        targetVq.buy_price_7= java.lang.Double.NaN
        targetVq.buy_volume_7= java.lang.Double.NaN
        targetVq.buy_broker_7=-1
        targetVq.buy_price_8= java.lang.Double.NaN
        targetVq.buy_volume_8= java.lang.Double.NaN
        targetVq.buy_broker_8=-1
        targetVq.buy_price_9= java.lang.Double.NaN
        targetVq.buy_volume_9= java.lang.Double.NaN
        targetVq.buy_broker_9=-1
        targetVq.buy_price_10= java.lang.Double.NaN
        targetVq.buy_volume_10= java.lang.Double.NaN
        targetVq.buy_broker_10=-1
        targetVq.buy_price_11= java.lang.Double.NaN
        targetVq.buy_volume_11= java.lang.Double.NaN
        targetVq.buy_broker_11=-1
        targetVq.sell_price_0 = java.lang.Double.NaN
        targetVq.sell_volume_0 = java.lang.Double.NaN
        targetVq.sell_broker_0 = -1
        targetVq.sell_price_1 = java.lang.Double.NaN
        targetVq.sell_volume_1 = java.lang.Double.NaN
        targetVq.sell_broker_1 = -1
        targetVq.sell_price_2 = java.lang.Double.NaN
        targetVq.sell_volume_2 = java.lang.Double.NaN
        targetVq.sell_broker_2 = -1
        targetVq.sell_price_3 = java.lang.Double.NaN
        targetVq.sell_volume_3 = java.lang.Double.NaN
        targetVq.sell_broker_3 = -1
        targetVq.sell_price_4 = java.lang.Double.NaN
        targetVq.sell_volume_4 = java.lang.Double.NaN
        targetVq.sell_broker_4 = -1
        targetVq.sell_price_5 = java.lang.Double.NaN
        targetVq.sell_volume_5 = java.lang.Double.NaN
        targetVq.sell_broker_5 = -1
        targetVq.sell_price_6 = java.lang.Double.NaN
        targetVq.sell_volume_6 = java.lang.Double.NaN
        targetVq.sell_broker_6 = -1
        targetVq.sell_price_7 = java.lang.Double.NaN
        targetVq.sell_volume_7 = java.lang.Double.NaN
        targetVq.sell_broker_7 = -1
        targetVq.sell_price_8 = java.lang.Double.NaN
        targetVq.sell_volume_8 = java.lang.Double.NaN
        targetVq.sell_broker_8 = -1
        targetVq.sell_price_9 = java.lang.Double.NaN
        targetVq.sell_volume_9 = java.lang.Double.NaN
        targetVq.sell_broker_9 = -1
        targetVq.sell_price_10 = java.lang.Double.NaN
        targetVq.sell_volume_10 = java.lang.Double.NaN
        targetVq.sell_broker_10 = -1
        targetVq.sell_price_11 = java.lang.Double.NaN
        targetVq.sell_volume_11 = java.lang.Double.NaN
        targetVq.sell_broker_11 = -1
        targetVq.prev_buy_price_0 = java.lang.Double.NaN
        targetVq.prev_buy_volume_0 = java.lang.Double.NaN
        targetVq.prev_buy_broker_0 = java.lang.Double.NaN
        targetVq.prev_sell_price_0 = java.lang.Double.NaN
        targetVq.prev_sell_volume_0 = java.lang.Double.NaN
        targetVq.prev_sell_broker_0 = java.lang.Double.NaN
        targetVq.post_buy_price_0 = java.lang.Double.NaN
        targetVq.post_buy_volume_0 = java.lang.Double.NaN
        targetVq.post_buy_broker_0 = java.lang.Double.NaN
        targetVq.post_sell_price_0 = java.lang.Double.NaN
        targetVq.post_sell_volume_0 = java.lang.Double.NaN
        targetVq.post_sell_broker_0 = java.lang.Double.NaN
    }

    /**
     * Each depth index is a separately named property on DZQuoteSnapshots, so the level is chosen
     * with a when over i instead of an array index. A null vp returns before anything is written.
     * An index outside 0..11 falls to the empty else branch, and nothing changes.
     */
    private fun updateVolumePrices(isBuy: Boolean, i: Int, targetVq: DZQuoteSnapshots, vp: ViewQuotation.VolumePrice?) {
        when (i) {
            // Every branch follows the same rule. Price and volume keep their old value when the
            // input is NaN. Broker is converted with toInt and keeps its old value when it is zero
            // or below. For example, a vp of price 9.8, volume NaN and broker 0 sets only
            // buy_price_0 to 9.8.
            0 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_0 = checkDoubleValue(vp.price, targetVq.buy_price_0)
                targetVq.buy_volume_0 = checkDoubleValue(vp.volume, targetVq.buy_volume_0)
                targetVq.buy_broker_0 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_0)
            } else {
                vp ?: return
                targetVq.sell_price_0 = checkDoubleValue(vp.price, targetVq.sell_price_0)
                targetVq.sell_volume_0 = checkDoubleValue(vp.volume, targetVq.sell_volume_0)
                targetVq.sell_broker_0 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_0)
            }
            1 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_1 = checkDoubleValue(vp.price, targetVq.buy_price_1)
                targetVq.buy_volume_1 = checkDoubleValue(vp.volume, targetVq.buy_volume_1)
                targetVq.buy_broker_1 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_1)
            } else {
                vp ?: return
                targetVq.sell_price_1 = checkDoubleValue(vp.price, targetVq.sell_price_1)
                targetVq.sell_volume_1 = checkDoubleValue(vp.volume, targetVq.sell_volume_1)
                targetVq.sell_broker_1 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_1)
            }
            2 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_2 = checkDoubleValue(vp.price, targetVq.buy_price_2)
                targetVq.buy_volume_2 = checkDoubleValue(vp.volume, targetVq.buy_volume_2)
                targetVq.buy_broker_2 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_2)
            } else {
                vp ?: return
                targetVq.sell_price_2 = checkDoubleValue(vp.price, targetVq.sell_price_2)
                targetVq.sell_volume_2 = checkDoubleValue(vp.volume, targetVq.sell_volume_2)
                targetVq.sell_broker_2 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_2)
            }
            3 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_3 = checkDoubleValue(vp.price, targetVq.buy_price_3)
                targetVq.buy_volume_3 = checkDoubleValue(vp.volume, targetVq.buy_volume_3)
                targetVq.buy_broker_3 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_3)
            } else {
                vp ?: return
                targetVq.sell_price_3 = checkDoubleValue(vp.price, targetVq.sell_price_3)
                targetVq.sell_volume_3 = checkDoubleValue(vp.volume, targetVq.sell_volume_3)
                targetVq.sell_broker_3 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_3)
            }
            4 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_4 = checkDoubleValue(vp.price, targetVq.buy_price_4)
                targetVq.buy_volume_4 = checkDoubleValue(vp.volume, targetVq.buy_volume_4)
                targetVq.buy_broker_4 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_4)
            } else {
                vp ?: return
                targetVq.sell_price_4 = checkDoubleValue(vp.price, targetVq.sell_price_4)
                targetVq.sell_volume_4 = checkDoubleValue(vp.volume, targetVq.sell_volume_4)
                targetVq.sell_broker_4 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_4)
            }
            5 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_5 = checkDoubleValue(vp.price, targetVq.buy_price_5)
                targetVq.buy_volume_5 = checkDoubleValue(vp.volume, targetVq.buy_volume_5)
                targetVq.buy_broker_5 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_5)
            } else {
                vp ?: return
                targetVq.sell_price_5 = checkDoubleValue(vp.price, targetVq.sell_price_5)
                targetVq.sell_volume_5 = checkDoubleValue(vp.volume, targetVq.sell_volume_5)
                targetVq.sell_broker_5 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_5)
            }
            6 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_6 = checkDoubleValue(vp.price, targetVq.buy_price_6)
                targetVq.buy_volume_6 = checkDoubleValue(vp.volume, targetVq.buy_volume_6)
                targetVq.buy_broker_6 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_6)
            } else {
                vp ?: return
                targetVq.sell_price_6 = checkDoubleValue(vp.price, targetVq.sell_price_6)
                targetVq.sell_volume_6 = checkDoubleValue(vp.volume, targetVq.sell_volume_6)
                targetVq.sell_broker_6 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_6)
            }
            7 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_7 = checkDoubleValue(vp.price, targetVq.buy_price_7)
                targetVq.buy_volume_7 = checkDoubleValue(vp.volume, targetVq.buy_volume_7)
                targetVq.buy_broker_7 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_7)
            } else {
                vp ?: return
                targetVq.sell_price_7 = checkDoubleValue(vp.price, targetVq.sell_price_7)
                targetVq.sell_volume_7 = checkDoubleValue(vp.volume, targetVq.sell_volume_7)
                targetVq.sell_broker_7 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_7)
            }
            8 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_8 = checkDoubleValue(vp.price, targetVq.buy_price_8)
                targetVq.buy_volume_8 = checkDoubleValue(vp.volume, targetVq.buy_volume_8)
                targetVq.buy_broker_8 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_8)
            } else {
                vp ?: return
                targetVq.sell_price_8 = checkDoubleValue(vp.price, targetVq.sell_price_8)
                targetVq.sell_volume_8 = checkDoubleValue(vp.volume, targetVq.sell_volume_8)
                targetVq.sell_broker_8 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_8)
            }
            9 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_9 = checkDoubleValue(vp.price, targetVq.buy_price_9)
                targetVq.buy_volume_9 = checkDoubleValue(vp.volume, targetVq.buy_volume_9)
                targetVq.buy_broker_9 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_9)
            } else {
                vp ?: return
                targetVq.sell_price_9 = checkDoubleValue(vp.price, targetVq.sell_price_9)
                targetVq.sell_volume_9 = checkDoubleValue(vp.volume, targetVq.sell_volume_9)
                targetVq.sell_broker_9 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_9)
            }
            10 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_10 = checkDoubleValue(vp.price, targetVq.buy_price_10)
                targetVq.buy_volume_10 = checkDoubleValue(vp.volume, targetVq.buy_volume_10)
                targetVq.buy_broker_10 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_10)
            } else {
                vp ?: return
                targetVq.sell_price_10 = checkDoubleValue(vp.price, targetVq.sell_price_10)
                targetVq.sell_volume_10 = checkDoubleValue(vp.volume, targetVq.sell_volume_10)
                targetVq.sell_broker_10 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_10)
            }
            11 -> if (isBuy) {
                vp ?: return
                targetVq.buy_price_11 = checkDoubleValue(vp.price, targetVq.buy_price_11)
                targetVq.buy_volume_11 = checkDoubleValue(vp.volume, targetVq.buy_volume_11)
                targetVq.buy_broker_11 = checkIntValue(vp.broker.toInt(), targetVq.buy_broker_11)
            } else {
                vp ?: return
                targetVq.sell_price_11 = checkDoubleValue(vp.price, targetVq.sell_price_11)
                targetVq.sell_volume_11 = checkDoubleValue(vp.volume, targetVq.sell_volume_11)
                targetVq.sell_broker_11 = checkIntValue(vp.broker.toInt(), targetVq.sell_broker_11)
            }
            else -> {
            }
        }
    }

    /**
     * 复制所有的数据
     *
     * @param targetVq 目标报价数据
     * @param sourceVq 待复制的报价数据
     */
    fun copy(targetVq: DZQuoteSnapshots, sourceVq: ViewQuotation) {
        targetVq.exchange_id = sourceVq.exchangeId
        targetVq.market_id = sourceVq.marketId
        targetVq.code = sourceVq.code
        targetVq.name = sourceVq.name
        targetVq.short_name = sourceVq.shortName
        targetVq.tr_name = sourceVq.traditionalName
        targetVq.tr_short_name = sourceVq.traditionalShortName
        targetVq.en_name = sourceVq.englishName
        targetVq.en_short_name = sourceVq.englishShortName

        targetVq.dec = sourceVq.dec
        targetVq.trade_code = sourceVq.tradeCode
        targetVq.trade_time_id = sourceVq.tradeTimeId
        targetVq.trade_day = sourceVq.tradeDay
        targetVq.trade_time_type = sourceVq.tradeTimeType

        targetVq.sym_flag = sourceVq.symbolFlag
        targetVq.lot_size = sourceVq.lotSize
        targetVq.min_price_diff = sourceVq.minPriceDiff
        targetVq.currency_code = sourceVq.currencyCode

        targetVq.spread_table_code = sourceVq.spreadTableCode
        // A null subType, otherType or basicDataType becomes 0 rather than leaving the old value.
        // Any non-null value is narrowed with toInt.
        targetVq.sub_type = sourceVq.subType?.toInt() ?: 0
        targetVq.other_type = sourceVq.otherType?.toInt() ?: 0

        targetVq.expire_date = sourceVq.expireDate
        targetVq.strike_price = sourceVq.strikePrice
        targetVq.strike_ratio = sourceVq.strikeRatio
        targetVq.hkats = sourceVq.HKATS
        targetVq.listing_date = sourceVq.listingDate
        targetVq.delisting_date = sourceVq.delistingDate
        targetVq.basic_data_type = sourceVq.basicDataType?.toInt() ?: 0

        // now is taken as-is here; only copyPush and copyPrevData/copyPostData apply checks to it.
        targetVq.now = sourceVq.price
        // The book is merged rather than overwritten, even inside this full copy. On a target that
        // already holds data, levels the source lacks or sends as NaN keep their earlier values.
        // After release, those levels keep NaN and -1.
        this.checkBSValue(targetVq, sourceVq)
        targetVq.time = sourceVq.time
        targetVq.volume = sourceVq.volume.toLong()
        targetVq.amount = sourceVq.amount
        targetVq.trade_rate = sourceVq.tradeRate.toFloat()
        targetVq.week52_high = sourceVq.weekHigh52
        targetVq.week52_low = sourceVq.weekLow52
        targetVq.year_high = sourceVq.yearHigh
        targetVq.year_low = sourceVq.yearLow
        targetVq.pe = sourceVq.pe.toFloat()
        targetVq.high = sourceVq.high
        targetVq.low = sourceVq.low
        targetVq.prev_close = sourceVq.prevClose
        targetVq.prev_settle = sourceVq.prevSettle
        targetVq.volume_rate = sourceVq.volumeRate.toFloat()
        targetVq.open = sourceVq.open
        targetVq.avg = sourceVq.avg
        targetVq.settle = sourceVq.settle

        targetVq.buy_volume = sourceVq.buyVolume
        targetVq.sell_volume = sourceVq.sellVolume
        targetVq.buy_amount = sourceVq.buyAmount
        targetVq.sell_amount = sourceVq.sellAmount
        targetVq.hold = sourceVq.hold
        targetVq.cur_volume = sourceVq.curVolume.toLong()
        targetVq.rise_rate = sourceVq.riseRate.toFloat()
        targetVq.circ_capital = sourceVq.circCapital.toString()
        targetVq.all_capital = sourceVq.allCapital.toString()
        targetVq.all_asset = sourceVq.allAsset.toString()
        targetVq.leverage = sourceVq.leverage.toString()
        targetVq.delta = sourceVq.delta.toString()
        targetVq.break_even = sourceVq.breakEven.toString()
        targetVq.sretch_band = sourceVq.stretchBand.toString()
        targetVq.pe_ttm = sourceVq.peTTM.toFloat()
        targetVq.pe_static = sourceVq.peStatic.toFloat()
        targetVq.per_pure_asset = sourceVq.perPureAsset.toFloat()
        targetVq.history_high = sourceVq.historyHigh
        targetVq.history_low = sourceVq.historyLow
        targetVq.day_chg_hold = sourceVq.dayChangeHold
        targetVq.market_value = sourceVq.marketValue
        targetVq.trade_state = sourceVq.tradeState
        targetVq.quote_state = sourceVq.quoteState

        targetVq.market_cap = sourceVq.marketCap.toString()
        targetVq.c_pe_ttm = sourceVq.peTTM2
        targetVq.c_pe_static = sourceVq.peStatic2
        targetVq.c_pb = sourceVq.pb2
        targetVq.c_div_ttm = sourceVq.divTTM
        targetVq.c_div_lfy = sourceVq.divLFY
        targetVq.c_div_y_ttm = sourceVq.divYTTM
        targetVq.c_div_y_lfy = sourceVq.divYLFY

        targetVq.c_adr_exch_rate = sourceVq.adrExchangeRate
        targetVq.rise_limit = sourceVq.riseLimit
        targetVq.fall_limit = sourceVq.fallLimit

        targetVq.c_premium = sourceVq.WCBBCPremium
        targetVq.c_exch_price = sourceVq.WCBBCExchangePrice
        targetVq.c_break_even_price = sourceVq.WCBBCBreakEvenPrice
        targetVq.c_ud_stk_p_rate = sourceVq.WCBBCPriceInOut
        targetVq.c_leverage_ratio = sourceVq.WCBBCLeverageRatio
        targetVq.c_diff_r_p_rate = sourceVq.WCBBCDiffRecyclePriceRate
        targetVq.c_delta = sourceVq.WCBBCDelta
        targetVq.c_eff_leverage_ratio = sourceVq.WCBBCEffLeverageRatio

        targetVq.last_trade_day = sourceVq.lastTradeDay
        targetVq.warrant_in_market = sourceVq.warrantInMarket.toString()
        targetVq.warrant_in_market_per = sourceVq.warrantInMarketPercent.toFloat()
        targetVq.subscription_rate = sourceVq.subscriptionRate.toFloat()
        targetVq.provision_for_bad_debt = sourceVq.provisionForBadDebt.toString()
        targetVq.c_diff_ed_count = sourceVq.futureDiffEndCount
        targetVq.c_high_low_water = sourceVq.futureHighLowWater

        targetVq.c_mid_price = sourceVq.optionMidPrice
        targetVq.c_opt_iv = sourceVq.optionOptIv
        targetVq.contract_size = sourceVq.optionContractSize
        targetVq.c_time_value = sourceVq.optionTimeValue
        targetVq.c_intrinsic_value = sourceVq.optionIntrinsicValue
        targetVq.c_opt_us_eu = sourceVq.optionUsEu

        targetVq.f_asset_size = sourceVq.fundAssetSize
        targetVq.f_issue_size = sourceVq.fundIssueSize
        // A present fundCurrencyCode overwrites the currency_code assigned earlier from
        // currencyCode. An absent one keeps the earlier value.
        targetVq.currency_code = checkStringValue(sourceVq.fundCurrencyCode, targetVq.currency_code, false)
        targetVq.f_div_y = sourceVq.fundDivY
        targetVq.f_nav = sourceVq.fundNav
        targetVq.f_assets_class = sourceVq.fundAssetsClass
        targetVq.f_regular_pay = sourceVq.regularPay.toDouble()
        targetVq.circ_value = sourceVq.circValue
        // c_pb is assigned here again from the same pb2 source as earlier in this method, so the
        // final value is unchanged.
        targetVq.c_pb = sourceVq.pb2

        targetVq.order_rate = sourceVq.orderRate
        targetVq.order_diff = sourceVq.orderDiff
        targetVq.prev_time = sourceVq.prevTime
        targetVq.prev_trade_day = sourceVq.prevTradeDay
        targetVq.prev_now = sourceVq.prevPrice
        targetVq.prev_high = sourceVq.prevHigh
        targetVq.prev_low = sourceVq.prevLow
        targetVq.prev_volume = sourceVq.prevVolume
        targetVq.prev_amount = sourceVq.prevAmount
        targetVq.prev_cur_volume = sourceVq.prevCurVolume
        targetVq.post_time = sourceVq.postTime
        targetVq.post_trade_day = sourceVq.postTradeDay
        targetVq.post_now = sourceVq.postPrice
        targetVq.post_high = sourceVq.postHigh
        targetVq.post_low = sourceVq.postLow
        targetVq.post_volume = sourceVq.postVolume
        targetVq.post_amount = sourceVq.postAmount
        targetVq.post_cur_volume = sourceVq.postCurVolume

        targetVq.price_rise = sourceVq.priceRise
        targetVq.price_rise_rate = sourceVq.priceRiseRate
        targetVq.price_amplitude = sourceVq.priceAmplitude
    }

    /**
     * 复制盘后数据
     *
     * @param targetVq DZQuoteSnapshots
     * @param vq ViewQuotation
     */
    fun copyPostData(targetVq: DZQuoteSnapshots, vq: ViewQuotation) {
        if (vq.quoteState == 7 || vq.postTime != null) {
            if (!vq.postPrice.isNaN()) {
                // A post price of 0.0 or below is still written, because this check tests NaN
                // only.
                targetVq.now = vq.postPrice
            }

            if (vq.postTime != null) {
                targetVq.time = vq.postTime
            }

            if (!vq.postAmount.isNaN() && vq.postAmount > 0) {
                targetVq.amount = vq.postAmount
            }

            if (!vq.postVolume.isNaN() && vq.postVolume > 0) {
                // toLong drops the fractional part, so a post volume of 120.7 is stored as 120.
                targetVq.volume = vq.postVolume.toLong()
            }

            if (!vq.postCurVolume.isNaN() && vq.postCurVolume > 0) {
                targetVq.cur_volume = vq.postCurVolume.toLong()
            }
        }
    }

    /**
     * Mirrors copyPostData for the prev session, gated on quoteState equal to 6 or a non-null
     * prevTime. Price is written whenever it is non-NaN. Amount, volume and cur_volume are written
     * only when non-NaN and above zero, otherwise the live values stay. If both this and
     * copyPostData are called, the one called last decides now and time.
     */
    fun copyPrevData(targetVq: DZQuoteSnapshots, vq: ViewQuotation) {
        if (vq.quoteState == 6 || vq.prevTime != null) {
            if (!vq.prevPrice.isNaN()) {
                targetVq.now = vq.prevPrice
            }
            // prevTime alone can open the block even when quoteState is not 6, and then time is
            // replaced by it.
            if (vq.prevTime != null) {
                targetVq.time = vq.prevTime
            }
            if (!vq.prevAmount.isNaN() && vq.prevAmount > 0) {
                targetVq.amount = vq.prevAmount
            }
            if (!vq.prevVolume.isNaN() && vq.prevVolume > 0) {
                targetVq.volume = vq.prevVolume.toLong()
            }
            if (!vq.prevCurVolume.isNaN() && vq.prevCurVolume > 0) {
                targetVq.cur_volume = vq.prevCurVolume.toLong()
            }
        }
    }

    /**
     * 更新推送数据
     *
     * @param targetVq 目标数据
     * @param pushVq 推送数据
     */
    fun copyPush(targetVq: DZQuoteSnapshots, pushVq: ViewQuotation) {
        checkBSValue(targetVq, pushVq)
        targetVq.now = checkDoubleValue(pushVq.price, targetVq!!.now)
        // Time is a string, so it is kept when the push sends null, an empty string, or the
        // literal "null" or "NaN".
        targetVq.time = checkStringValue(pushVq.time, targetVq.time, false)
        // volume, hold and cur_volume use the Long rule, so a push volume of 0 keeps the previous
        // total instead of clearing it.
        targetVq.volume = checkLongValue(pushVq.volume.toLong(), targetVq!!.volume)
        targetVq.amount = checkDoubleValue(pushVq.amount, targetVq!!.amount)
        targetVq.trade_rate = checkFloatValue(pushVq.tradeRate.toFloat(), targetVq!!.trade_rate)
        targetVq.pe = checkFloatValue(pushVq.pe.toFloat(), targetVq!!.pe)
        targetVq.high = checkDoubleValue(pushVq.high, targetVq!!.high)
        targetVq.low = checkDoubleValue(pushVq.low, targetVq!!.low)
        targetVq.prev_close = checkDoubleValue(pushVq.prevClose, targetVq!!.prev_close)
        targetVq.prev_settle = checkDoubleValue(pushVq.prevSettle, targetVq!!.prev_settle)
        targetVq.market_value = checkDoubleValue(pushVq.marketValue, targetVq!!.market_value)
        targetVq.volume_rate =
                checkFloatValue(pushVq.volumeRate.toFloat(), targetVq!!.volume_rate)
        targetVq.open = checkDoubleValue(pushVq.open, targetVq!!.open)
        targetVq.avg = checkDoubleValue(pushVq.avg, targetVq!!.avg)
        targetVq.settle = checkDoubleValue(pushVq.settle, targetVq!!.settle)
        targetVq.buy_volume = checkDoubleValue(pushVq.buyVolume, targetVq!!.buy_volume)
        targetVq.sell_volume = checkDoubleValue(pushVq.sellVolume, targetVq!!.sell_volume)
        targetVq.buy_amount = checkDoubleValue(pushVq.buyAmount, targetVq!!.buy_amount)
        targetVq.sell_amount = checkDoubleValue(pushVq.sellAmount, targetVq!!.sell_amount)
        targetVq.hold = checkLongValue(pushVq.hold, targetVq!!.hold)
        targetVq.cur_volume = checkLongValue(pushVq.curVolume.toLong(), targetVq!!.cur_volume)
        targetVq.rise_rate = checkFloatValue(pushVq.riseRate.toFloat(), targetVq!!.rise_rate)
        // The strike price is filtered twice. checkDoubleValue handles NaN, and the next line also
        // treats 0.0 as missing. For example, a push of 0.0 over a stored 25.0 first yields 0.0,
        // then 25.0 is restored.
        val strikePrice = checkDoubleValue(pushVq.strikePrice, targetVq!!.strike_price)
        targetVq.strike_price =if (strikePrice ==0.0) targetVq.strike_price else strikePrice
        targetVq.circ_capital =
                checkStringValue(pushVq.circCapital.toString() + "", targetVq!!.circ_capital, true)
        targetVq.all_capital =
                checkStringValue(pushVq.allCapital.toString() + "", targetVq!!.all_capital, true)
        targetVq.all_asset =
                checkStringValue(pushVq.allAsset.toString() + "", targetVq!!.all_asset, true)
        // Both states use the integer rule, so a push of 0 for trade_state or quote_state keeps
        // the old state.
        targetVq.trade_state = checkIntValue(pushVq.tradeState, targetVq!!.trade_state)
        targetVq.quote_state = checkIntValue(pushVq.quoteState, targetVq!!.quote_state)
        targetVq.order_rate = checkDoubleValue(pushVq.orderRate, targetVq!!.order_rate.toDouble())
        targetVq.order_diff = checkDoubleValue(pushVq.orderDiff, targetVq!!.order_diff.toDouble())
        targetVq.c_time_value = checkDoubleValue(pushVq.optionTimeValue, targetVq!!.c_time_value)
        targetVq.c_intrinsic_value =
                checkDoubleValue(pushVq.optionIntrinsicValue, targetVq!!.c_intrinsic_value)
        targetVq.c_premium = checkDoubleValue(pushVq.WCBBCPremium, targetVq!!.c_premium)
        targetVq.c_mid_price = checkDoubleValue(pushVq.optionMidPrice, targetVq!!.c_mid_price)
        targetVq.prev_time = checkStringValue(pushVq.prevTime, targetVq!!.prev_time, false)
        targetVq.prev_trade_day =
                checkStringValue(pushVq.prevTradeDay, targetVq!!.prev_trade_day, false)
        // These prev and post figures are filtered only for NaN, so a pushed 0 is stored.
        // copyPrevData and copyPostData, in contrast, copy the same source values into the live
        // fields only when above zero.
        targetVq.prev_volume = checkDoubleValue(pushVq.prevVolume, targetVq!!.prev_volume)
        targetVq.prev_cur_volume = checkDoubleValue(pushVq.prevCurVolume, targetVq!!.prev_cur_volume)
        targetVq.prev_amount = checkDoubleValue(pushVq.prevAmount, targetVq!!.prev_amount)
        targetVq.prev_now = checkDoubleValue(pushVq.prevPrice, targetVq!!.prev_now)
        targetVq.prev_high = checkDoubleValue(pushVq.prevHigh, targetVq!!.prev_high)
        targetVq.prev_low = checkDoubleValue(pushVq.prevLow, targetVq!!.prev_low)
        targetVq.post_time = checkStringValue(pushVq.postTime, targetVq!!.post_time, false)
        targetVq.post_trade_day =
                checkStringValue(pushVq.postTradeDay, targetVq!!.post_trade_day, false)
        targetVq.post_volume = checkDoubleValue(pushVq.postVolume, targetVq!!.post_volume)
        targetVq.post_cur_volume = checkDoubleValue(pushVq.postCurVolume, targetVq!!.post_cur_volume)
        targetVq.post_amount = checkDoubleValue(pushVq.postAmount, targetVq!!.post_amount)
        targetVq.post_now = checkDoubleValue(pushVq.postPrice, targetVq!!.post_now)
        targetVq.post_high = checkDoubleValue(pushVq.postHigh, targetVq!!.post_high)
        targetVq.post_low = checkDoubleValue(pushVq.postLow, targetVq!!.post_low)
        targetVq.price_rise = checkDoubleValue(pushVq.priceRise, targetVq!!.price_rise)
        targetVq.price_rise_rate = checkDoubleValue(pushVq.priceRiseRate, targetVq!!.price_rise_rate)
        // sym_flag uses the integer rule as well, so a value of zero or below in the push keeps
        // the current flag.
        targetVq.sym_flag = checkIntValue(pushVq.symbolFlag, targetVq!!.sym_flag)
        targetVq.price_amplitude = checkDoubleValue(pushVq.priceAmplitude, targetVq!!.price_amplitude)
    }

    /**
     * 释放非静态属性
     *
     * @param targetVq 目标报价数据
     */
    fun release(targetVq: DZQuoteSnapshots) {
        // The book levels are cleared first with resetVolumePrices, which uses the same NaN and -1
        // markers as the fields below.
        resetVolumePrices(targetVq)

        targetVq.now = java.lang.Double.NaN
        targetVq.time = null
        // -1 rather than 0 marks an empty volume, hold and cur_volume. copyPush's Long rule never
        // writes -1 back over a real value, because values of zero or below fall back to the
        // stored one.
        targetVq.volume = -1L
        targetVq.amount = java.lang.Double.NaN
        targetVq.trade_rate = java.lang.Float.NaN
        targetVq.pe = java.lang.Float.NaN
        targetVq.high = java.lang.Double.NaN
        targetVq.low = java.lang.Double.NaN
        targetVq.prev_close = java.lang.Double.NaN
        targetVq.prev_settle = java.lang.Double.NaN
        targetVq.market_value = java.lang.Double.NaN
        targetVq.volume_rate = java.lang.Float.NaN
        targetVq.open = java.lang.Double.NaN
        targetVq.avg = java.lang.Double.NaN
        targetVq.settle = java.lang.Double.NaN
        targetVq.buy_volume = java.lang.Double.NaN
        targetVq.sell_volume = java.lang.Double.NaN
        targetVq.buy_amount = java.lang.Double.NaN
        targetVq.sell_amount = java.lang.Double.NaN
        targetVq.hold = -1L
        targetVq.cur_volume = -1L
        targetVq.rise_rate = java.lang.Float.NaN
        targetVq.strike_price = java.lang.Double.NaN
        targetVq.circ_capital = null
        targetVq.all_capital = null
        targetVq.all_asset = null
        targetVq.trade_state = -1
        // quote_state goes back to 0 while trade_state and sym_flag go to -1. copyPrevData and
        // copyPostData test the source's quoteState, not this field, so resetting it here does not
        // change whether they apply.
        targetVq.quote_state = 0
        targetVq.order_rate = java.lang.Double.NaN
        targetVq.order_diff = java.lang.Double.NaN
        targetVq.c_time_value = java.lang.Double.NaN
        targetVq.c_intrinsic_value = java.lang.Double.NaN
        targetVq.c_premium = java.lang.Double.NaN
        targetVq.c_mid_price = java.lang.Double.NaN
        targetVq.prev_time = null
        targetVq.prev_trade_day = null
        targetVq.prev_volume = java.lang.Double.NaN
        targetVq.prev_cur_volume = java.lang.Double.NaN
        targetVq.prev_amount = java.lang.Double.NaN
        targetVq.prev_now = java.lang.Double.NaN
        targetVq.prev_high = java.lang.Double.NaN
        targetVq.prev_low = java.lang.Double.NaN
        targetVq.post_time = null
        targetVq.post_trade_day = null
        targetVq.post_volume = java.lang.Double.NaN
        targetVq.post_cur_volume = java.lang.Double.NaN
        targetVq.post_amount = java.lang.Double.NaN
        targetVq.post_now = java.lang.Double.NaN
        targetVq.post_high = java.lang.Double.NaN
        targetVq.post_low = java.lang.Double.NaN

        targetVq.price_rise = java.lang.Double.NaN
        targetVq.price_rise_rate = java.lang.Double.NaN
        targetVq.sym_flag = -1
    }
}
