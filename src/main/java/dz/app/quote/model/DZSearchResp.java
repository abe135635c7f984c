/*
 * Turns the "symbol" array of a search body into DZSearch items via DZUtils.parseList. Any
 * exception during parsing leaves an immutable empty list instead of a partial one.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.DZUtils;
import dz.app.quote.bean.DZSearch;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZSearchResp extends DZResponse {
    public List<DZSearch> dataList = null;

    @Override
    public void parseBody(JSONObject body) {
        try {
            JSONArray symbolArray = body.optJSONArray("symbol");
            dataList = DZUtils.parseList(DZSearch.class, symbolArray);
        } catch (Exception e) {
            dataList = Collections.emptyList();
        }
    }
}
