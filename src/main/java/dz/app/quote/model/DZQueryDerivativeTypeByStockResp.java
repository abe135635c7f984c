/*
 * Parses the derivative types of a stock into one DZDerivativeType. The "warrants" object is
 * handed to the bean's own parse method, while "futures" and "options" each yield a list of codes
 * from their nested "codes" array.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.DZUtils;
import dz.app.quote.bean.DZDerivativeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZQueryDerivativeTypeByStockResp extends DZResponse {

    public List<DZDerivativeType> dataList = null;

    /**
     * Falls back to an immutable empty list when the key is missing or null, is not an object, or
     * has no "codes" array.
     */
    public final List<String> parseCodes(JSONObject jo, String name) {
        List<String> codes = Collections.emptyList();
        if (!jo.isNull(name)) {
            JSONObject o = jo.optJSONObject(name);
            if (o != null) {
                final JSONArray array = o.optJSONArray("codes");
                if (array != null) {
                    codes = new ArrayList<>(DZUtils.readFields(array));
                }
            }
        }
        return codes;
    }

    @Override
    public void parseBody(JSONObject jo) {
        dataList = new ArrayList<>(1);
        DZDerivativeType item = new DZDerivativeType();

        if (!jo.isNull("warrants")) {
            JSONObject o = jo.optJSONObject("warrants");
            item.warrants = new DZDerivativeType.DZDerivativeWarrantCBBCType();
            item.warrants.parse(o);
        }
        item.futures = parseCodes(jo, "futures");
        item.options = parseCodes(jo, "options");

        dataList.add(item);
    }
}
