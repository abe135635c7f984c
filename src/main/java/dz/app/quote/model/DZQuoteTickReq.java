/*
 * Builds a tick request body for one code in one market. market_id, code, tick_type and fields are
 * always sent, plus at most one range selector. The two shorter constructors delegate to the full
 * one and fill just one of the time-range, first-count or last-count slots. getBody checks the
 * slots in that priority, so when more than one is set, only the first non-null one is sent.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.List;

public class DZQuoteTickReq extends DZRequest {
	public final List<String> fields;
	public final int marketId;
	public final String code;
	public final int tickType;
	public final DZTickTimeRankParams timeRankParams;
	public final DZTickTimeCountParams firstCountParams;
	public final DZTickTimeCountParams lastCountParams;

	public DZQuoteTickReq(String method, String ver,
			List<String> fields, int marketId,
			String code, int tickType,
			DZTickTimeRankParams timeRankParams) {
		this(method, ver, fields, marketId, code, tickType, timeRankParams, null, null);
	}

	public DZQuoteTickReq(String method, String ver,
			List<String> fields, int marketId,
			String code, int tickType,
			DZTickTimeCountParams countParams, boolean isFirst) {
		// When isFirst is true, the count parameters go into firstCountParams; when false, into
		// lastCountParams. The other slot and the time range stay null.
		this(method, ver, fields, marketId, code, tickType, null,
				isFirst ? countParams : null, isFirst ? null : countParams);
	}

	public DZQuoteTickReq(String method, String ver,
			List<String> fields, int marketId,
			String code, int tickType,
			DZTickTimeRankParams timeRankParams,
			DZTickTimeCountParams firstCountParams,
			DZTickTimeCountParams lastCountParams) {
		super(method, ver);
		this.fields = fields;
		this.marketId = marketId;
		this.code = code;
		this.tickType = tickType;
		this.timeRankParams = timeRankParams;
		this.firstCountParams = firstCountParams;
		this.lastCountParams = lastCountParams;
	}

	@Override
	public DZJSONParamsWrapper getBody() {
		DZJSONParamsWrapper jsonObj = new DZJSONParamsWrapper();
		jsonObj.put("market_id", marketId);
		jsonObj.put("code", code);
		jsonObj.put("tick_type", tickType);
		jsonObj.put("fields", createFields(fields));
		// The order is time range, then first count, then last count. With all three null, the
		// body carries no range key at all.
		if (timeRankParams != null) {
			jsonObj.put("time_range", timeRankParams.getArrayBody());
		} else if (firstCountParams != null) {
			jsonObj.put("first_count", firstCountParams.getArrayBody());
		} else if (lastCountParams != null) {
			jsonObj.put("last_count", lastCountParams.getArrayBody());
		}
		return jsonObj;
	}

	@Override
	public int getSf() {
		return 0x18;
	}

	public static class DZTickTimeRankParams extends DZQuoteKlineReq.DZKlineTimeRankParams {
		public DZTickTimeRankParams(String begin, String end) {
			super(begin, end);
		}
	}

	public static class DZTickTimeCountParams extends DZQuoteKlineReq.DZKlineTimeCountParams {
		public DZTickTimeCountParams(String day, int count) {
			super(day, count);
		}
	}

	public static class DZField {
		/**
		 * （字符串）成交日期
		 */
		public static final String trade_day = "trade_day";
		/**
		 * （字符串）成交时间
		 */
		public static final String time = "time";
		/**
		 * （浮点数）成交价格
		 */
		public static final String price = "price";
		/**
		 * （浮点数）成交量
		 */
		public static final String volume = "volume";
		/**
		 * （浮点数）持仓量
		 */
		public static final String hold = "hold";
		/**
		 * （浮点数）成交额
		 */
		public static final String amount = "amount";
		/**
		 * （浮点数）外盘
		 */
		public static final String flag = "flag";
		/**
		 * （浮点数）委托笔数
		 */
		public static final String index = "index";
		public static final String trade_type = "trade_type";

		/**
		 * The default list covers all nine constants, in an order different from their
		 * declarations. As a public array, its elements can be reassigned by any caller.
		 */
		public static final String[] DEF_ALL_FIELDS = {
			time, flag, price, volume, amount, hold, index, trade_day, trade_type,
		};
	}
}
