/*
 * Turns the response's symbols array of [market_id, code] pairs into a list of DZSymbol.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZSymbol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZHasDerivativeStockResp extends DZResponse {
    public List<DZSymbol> dataList = null;

    @Override
    public void parseBody(JSONObject body) {
        JSONArray array = body.optJSONArray("symbols");
        // When symbols is missing, dataList stays null rather than becoming an empty list.
        if (array != null) {
            int len = array.length();
            dataList = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONArray item = array.optJSONArray(i);
                // Row [23, "601333.SH"] gives market id 23 and code 601333.SH; missing elements
                // fall back to 0 and an empty string.
                int marketId = item.optInt(0);
                String code = item.optString(1);
                DZSymbol symbol = new DZSymbol(marketId, code);
                dataList.add(symbol);
            }
        }
    }
}
