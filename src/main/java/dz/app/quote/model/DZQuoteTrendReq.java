/*
 * Builds a trend request for one code in one market. fields, market_id, code, last_day and
 * day_count go into the body, with last_day converted from its string form by DZUtils.toLong. A
 * dayCount of 0 or below is stored as 1, getSf returns the fixed 0x19, and DZField reuses the
 * kline field names unchanged.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;
import dz.app.quote.DZUtils;

import java.util.List;

public class DZQuoteTrendReq extends DZRequest {
	public final List<String> fields;
	public final int marketId;
	public final String code;
	public final String lastDay;
	public final int dayCount;

	public DZQuoteTrendReq(String method, String ver, List<String> fields,
			int marketId, String code, String lastDay, int dayCount) {
		super(method, ver);
		this.fields = fields;
		this.marketId = marketId;
		this.code = code;
		this.lastDay = lastDay;
		// at least one day is always requested
		this.dayCount = dayCount > 0 ? dayCount : 1;
	}

	@Override
	public DZJSONParamsWrapper getBody() {
		DZJSONParamsWrapper jsonObj = new DZJSONParamsWrapper();
		jsonObj.put("fields", createFields(fields));
		jsonObj.put("market_id", marketId);
		jsonObj.put("code", code);
		jsonObj.put("last_day", DZUtils.toLong(lastDay));
		jsonObj.put("day_count", dayCount);
		return jsonObj;
	}

	@Override
	public int getSf() {
		return 0x19;
	}

	public static class DZField extends DZQuoteKlineReq.DZField {
	}
}
