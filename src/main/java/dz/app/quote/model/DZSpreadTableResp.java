/*
 * Parses the "spread_table" array into DZSpreadTable items and stores them in a new ArrayList, so
 * dataList can be changed without touching the list that parseList returned.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZSpreadTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZSpreadTableResp extends DZResponse {

    public List<DZSpreadTable> dataList;

    @Override
    public void parseBody(JSONObject body) {
        JSONArray spreadTableArray = body.optJSONArray("spread_table");
        List<DZSpreadTable> dzSpreadTables = parseList(spreadTableArray, DZSpreadTable::new);
        dataList = new ArrayList<>(dzSpreadTables);
    }
}
