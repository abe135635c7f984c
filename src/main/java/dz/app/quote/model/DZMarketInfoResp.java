/*
 * Parses a market-info response: the "markets" entry of the body becomes DZMarketInfo beans
 * through the shared parseList helper, copied into a new dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZMarketInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DZMarketInfoResp extends DZResponse {

    public List<DZMarketInfo> dataList;

    @Override
    public void parseBody(JSONObject jo) {
        List<DZMarketInfo> list = parseList(jo, "markets", DZMarketInfo::new);
        dataList = new ArrayList<>(list);
    }
}
