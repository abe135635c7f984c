/*
 * Push variant of the snapshot whose constructor resets nearly every inherited field to a marker
 * value: NaN for floating fields, -1 for integer fields and null for references. A push that fills
 * only some fields thus leaves the others distinguishable from real zeros. quote_push_id is the
 * one added field and keeps Java's default of 0 until it is set.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

/**
 * 推送的行情快照数据。
 * <p>该数据是基于盘前盘后的，与DZQuoteSnapshots的区别在于该数据兼容单独的盘前盘后数据，但不再兼容DZQuoteSnapshots将盘前盘后数据作为默认的最新now/volume等同名字段值
 * <p>所有字段参考DZQuoteSnapshots，推送数据均增加了相应的盘前盘后字段。
 * @see DZQuoteSnapshots
 *
 */
public class DZQuotePushSnapshots extends DZQuoteSnapshots
{
	/** 美股周/月/5分/15分等K线推送快照id */
	public long quote_push_id;

	/** 所有字段初始化为无效值（NaN/-1/null），用于区分推送中未下发的字段 */
	public DZQuotePushSnapshots()
	{
		// Buy volume levels 0 to 11 start as NaN; test them with Double.isNaN, because NaN
		// compares unequal to everything, including itself.
		buy_volume_0 = Double.NaN;
		buy_volume_1 = Double.NaN;
		buy_volume_2 = Double.NaN;
		buy_volume_3 = Double.NaN;
		buy_volume_4 = Double.NaN;
		buy_volume_5 = Double.NaN;
		buy_volume_6 = Double.NaN;
		buy_volume_7 = Double.NaN;
		buy_volume_8 = Double.NaN;
		buy_volume_9 = Double.NaN;
		buy_volume_10 = Double.NaN;
		buy_volume_11 = Double.NaN;
		// Broker slots use -1 as the unset marker, since 0 is also the default an int field would
		// hold.
		buy_broker_0 = -1;
		buy_broker_1 = -1;
		buy_broker_2 = -1;
		buy_broker_3 = -1;
		buy_broker_4 = -1;
		buy_broker_5 = -1;
		buy_broker_6 = -1;
		buy_broker_7 = -1;
		buy_broker_8 = -1;
		buy_broker_9 = -1;
		buy_broker_10 = -1;
		buy_broker_11 = -1;
		// The sell side mirrors the buy side: twelve volume levels set to NaN, then twelve broker
		// slots set to -1.
		sell_volume_0 = Double.NaN;
		sell_volume_1 = Double.NaN;
		sell_volume_2 = Double.NaN;
		sell_volume_3 = Double.NaN;
		sell_volume_4 = Double.NaN;
		sell_volume_5 = Double.NaN;
		sell_volume_6 = Double.NaN;
		sell_volume_7 = Double.NaN;
		sell_volume_8 = Double.NaN;
		sell_volume_9 = Double.NaN;
		sell_volume_10 = Double.NaN;
		sell_volume_11 = Double.NaN;
		sell_broker_0 = -1;
		sell_broker_1 = -1;
		sell_broker_2 = -1;
		sell_broker_3 = -1;
		sell_broker_4 = -1;
		sell_broker_5 = -1;
		sell_broker_6 = -1;
		sell_broker_7 = -1;
		sell_broker_8 = -1;
		sell_broker_9 = -1;
		sell_broker_10 = -1;
		sell_broker_11 = -1;
		// Integer counts and states use -1 as unset, so compare against -1 rather than 0.
		c_opt_us_eu = -1;
		trade_count = -1;
		dec = -1;
		trade_state = -1;
		quote_state = -1;
		quote_state_index = -1;
		index_up_count = -1;
		index_down_count = -1;
		index_equ_count = -1;
		cur_volume = -1L;
		volume = -1L;
		hold = -1L;
		prev_hold = -1L;
		// Price and ratio fields become NaN, so arithmetic on a field that was never pushed yields
		// NaN rather than a plausible number; for example, now minus 10 stays NaN.
		strike_price = Double.NaN;
		strike_ratio = Double.NaN;
		now = Double.NaN;
		price_rise_rate = Double.NaN;
		price_rise = Double.NaN;
		open = Double.NaN;
		high = Double.NaN;
		low = Double.NaN;
		guide_price = Double.NaN;
		avg = Double.NaN;
		amount = Double.NaN;
		volume_rate = Float.NaN;
		strong_rate = Float.NaN;
		buy_volume = Double.NaN;
		sell_volume = Double.NaN;
		trade_rate = Float.NaN;
		money_in = Double.NaN;
		rise_rate = Float.NaN;
		sell_amount = Double.NaN;
		buy_amount = Double.NaN;
		net_hold = Double.NaN;
		auction_price = Double.NaN;
		auction_vol = Double.NaN;
		auction_no_match_vol = Double.NaN;
		auction_ref_price = Double.NaN;
		auction_low_price = Double.NaN;
		auction_up_price = Double.NaN;
		// Fuse times are references, so they reset to null rather than to NaN.
		fuse_begin_time = null;
		fuse_end_time = null;
		fuse_ref_price = Double.NaN;
		fuse_low_price = Double.NaN;
		fuse_up_price = Double.NaN;
		rise_limit = Double.NaN;
		fall_limit = Double.NaN;
		price_amplitude = Double.NaN;
		order_rate = Double.NaN;
		order_diff = Double.NaN;
		circ_capital = null;
		circ_value = null;
		market_value = Double.NaN;
		history_high = Double.NaN;
		history_low = Double.NaN;
		day_chg_hold = Double.NaN;
		main_buy = Double.NaN;
		week52_high = Double.NaN;
		week52_low = Double.NaN;
		subscription_rate = Float.NaN;
		leverage_ratio = Float.NaN;
		premium = Double.NaN;
		warrant_in_market_per = Float.NaN;
		pe_ttm = Float.NaN;
		pe = Float.NaN;
		c_pe_ttm = Double.NaN;
		c_pe_static = Double.NaN;
		c_pb = Double.NaN;
		c_div_ttm = Double.NaN;
		c_div_lfy = Double.NaN;
		c_div_y_ttm = Double.NaN;
		c_div_y_lfy = Double.NaN;
		c_exch_price = Double.NaN;
		c_break_even_price = Double.NaN;
		c_ud_stk_p_rate = Double.NaN;
		c_diff_r_p_rate = Double.NaN;
		c_eff_leverage_ratio = Double.NaN;
		c_high_low_water = Double.NaN;
		c_mid_price = Double.NaN;
		c_opt_iv = Double.NaN;
		c_time_value = Double.NaN;
		c_intrinsic_value = Double.NaN;
		manage_assets_amount = Double.NaN;
		f_div_y = Double.NaN;
		f_nav = Double.NaN;
		f_regular_pay = Double.NaN;
		// Pre-market prev_* and after-hours post_* values start as NaN, so a push carrying only
		// one session leaves the other session marked unset.
		prev_now = Double.NaN;
		prev_volume = Double.NaN;
		prev_amount = Double.NaN;
		prev_cur_volume = Double.NaN;
		prev_high = Double.NaN;
		prev_low = Double.NaN;
		post_now = Double.NaN;
		post_volume = Double.NaN;
		post_amount = Double.NaN;
		post_cur_volume = Double.NaN;
		post_high = Double.NaN;
		post_low = Double.NaN;
		all_capital = null;
		warrant_in_market = null;
		provision_for_bad_debt = null;
		leverage = null;
		delta = null;
		break_even = null;
		sretch_band = null;
		c_diff_ed_count = null;
		contract_size = null;
		prev_time = null;
		prev_trade_day = null;
		post_time = null;
		post_trade_day = null;
	}

    @NonNull
    @Override
    public String toString()
    {
        // Puts the push id in front of the parent's text; for example, id 7 gives "7/" followed by
        // the snapshot string.
        return quote_push_id + "/" + super.toString();
    }
}
