/*
 * Reads the future-derivative response into one DZFutureDerivative holding name, tr_name and the
 * underlying symbols, each given as a [market_id, code] pair.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZFutureDerivative;
import dz.app.quote.bean.DZSymbol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZFutureDerivativeResp extends DZResponse {

    public List<DZFutureDerivative> dataList = null;

    @Override
    public void parseBody(JSONObject body) {
        DZFutureDerivative item = new DZFutureDerivative();
        // optString returns an empty string, not null, when a key is missing.
        item.name =body.optString("name");
        item.tr_name =body.optString("tr_name");
        JSONArray array = body.optJSONArray("symbols");
        // Without a symbols array, item.symbols is left untouched.
        if (array != null) {
            item.symbols = new ArrayList<>(array.length());
            for (int i = 0, len = array.length(); i < len; i++) {
                // 每项为 [market_id, code]
                JSONArray row = array.optJSONArray(i);
                // A row [23, "601333.SH"] becomes DZSymbol(23, "601333.SH").
                DZSymbol symbol = new DZSymbol(row.optInt(0), row.optString(1));
                item.symbols.add(symbol);
            }
        }

        dataList = new ArrayList<>(1);
        dataList.add(item);
    }

}
