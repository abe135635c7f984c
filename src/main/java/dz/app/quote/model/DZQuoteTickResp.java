/*
 * Parses a tick reply into one DZQuoteTick. The static readQuoteTick reads market_id and code from
 * the body and the "ticks" array through the given response's parseList. parseBody then wraps that
 * single result in a one-element dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZQuoteTick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 逐笔
 */
public class DZQuoteTickResp extends DZResponse {
	public List<DZQuoteTick> dataList = null;

	public static DZQuoteTick readQuoteTick(DZResponse resp, JSONObject data) {
		DZQuoteTick ret = new DZQuoteTick();
		String ticksKey = "ticks";
		List<DZQuoteTick.DZQuoteTickItem> tmp =
				resp.parseList(data, ticksKey, DZQuoteTick.DZQuoteTickItem::new);
		int marketId = data.optInt("market_id");
		String code = data.optString("code");
		ret.market_id = marketId;
		ret.code = code;
		ret.dataList = new ArrayList<>(tmp.size());
		ret.dataList.addAll(tmp);
		return ret;
	}

	@Override
	public void parseBody(JSONObject data) {
		DZQuoteTick quote = readQuoteTick(this, data);
		dataList = new ArrayList<>(1);
		dataList.add(quote);
	}
}
