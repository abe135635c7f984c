/*
 * Turns the reply's "zg" array, a list of [marketId, code] pairs, into DZSymbol entries in
 * dataList, kept in the order received.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZSymbol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZQueryStockByDerivativeResp extends DZResponse {

    public List<DZSymbol> dataList;

    @Override
    public void parseBody(JSONObject jObj) {
        JSONArray zgArray = jObj.optJSONArray("zg");
        // When "zg" is absent or is not an array, dataList is left untouched, so a fresh response
        // keeps null.
        if (zgArray != null) {
            int len = zgArray.length();
            dataList = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONArray downStream = zgArray.optJSONArray(i);
                // optInt and optString fall back to defaults instead of throwing when a pair is
                // shorter than two entries.
                int marketId = downStream.optInt(0);
                String code = downStream.optString(1);
                DZSymbol limitCallSubscribe = new DZSymbol(marketId, code);
                dataList.add(limitCallSubscribe);
            }
        }
    }
}
