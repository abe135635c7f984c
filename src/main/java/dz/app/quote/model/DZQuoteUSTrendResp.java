/*
 * Parses a US trend body into one DZQuoteUSTrend whose dataList joins the pre-market, regular and
 * post-market klines in that order. All three arrays are parsed against the same "fields" array,
 * and the header values are copied across from the body first. parseBody just delegates to
 * parseTrend, which replaces dataList with a fresh one-element list.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZQuoteKline;
import dz.app.quote.bean.DZQuoteUSTrend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZQuoteUSTrendResp extends DZResponse {
    public List<DZQuoteUSTrend> dataList = null;

    public final void parseTrend(JSONObject body) {
        JSONArray fields = body.optJSONArray("fields");

        DZQuoteUSTrend dzQuoteUSTrend = new DZQuoteUSTrend();
        dzQuoteUSTrend.market_id = body.optInt("market_id");
        dzQuoteUSTrend.code = body.optString("code");
        // optDouble with no default yields NaN for a missing key, and the same holds for
        // prev_settle and prev_refer_price.
        dzQuoteUSTrend.prevClose = body.optDouble("prev_close");
        dzQuoteUSTrend.prevSettle = body.optDouble("prev_settle");
        dzQuoteUSTrend.prevReferPrice = body.optDouble("prev_refer_price");
        dzQuoteUSTrend.day = body.optString("day");
        dzQuoteUSTrend.dataList = new ArrayList<>();
        dzQuoteUSTrend.range = body.optString("range");

        //盘前K
        List<DZQuoteKline.DZQuoteKlineItem> prevKList =
                parseList(fields, body.optJSONArray("prev_klines"), DZQuoteKline.DZQuoteKlineItem::new);

        //盘中K
        List<DZQuoteKline.DZQuoteKlineItem> klines =
                parseList(fields, body.optJSONArray("klines"), DZQuoteKline.DZQuoteKlineItem::new);

        //盘后K
        List<DZQuoteKline.DZQuoteKlineItem> postKList =
                parseList(fields, body.optJSONArray("post_klines"), DZQuoteKline.DZQuoteKlineItem::new);

        // A session with no klines adds nothing, so a body with 30 prev_klines, 390 klines and no
        // post_klines gives a merged list of 420 items, pre-market first.
        boolean hasPre = prevKList.size() > 0;
        boolean hasCurKLines = klines.size() > 0;
        boolean hasPost = postKList.size() > 0;

        if (hasPre) {
            dzQuoteUSTrend.dataList.addAll(prevKList);
        }

        if (hasCurKLines) {
            dzQuoteUSTrend.dataList.addAll(klines);
        }

        if (hasPost) {
            dzQuoteUSTrend.dataList.addAll(postKList);
        }
        dataList = new ArrayList<>(1);
        dataList.add(dzQuoteUSTrend);
    }

    @Override
    public void parseBody(JSONObject body) {
        parseTrend(body);
    }
}
