/*
 * Parses the whole deal-statistics body into one DZDealStats through its parse method and stores
 * it as a one-element dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZBaseBean;
import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZDealStats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DZDealStatsResp extends DZResponse {
    public List<DZDealStats> dataList = null;

    @Override
    public void parseBody(JSONObject body) {
        // A new list is made on every call, replacing any earlier result.
        dataList = new ArrayList<>(1);
        DZBaseBean item = new DZDealStats();
        item.parse(body);
        dataList.add((DZDealStats) item);
    }
}
