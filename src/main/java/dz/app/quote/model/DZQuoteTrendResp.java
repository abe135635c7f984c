/*
 * Turns a trend response body into a single DZQuoteTrend, whose day items each carry a day, a
 * previous close and the klines parsed against the shared "fields" array. DZQuoteTrend.parse reads
 * the top-level values, then each entry of "days" is added in order. The finally block adds the
 * trend to dataList even when parsing a day throws, so dataList always holds exactly one element
 * after parseBody.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZQuoteTrend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZQuoteTrendResp extends DZResponse {
    public List<DZQuoteTrend> dataList = null;

    @Override
    public void parseBody(JSONObject body) {
        dataList = new ArrayList<>(1);
        DZQuoteTrend dzQuoteTrend = new DZQuoteTrend();
        dzQuoteTrend.parse(body);
        try {
            JSONArray fields = body.optJSONArray("fields");
            JSONArray days = body.optJSONArray("days");
            if (days != null) {
                int size = days.length();
                dzQuoteTrend.dataList = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = days.optJSONObject(i);
                    JSONArray list = jsonObject.optJSONArray("klines");
                    DZQuoteTrend.DZQuoteTrendDayItem dzQuoteTrendDayItem = new DZQuoteTrend.DZQuoteTrendDayItem();
                    dzQuoteTrendDayItem.day = jsonObject.optLong("day");
                    // A missing prev_close stays NaN rather than 0, so callers can tell it apart
                    // from a real zero price.
                    dzQuoteTrendDayItem.prevClose = jsonObject.optDouble("prev_close", Double.NaN);
                    dzQuoteTrendDayItem.dataList = parseList(fields, list, DZQuoteTrend.DZQuoteTrendItem::new);
                    dzQuoteTrend.dataList.add(dzQuoteTrendDayItem);
                }
            }
        } catch (Exception e) {
            // A failure partway through "days" keeps the day items already added, and the trend is
            // still published by the finally block.
            e.printStackTrace();
        } finally {
            dataList.add(dzQuoteTrend);
        }
    }
}
