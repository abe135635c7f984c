/*
 * Reads the "expire_date" array of the body into a list of strings. When that key is absent or
 * JSON null, dataList stays null rather than empty.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZOptionOutdatedResp extends DZResponse {

    public List<String> dataList;

    @Override
    public void parseBody(JSONObject jo) {
        if (!jo.isNull("expire_date")) {
            final JSONArray dz = jo.optJSONArray("expire_date");
            List<String> list = parseList(dz);
            dataList = new ArrayList<>(list);
        }
    }
}
