/*
 * Parses the leading-stock response using its fields array as column names and the rows found
 * under symbols, markets or blocks. It produces DZLeadingStock items through the inherited
 * parseList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZLeadingStock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZLeadingStockResp extends DZResponse {
    public List<DZLeadingStock> dataList = null;

    public final void parseStocks(JSONObject body) {
        JSONArray fields = body.optJSONArray("fields");

        JSONArray symbols = null;
        // isNull treats an absent key and JSON null alike, and the first key present in the order
        // symbols, markets, blocks wins.
        if (!body.isNull("symbols")) {
            symbols = body.optJSONArray("symbols");
        } else if (!body.isNull("markets")) {
            symbols = body.optJSONArray("markets");
        } else if (!body.isNull("blocks")) {
            symbols = body.optJSONArray("blocks");
        }

        // If either array is missing, dataList stays null instead of becoming empty.
        if (fields != null && symbols != null) {
            List<DZLeadingStock> dataList = parseList(fields, symbols, DZLeadingStock::new);
            this.dataList = new ArrayList<>(dataList.size());
            this.dataList.addAll(dataList);
        }

    }



    @Override
    public void parseBody(JSONObject body) {
        parseStocks(body);
    }

}
