/*
 * Parses the ETF category lists into one DZETFTypes, reading keys type_01 through type_05 in the
 * same order the ETF query request uses for its filters.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.DZUtils;
import dz.app.quote.bean.DZETFTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZQueryETFTypeResp extends DZResponse {

    public List<DZETFTypes> dataList;

    /**
     * Returns null, not an empty list, when the key is missing or JSON null, or when
     * DZUtils.parseList throws; the exception is only printed.
     */
    public final List<DZETFTypes.DZETFItem> parseItems(JSONObject jo, String key) {
        if (!jo.isNull(key)) {
            JSONArray o = jo.optJSONArray(key);
            try {
                return DZUtils.parseList(DZETFTypes.DZETFItem.class, o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void parseBody(JSONObject jo) {
        DZETFTypes item = new DZETFTypes();
        item.typeList = parseItems(jo, "type_01");
        item.publisherList = parseItems(jo, "type_02");
        item.assetTypeList = parseItems(jo, "type_03");
        item.investAreaList = parseItems(jo, "type_04");
        item.investDirectionList = parseItems(jo, "type_05");
        dataList = new ArrayList<>(1);
        dataList.add(item);
    }
}
