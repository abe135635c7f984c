/*
 * Parses an A/H response into one DZQueryAh holding the total count, the CNY to HKD rate, an
 * exchange market and code from "exch_sym", and up to three quote sections. The "a" and "hk"
 * sections become DZQuoteSnapshots lists and "ah" becomes DZAh beans. parseSection builds each one
 * from that section's own fields and quotes arrays.
 */
package dz.app.quote.model;

import dz.app.quote.DZBaseBean;
import dz.app.quote.DZBeanFactory;
import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZQueryAh;
import dz.app.quote.bean.DZQuoteSnapshots;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZQueryAhResp extends DZResponse {

    public List<DZQueryAh> dataList;

    /**
     * A null section object, such as a non-object value under the key, yields an immutable empty
     * list.
     */
    public final <T extends DZBaseBean> List<T> parseSection(JSONObject jo, DZBeanFactory<T> factory) {
        if (jo != null) {
            return parseList(jo.optJSONArray("fields"), jo.optJSONArray("quotes"), factory);
        }
        return Collections.emptyList();
    }

    @Override
    public void parseBody(JSONObject jo) {
        DZQueryAh item = new DZQueryAh();
        item.totalCount = jo.optInt("total_count");
        item.cny_to_hkd = jo.optDouble("cny_to_hkd");
        JSONArray exch_sym = jo.optJSONArray("exch_sym");
        if (exch_sym != null && exch_sym.length() >= 2) {
            item.exchangeMarket = exch_sym.optInt(0);
            item.exchangeCode = exch_sym.optString(1);
        }
        if (!jo.isNull("a")) {
            JSONObject a = jo.optJSONObject("a");
            item.dataListA = parseSection(a, DZQuoteSnapshots::new);
        }
        if (!jo.isNull("hk")) {
            JSONObject hk = jo.optJSONObject("hk");
            item.dataListHK = parseSection(hk, DZQuoteSnapshots::new);
        }
        if (!jo.isNull("ah")) {
            JSONObject ah = jo.optJSONObject("ah");
            item.dataListAH = parseSection(ah, DZQueryAh.DZAh::new);
        }
        dataList = new ArrayList<>(1);
        dataList.add(item);
    }
}
