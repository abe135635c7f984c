/*
 * Turns the holding-rate response body into one DZBrokerHoldingRate, carrying last_date as calcDay
 * and the hold_list rows as DZHoldingRate items. The result is stored as a one-element dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZBrokerHoldingRate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZBrokerHoldingRateResp extends DZResponse {

    public List<DZBrokerHoldingRate> dataList;

    public final void parseRate(JSONObject body) {
        try {
            // optString gives an empty string when last_date is missing.
            String calcDay = body.optString("last_date");
            JSONArray array = body.optJSONArray("hold_list");

            DZBrokerHoldingRate rate = new DZBrokerHoldingRate();
            rate.calcDay = calcDay;
            // Without hold_list the rate's dataList is left untouched, but the rate is still added
            // to the result.
            if (array != null) {
                List<DZBrokerHoldingRate.DZHoldingRate> dataList = parseList(array, DZBrokerHoldingRate.DZHoldingRate::new);
                rate.dataList = dataList;
            }

            this.dataList = new ArrayList<>(1);
            this.dataList.add(rate);
        } catch (Exception e) {
            new StringBuilder("解析经纪商持股比例数据异常：").append(e.toString());
        }
    }

    @Override
    public void parseBody(JSONObject body) {
        parseRate(body);
    }
}
