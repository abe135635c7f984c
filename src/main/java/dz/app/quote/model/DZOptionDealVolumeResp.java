/*
 * Reads an option deal-volume body into a single DZOptionDealVolume kept in a one-element
 * dataList. The underlying's market and code come from the "zg" array, the option code from
 * "code", and the call and put volumes from their own keys.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZOptionDealVolume;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZOptionDealVolumeResp extends DZResponse {

    public List<DZOptionDealVolume> dataList;

    @Override
    public void parseBody(JSONObject jo) {
        DZOptionDealVolume item = new DZOptionDealVolume();
        if (!jo.isNull("zg")) {
            JSONArray dz = jo.optJSONArray("zg");
            // A "zg" array with fewer than two elements is ignored, leaving market and code unset.
            if (dz != null && dz.length() >= 2) {
                item.market = dz.optInt(0);
                item.code = dz.optString(1);
            }
        }
        if (!jo.isNull("code")) {
            item.optionCode = jo.optString("code");
        }
        item.callVolume = jo.optLong("call_volume");
        item.putVolume = jo.optLong("put_volume");
        dataList = new ArrayList<>(1);
        dataList.add(item);
    }
}
