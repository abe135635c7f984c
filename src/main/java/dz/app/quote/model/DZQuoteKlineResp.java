/*
 * Wraps a candlestick reply into a one-element dataList. The top-level market_id and code label a
 * single DZQuoteKline, whose items come from the "klines" array through parseList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZQuoteKline;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 返回标的指定时间内的kLine
 */
public class DZQuoteKlineResp extends DZResponse {

    public List<DZQuoteKline> dataList = null;

    @Override
    public void parseBody(JSONObject jObj) {
        parseKlines(jObj);
    }

    public final void parseKlines(JSONObject jObj) {
        // dataList is replaced on each call and holds exactly one kline, even when the parsed
        // klines list is empty.
        dataList = new ArrayList<>(1);
        DZQuoteKline kline = new DZQuoteKline();
        List<DZQuoteKline.DZQuoteKlineItem> list = parseList(jObj, "klines", DZQuoteKline.DZQuoteKlineItem::new);
        // optInt and optString give 0 and a default string when the reply omits market_id or code,
        // instead of throwing.
        kline.market_id = jObj.optInt("market_id");
        kline.code = jObj.optString("code");
        kline.dataList = new ArrayList<>(list.size());
        kline.dataList.addAll(list);
        dataList.add(kline);
    }
}
