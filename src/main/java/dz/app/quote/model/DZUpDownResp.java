/*
 * Parses an up/down reply into dataList by taking the first present key among symbols, markets and
 * blocks, the same order in which DZUpDownReq writes them.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZUpDown;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DZUpDownResp extends DZResponse {
    /**
     * Stays null, not empty, when none of the three keys is present.
     */
    public List<DZUpDown> dataList = null;

    @Override
    public void parseBody(JSONObject respJson) {
        // symbols holds one object and so yields a single entry, while markets and blocks are
        // arrays parsed item by item through parseList.
        if (!respJson.isNull("symbols")) {
            DZUpDown upDown = new DZUpDown();
            upDown.parse(respJson.optJSONObject("symbols"));
            dataList = new ArrayList<>(1);
            dataList.add(upDown);
        } else if (!respJson.isNull("markets")) {
            List<DZUpDown> upDowns = parseList(respJson.optJSONArray("markets"), DZUpDown::new);
            dataList = new ArrayList<>(upDowns);
        } else if (!respJson.isNull("blocks")) {
            List<DZUpDown> upDowns = parseList(respJson.optJSONArray("blocks"), DZUpDown::new);
            dataList = new ArrayList<>(upDowns);
        }
    }
}
