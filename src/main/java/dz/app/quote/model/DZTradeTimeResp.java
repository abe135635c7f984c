/*
 * Parses a trade-time reply into dataList. It adds every entry of a trade_times_array list, or,
 * when that key is absent or null, the single trade_times object.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZTradeTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZTradeTimeResp extends DZResponse {
    public List<DZTradeTime> dataList = new ArrayList<>();

    @Override
    public void parseBody(JSONObject respJson) {
        try {
            // trade_times_array wins when both keys are present; when neither is present dataList
            // stays empty rather than null.
            if (!respJson.isNull("trade_times_array")) {// 返回列表
                JSONArray dataArray = respJson.optJSONArray("trade_times_array");
                if (dataArray != null) {
                    int len = dataArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject data = dataArray.optJSONObject(i);
                        DZTradeTime tradeTime = new DZTradeTime();
                        tradeTime.parse(data);
                        dataList.add(tradeTime);
                    }
                }
            } else if (!respJson.isNull("trade_times")) {// 返回单个
                JSONObject data = respJson.optJSONObject("trade_times");
                DZTradeTime tradeTime = new DZTradeTime();
                tradeTime.parse(data);
                dataList.add(tradeTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
