/*
 * Builds the body of a quote snapshot request. DZUtils.createFields and DZUtils.createSymbols turn
 * the caller's field names and stock parameters into JSON arrays, which go under "fields" and
 * "symbols" in a DZJSONParamsWrapper. getBody can be called any number of times and rebuilds the
 * body from the two stored lists each time, so it reflects their contents at the moment of the
 * call. getSf reports a fixed 0x14 alongside the method and version handed to DZRequest. The
 * nested DZField adds string constants for field names on top of those inherited from
 * DZSymbolReq.DZField.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;
import dz.app.quote.DZUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * Pairs a list of requested field names with a list of symbols. The superclass keeps method and
 * version; this class supplies the body and the fixed getSf value.
 */
public class DZQuoteSnapshotReq extends DZRequest {
	/**
	 * Field names to request, usually DZField constants. The reference is stored without copying,
	 * so edits the caller makes to this list after construction show up in the next getBody call.
	 */
	public final List<String> fields;
	/**
	 * Symbols to quote, held by reference like fields. If DZUtils.createSymbols yields null for
	 * this list, getBody still sends an empty array under "symbols".
	 */
	public final List<DZStockParams> symbols;

	/**
	 * Stores the arguments without any checks. Null lists are accepted here and only reach DZUtils
	 * once getBody runs.
	 */
	public DZQuoteSnapshotReq(String method, String ver, List<String> fields, List<DZStockParams> symbols) {
		super(method, ver);
		this.fields = fields;
		this.symbols = symbols;
	}

	@Override
	public DZJSONParamsWrapper getBody() {
		// A new wrapper is made on every call, so repeated getBody calls never share or accumulate
		// keys.
		DZJSONParamsWrapper jsonObj = new DZJSONParamsWrapper();
		// Both arrays are converted before either key is written. Fields gets no null fallback and
		// is put exactly as createFields returns it.
		JSONArray fieldsJson = DZUtils.createFields(fields);
		JSONArray symbolsJson = DZUtils.createSymbols(symbols);
		jsonObj.put("fields", fieldsJson);
		// Falls back to a new empty JSONArray when createSymbols returns null, so the "symbols"
		// key is always written with an array value. Without the fallback, put would receive null
		// instead.
		jsonObj.put("symbols", symbolsJson != null ? symbolsJson : new JSONArray());
		return jsonObj;
	}

	@Override
	public int getSf() {
		// A fixed value per request type: 0x14 (20) here, while the tick and trend requests return
		// 0x18 (24) and 0x19 (25).
		return 0x14;
	}

	/**
	 * Field names that can be requested in a quote snapshot.
	 */
	public static class DZField extends DZSymbolReq.DZField {
		/**
		 * Constants in this class are sorted by identifier, so a new name belongs at its sorted
		 * position. String constants like these are compile-time constants inlined into calling
		 * classes, so changing a value requires recompiling the callers. A constant here with the
		 * same name as one in DZSymbolReq.DZField hides the inherited one.
		 */
		public static final String all_asset = "all_asset";
		public static final String all_capital = "all_capital";
		public static final String all_debt_2_capex = "all_debt_2_capex";
		public static final String all_debt_2_equity = "all_debt_2_equity";
		/**
		 * amount is separate from buy_amount, sell_amount, post_amount and prev_amount. Each is
		 * its own string and must be listed on its own to be requested.
		 */
		public static final String amount = "amount";
		/**
		 * The auction_ group has six names: four prices, a volume and a no-match volume. Nothing
		 * bundles them, so each one needed goes into fields separately.
		 */
		public static final String auction_low_price = "auction_low_price";
		public static final String auction_no_match_vol = "auction_no_match_vol";
		public static final String auction_price = "auction_price";
		public static final String auction_ref_price = "auction_ref_price";
		public static final String auction_up_price = "auction_up_price";
		public static final String auction_vol = "auction_vol";
		/**
		 * avg, avg_turnover and avg_volume are three distinct strings. turnover and volume further
		 * down are separate names, not the same keys.
		 */
		public static final String avg = "avg";
		public static final String avg_turnover = "avg_turnover";
		public static final String avg_volume = "avg_volume";
		public static final String break_even = "break_even";
		public static final String business_profit = "business_profit";
		/**
		 * buy_amount and buy_volume sit apart from the indexed buy_ series because sorting puts
		 * "buy_a" first and "buy_volume" before "buy_volume_0".
		 */
		public static final String buy_amount = "buy_amount";
		/**
		 * The indexed series buy_broker_0 to buy_broker_11 has twelve constants. Because they are
		 * listed in string order, _10 and _11 come right after _1. Building "buy_broker_" + i for
		 * i from 0 to 11 gives the same twelve values.
		 */
		public static final String buy_broker_0 = "buy_broker_0";
		public static final String buy_broker_1 = "buy_broker_1";
		public static final String buy_broker_10 = "buy_broker_10";
		public static final String buy_broker_11 = "buy_broker_11";
		public static final String buy_broker_2 = "buy_broker_2";
		public static final String buy_broker_3 = "buy_broker_3";
		public static final String buy_broker_4 = "buy_broker_4";
		public static final String buy_broker_5 = "buy_broker_5";
		public static final String buy_broker_6 = "buy_broker_6";
		public static final String buy_broker_7 = "buy_broker_7";
		public static final String buy_broker_8 = "buy_broker_8";
		public static final String buy_broker_9 = "buy_broker_9";
		/**
		 * buy_price_0 to buy_price_11 uses the same twelve-index layout and ordering as
		 * buy_broker. For example, index 5 is the string "buy_price_5".
		 */
		public static final String buy_price_0 = "buy_price_0";
		public static final String buy_price_1 = "buy_price_1";
		public static final String buy_price_10 = "buy_price_10";
		public static final String buy_price_11 = "buy_price_11";
		public static final String buy_price_2 = "buy_price_2";
		public static final String buy_price_3 = "buy_price_3";
		public static final String buy_price_4 = "buy_price_4";
		public static final String buy_price_5 = "buy_price_5";
		public static final String buy_price_6 = "buy_price_6";
		public static final String buy_price_7 = "buy_price_7";
		public static final String buy_price_8 = "buy_price_8";
		public static final String buy_price_9 = "buy_price_9";
		/**
		 * buy_volume with no suffix is a different name from the indexed buy_volume_0 to
		 * buy_volume_11 that follow, and the two cannot stand in for each other in a fields list.
		 */
		public static final String buy_volume = "buy_volume";
		/**
		 * buy_volume_0 to buy_volume_11 is the third twelve-index buy_ series, lined up index for
		 * index with buy_broker and buy_price.
		 */
		public static final String buy_volume_0 = "buy_volume_0";
		public static final String buy_volume_1 = "buy_volume_1";
		public static final String buy_volume_10 = "buy_volume_10";
		public static final String buy_volume_11 = "buy_volume_11";
		public static final String buy_volume_2 = "buy_volume_2";
		public static final String buy_volume_3 = "buy_volume_3";
		public static final String buy_volume_4 = "buy_volume_4";
		public static final String buy_volume_5 = "buy_volume_5";
		public static final String buy_volume_6 = "buy_volume_6";
		public static final String buy_volume_7 = "buy_volume_7";
		public static final String buy_volume_8 = "buy_volume_8";
		public static final String buy_volume_9 = "buy_volume_9";
		/**
		 * The c_ group holds twenty-three constants, from c_adr_exch_rate to c_ud_stk_p_rate.
		 * Several share a stem with unprefixed names (c_delta and delta, c_premium and premium,
		 * c_pb, c_pe_ttm and pe_ttm), but they are distinct strings.
		 */
		public static final String c_adr_exch_rate = "c_adr_exch_rate";
		public static final String c_break_even_price = "c_break_even_price";
		public static final String c_delta = "c_delta";
		public static final String c_diff_ed_count = "c_diff_ed_count";
		public static final String c_diff_r_p_rate = "c_diff_r_p_rate";
		public static final String c_div_lfy = "c_div_lfy";
		public static final String c_div_ttm = "c_div_ttm";
		public static final String c_div_y_lfy = "c_div_y_lfy";
		public static final String c_div_y_ttm = "c_div_y_ttm";
		public static final String c_eff_leverage_ratio = "c_eff_leverage_ratio";
		public static final String c_exch_price = "c_exch_price";
		public static final String c_high_low_water = "c_high_low_water";
		public static final String c_intrinsic_value = "c_intrinsic_value";
		public static final String c_leverage_ratio = "c_leverage_ratio";
		public static final String c_mid_price = "c_mid_price";
		public static final String c_opt_iv = "c_opt_iv";
		public static final String c_opt_us_eu = "c_opt_us_eu";
		public static final String c_pb = "c_pb";
		public static final String c_pe_static = "c_pe_static";
		public static final String c_pe_ttm = "c_pe_ttm";
		public static final String c_premium = "c_premium";
		public static final String c_time_value = "c_time_value";
		public static final String c_ud_stk_p_rate = "c_ud_stk_p_rate";
		/**
		 * Because "_" sorts before letters, every c_ name comes before capital_adequacy_ratio. In
		 * the same way, cur_volume sorts before currency_code.
		 */
		public static final String capital_adequacy_ratio = "capital_adequacy_ratio";
		public static final String cash = "cash";
		public static final String cash_and_short_term_fund = "cash_and_short_term_fund";
		public static final String cash_flow_ps = "cash_flow_ps";
		public static final String cash_ps = "cash_ps";
		public static final String ch_per_pure_asset = "ch_per_pure_asset";
		public static final String circ_capital = "circ_capital";
		public static final String circ_value = "circ_value";
		public static final String contract_size = "contract_size";
		public static final String cost_2_income = "cost_2_income";
		public static final String cur_asset_2_deposit = "cur_asset_2_deposit";
		public static final String cur_volume = "cur_volume";
		public static final String currency_code = "currency_code";
		public static final String current_asset = "current_asset";
		public static final String current_ratio = "current_ratio";
		public static final String day_chg_hold = "day_chg_hold";
		public static final String debt_ps = "debt_ps";
		public static final String delta = "delta";
		public static final String deposit_2_equity = "deposit_2_equity";
		public static final String deposit_2_total_asset = "deposit_2_total_asset";
		public static final String deposit_growth = "deposit_growth";
		public static final String deposits = "deposits";
		public static final String depreciation = "depreciation";
		public static final String derivative_asset = "derivative_asset";
		public static final String dividend_payout_ratio = "dividend_payout_ratio";
		public static final String dividend_ps = "dividend_ps";
		public static final String dor_right_rate = "dor_right_rate";
		/**
		 * The f_ group has seven constants, from f_asset_size to f_regular_pay. It includes
		 * f_assets_class and f_assets_class_tr, which differ only by the _tr suffix.
		 */
		public static final String f_asset_size = "f_asset_size";
		public static final String f_assets_class = "f_assets_class";
		public static final String f_assets_class_tr = "f_assets_class_tr";
		public static final String f_div_y = "f_div_y";
		public static final String f_issue_size = "f_issue_size";
		public static final String f_nav = "f_nav";
		public static final String f_regular_pay = "f_regular_pay";
		/**
		 * fall_limit pairs by name with rise_limit further down. Both must be listed to get both.
		 */
		public static final String fall_limit = "fall_limit";
		public static final String fix_asset = "fix_asset";
		public static final String flow_debt = "flow_debt";
		/**
		 * The fuse_ group has five names: two times (begin, end) and three prices (low, ref, up).
		 */
		public static final String fuse_begin_time = "fuse_begin_time";
		public static final String fuse_end_time = "fuse_end_time";
		public static final String fuse_low_price = "fuse_low_price";
		public static final String fuse_ref_price = "fuse_ref_price";
		public static final String fuse_up_price = "fuse_up_price";
		public static final String guide_price = "guide_price";
		/**
		 * high and low are separate from history_high, history_low, week52_high, week52_low,
		 * year_high, year_low, post_high, post_low, prev_high and prev_low.
		 */
		public static final String high = "high";
		public static final String history_high = "history_high";
		public static final String history_low = "history_low";
		/**
		 * The hkcb_ group has eleven constants. hkcb_break_even, hkcb_delta, hkcb_leverage,
		 * hkcb_leverage_ratio and hkcb_sretch_band reuse stems of unprefixed names but are
		 * different strings.
		 */
		public static final String hkcb_break_even = "hkcb_break_even";
		public static final String hkcb_delta = "hkcb_delta";
		public static final String hkcb_leverage = "hkcb_leverage";
		public static final String hkcb_leverage_ratio = "hkcb_leverage_ratio";
		public static final String hkcb_listing_date = "hkcb_listing_date";
		public static final String hkcb_p_in_out_rate = "hkcb_p_in_out_rate";
		public static final String hkcb_p_lower = "hkcb_p_lower";
		public static final String hkcb_p_upper = "hkcb_p_upper";
		public static final String hkcb_publisher_code = "hkcb_publisher_code";
		public static final String hkcb_sretch_band = "hkcb_sretch_band";
		public static final String hkcb_zg_dist_r_rate = "hkcb_zg_dist_r_rate";
		/**
		 * The hkop_ group has four constants. hkop_intrinsic_value, hkop_mid_price and
		 * hkop_time_value parallel c_intrinsic_value, c_mid_price and c_time_value.
		 */
		public static final String hkop_intrinsic_value = "hkop_intrinsic_value";
		public static final String hkop_mid_price = "hkop_mid_price";
		public static final String hkop_permium_rate = "hkop_permium_rate";
		public static final String hkop_time_value = "hkop_time_value";
		public static final String hold = "hold";
		public static final String income_season = "income_season";
		/**
		 * The index_ group has six names: three counts (up, equ, down) plus index_name, index_sp
		 * and index_weight.
		 */
		public static final String index_down_count = "index_down_count";
		public static final String index_equ_count = "index_equ_count";
		public static final String index_name = "index_name";
		public static final String index_sp = "index_sp";
		public static final String index_up_count = "index_up_count";
		public static final String index_weight = "index_weight";
		/**
		 * The inline_warrant_ group has three names: down value, up value and is_in_bound.
		 */
		public static final String inline_warrant_down_value = "inline_warrant_down_value";
		public static final String inline_warrant_is_in_bound = "inline_warrant_is_in_bound";
		public static final String inline_warrant_up_value = "inline_warrant_up_value";
		public static final String interest_cap = "interest_cap";
		public static final String interest_income = "interest_income";
		public static final String interest_on_loans = "interest_on_loans";
		public static final String inventory = "inventory";
		public static final String inventory_turnover_rate = "inventory_turnover_rate";
		public static final String invest = "invest";
		/**
		 * The last_ rise names by period run last_3day, last_5day, last_20day and last_60day, then
		 * last_week, last_month and last_year. String sorting puts "20" before "3" and "5", which
		 * is why last_20day_rise comes first. week_rise, month_rise and year_rise exist separately
		 * without the last_ prefix.
		 */
		public static final String last_20day_rise = "last_20day_rise";
		public static final String last_3day_rise = "last_3day_rise";
		public static final String last_5day_rise = "last_5day_rise";
		public static final String last_60day_rise = "last_60day_rise";
		public static final String last_eps_growth = "last_eps_growth";
		public static final String last_month_rise = "last_month_rise";
		public static final String last_pe = "last_pe";
		public static final String last_price_2_cash_ps = "last_price_2_cash_ps";
		public static final String last_price_2_debt_ps = "last_price_2_debt_ps";
		public static final String last_price_2_pa = "last_price_2_pa";
		public static final String last_trade_day = "last_trade_day";
		public static final String last_week_rise = "last_week_rise";
		public static final String last_year_rise = "last_year_rise";
		public static final String leverage = "leverage";
		public static final String leverage_ratio = "leverage_ratio";
		public static final String loan_2_deposit = "loan_2_deposit";
		public static final String loan_2_equity = "loan_2_equity";
		public static final String loan_2_total_asset = "loan_2_total_asset";
		public static final String loan_growth = "loan_growth";
		public static final String loans = "loans";
		public static final String long_debt = "long_debt";
		public static final String long_debt_2_equity = "long_debt_2_equity";
		public static final String low = "low";
		/**
		 * The moving-average names ma10, ma20, ma250, ma50 and ma90 are in string order, so ma250
		 * sorts before ma50.
		 */
		public static final String ma10 = "ma10";
		public static final String ma20 = "ma20";
		public static final String ma250 = "ma250";
		public static final String ma50 = "ma50";
		public static final String ma90 = "ma90";
		public static final String main_buy = "main_buy";
		public static final String manage_assets_amount = "manage_assets_amount";
		public static final String market_cap = "market_cap";
		public static final String market_value = "market_value";
		public static final String money_in = "money_in";
		public static final String month_rise = "month_rise";
		public static final String net_debt_2_equity = "net_debt_2_equity";
		public static final String net_hold = "net_hold";
		/**
		 * now, open, high, low, volume and amount are scattered by the alphabetical order rather
		 * than grouped.
		 */
		public static final String now = "now";
		public static final String open = "open";
		public static final String operat_expense = "operat_expense";
		public static final String operating_margin = "operating_margin";
		public static final String order_diff = "order_diff";
		public static final String order_rate = "order_rate";
		public static final String osc10 = "osc10";
		public static final String other_asset = "other_asset";
		public static final String other_income = "other_income";
		public static final String other_liab = "other_liab";
		public static final String pe = "pe";
		public static final String pe_static = "pe_static";
		public static final String pe_ttm = "pe_ttm";
		public static final String pecial_item = "pecial_item";
		public static final String per_fund = "per_fund";
		public static final String per_income = "per_income";
		public static final String per_no_distribute = "per_no_distribute";
		public static final String per_pure_asset = "per_pure_asset";
		/**
		 * The post_ group has a single level 0 for broker, price and volume on each side, instead
		 * of the twelve levels of the plain buy_ and sell_ series. It also has amount, cur_volume,
		 * high, low, now, time and volume.
		 */
		public static final String post_amount = "post_amount";
		public static final String post_buy_broker_0 = "post_buy_broker_0";
		public static final String post_buy_price_0 = "post_buy_price_0";
		public static final String post_buy_volume_0 = "post_buy_volume_0";
		public static final String post_cur_volume = "post_cur_volume";
		public static final String post_high = "post_high";
		public static final String post_low = "post_low";
		public static final String post_now = "post_now";
		public static final String post_sell_broker_0 = "post_sell_broker_0";
		public static final String post_sell_price_0 = "post_sell_price_0";
		public static final String post_sell_volume_0 = "post_sell_volume_0";
		public static final String post_time = "post_time";
		public static final String post_trade_day = "post_now";
		public static final String post_volume = "post_volume";
		public static final String premium = "premium";
		/**
		 * The prev_ group mirrors the post_ level-0 triples and extra names, and adds prev_close,
		 * prev_hold, prev_refer_price and prev_settle.
		 */
		public static final String prev_amount = "prev_amount";
		public static final String prev_buy_broker_0 = "prev_buy_broker_0";
		public static final String prev_buy_price_0 = "prev_buy_price_0";
		public static final String prev_buy_volume_0 = "prev_buy_volume_0";
		public static final String prev_close = "prev_close";
		public static final String prev_cur_volume = "prev_cur_volume";
		public static final String prev_high = "prev_high";
		public static final String prev_hold = "prev_hold";
		public static final String prev_low = "prev_low";
		public static final String prev_now = "prev_now";
		public static final String prev_refer_price = "prev_refer_price";
		public static final String prev_sell_broker_0 = "prev_sell_broker_0";
		public static final String prev_sell_price_0 = "prev_sell_price_0";
		public static final String prev_sell_volume_0 = "prev_sell_volume_0";
		public static final String prev_settle = "prev_settle";
		public static final String prev_time = "prev_time";
		public static final String prev_trade_day = "prev_now";
		public static final String prev_volume = "prev_volume";
		public static final String price_amplitude = "price_amplitude";
		public static final String price_rise = "price_rise";
		public static final String price_rise_rate = "price_rise_rate";
		public static final String profit_before_tax = "profit_before_tax";
		public static final String profit_margin = "profit_margin";
		public static final String provision_for_bad_debt = "provision_for_bad_debt";
		public static final String quick_ratio = "quick_ratio";
		public static final String quote_state = "quote_state";
		public static final String quote_state_index = "quote_state_index";
		public static final String report_date = "report_date";
		public static final String return_on_equity = "return_on_equity";
		public static final String return_on_total_asset = "return_on_total_asset";
		public static final String rise_limit = "rise_limit";
		public static final String rise_rate = "rise_rate";
		public static final String ro_avg_deposits = "ro_avg_deposits";
		public static final String ro_avg_loans = "ro_avg_loans";
		public static final String rsi10 = "rsi10";
		public static final String sell_amount = "sell_amount";
		/**
		 * sell_broker_0 to sell_broker_11 mirrors buy_broker: twelve indices, with _10 and _11
		 * sorted right after _1.
		 */
		public static final String sell_broker_0 = "sell_broker_0";
		public static final String sell_broker_1 = "sell_broker_1";
		public static final String sell_broker_10 = "sell_broker_10";
		public static final String sell_broker_11 = "sell_broker_11";
		public static final String sell_broker_2 = "sell_broker_2";
		public static final String sell_broker_3 = "sell_broker_3";
		public static final String sell_broker_4 = "sell_broker_4";
		public static final String sell_broker_5 = "sell_broker_5";
		public static final String sell_broker_6 = "sell_broker_6";
		public static final String sell_broker_7 = "sell_broker_7";
		public static final String sell_broker_8 = "sell_broker_8";
		public static final String sell_broker_9 = "sell_broker_9";
		/**
		 * sell_price_0 to sell_price_11 follows the same twelve-index pattern as buy_price.
		 */
		public static final String sell_price_0 = "sell_price_0";
		public static final String sell_price_1 = "sell_price_1";
		public static final String sell_price_10 = "sell_price_10";
		public static final String sell_price_11 = "sell_price_11";
		public static final String sell_price_2 = "sell_price_2";
		public static final String sell_price_3 = "sell_price_3";
		public static final String sell_price_4 = "sell_price_4";
		public static final String sell_price_5 = "sell_price_5";
		public static final String sell_price_6 = "sell_price_6";
		public static final String sell_price_7 = "sell_price_7";
		public static final String sell_price_8 = "sell_price_8";
		public static final String sell_price_9 = "sell_price_9";
		/**
		 * sell_volume is a different name from the indexed sell_volume_0 to sell_volume_11, just
		 * as buy_volume is from its indexed series.
		 */
		public static final String sell_volume = "sell_volume";
		public static final String sell_volume_0 = "sell_volume_0";
		public static final String sell_volume_1 = "sell_volume_1";
		public static final String sell_volume_10 = "sell_volume_10";
		public static final String sell_volume_11 = "sell_volume_11";
		public static final String sell_volume_2 = "sell_volume_2";
		public static final String sell_volume_3 = "sell_volume_3";
		public static final String sell_volume_4 = "sell_volume_4";
		public static final String sell_volume_5 = "sell_volume_5";
		public static final String sell_volume_6 = "sell_volume_6";
		public static final String sell_volume_7 = "sell_volume_7";
		public static final String sell_volume_8 = "sell_volume_8";
		public static final String sell_volume_9 = "sell_volume_9";
		/**
		 * settle pairs by name with prev_settle, which sits with the prev_ group.
		 */
		public static final String settle = "settle";
		public static final String shareholder_equity = "shareholder_equity";
		public static final String shareholder_to_profit = "shareholder_to_profit";
		public static final String short_debt = "short_debt";
		public static final String show_unit = "show_unit";
		public static final String sretch_band = "sretch_band";
		public static final String strong_rate = "strong_rate";
		public static final String subscription_rate = "subscription_rate";
		public static final String tax = "tax";
		public static final String time = "time";
		public static final String trade_count = "trade_count";
		public static final String trade_day = "trade_day";
		public static final String trade_rate = "trade_rate";
		public static final String trade_state = "trade_state";
		public static final String turnover = "turnover";
		public static final String volume = "volume";
		public static final String volume_rate = "volume_rate";
		public static final String warrant_in_market = "warrant_in_market";
		public static final String warrant_in_market_per = "warrant_in_market_per";
		/**
		 * week52_high and week52_low are distinct from year_high and year_low further down, so
		 * each pair has to be requested separately.
		 */
		public static final String week52_high = "week52_high";
		public static final String week52_low = "week52_low";
		public static final String week_rise = "week_rise";
		/**
		 * The year_ group has eleven constants, from year_end to year_yield. Its pe and yield
		 * names come in high and low variants as well as plain year_yield.
		 */
		public static final String year_end = "year_end";
		public static final String year_high = "year_high";
		public static final String year_high_pe = "year_high_pe";
		public static final String year_high_yield = "year_high_yield";
		public static final String year_low = "year_low";
		public static final String year_low_pe = "year_low_pe";
		public static final String year_low_yield = "year_low_yield";
		public static final String year_market_change = "year_market_change";
		public static final String year_price_change = "year_price_change";
		public static final String year_rise = "year_rise";
		public static final String year_yield = "year_yield";
	}
}
