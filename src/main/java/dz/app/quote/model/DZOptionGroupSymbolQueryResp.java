/*
 * Turns an option chain response into one DZOptionGroupSymbolQuery. The top-level "fields" array
 * names the columns, and each entry of "lines" holds a "call" and a "put" row array for one
 * strike. Both are parsed against the same fields, stamped with that line's strike price and
 * appended to the item's call and put lists in line order. Underlying price, expiry, underlying
 * market and code, and the option code are copied from the top level.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZOptionGroupSymbolQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZOptionGroupSymbolQueryResp extends DZResponse {
    public List<DZOptionGroupSymbolQuery> dataList;

    @Override
    public void parseBody(JSONObject jo) {
        final JSONArray fields = jo.optJSONArray("fields");
        JSONArray lines = jo.optJSONArray("lines");
        String zg_price = jo.optString("zg_price");
        String expireDate = jo.optString("expire_date");
        JSONArray dz = jo.optJSONArray("zg");
        // Defaults kept when "zg" is missing or has fewer than two elements: market -1 and an
        // empty code.
        int market = -1;
        String code = "";
        DZOptionGroupSymbolQuery item = new DZOptionGroupSymbolQuery();
        String optionCode = jo.optString("code");
        if (dz != null && dz.length() >= 2) {
            market = dz.optInt(0);
            code = dz.optString(1);
        }
        // Without both arrays, call and put stay unset and only the top-level values are filled
        // in.
        if (fields != null && lines != null) {
            int size = lines.length();
            item.call = new ArrayList<>(size);
            item.put = new ArrayList<>(size);
            // Example: two lines at strikes 10 and 12, each yielding one call and one put, give
            // call and put lists of two entries each, ordered 10 then 12.
            for (int i = 0; i < size; i++) {
                JSONObject line = lines.optJSONObject(i);
                // 同一行Call、Put同时行权价
                final JSONArray call = line.optJSONArray("call");
                final JSONArray put = line.optJSONArray("put");
                final double strike_price = line.optDouble("strike_price");
                List<DZOptionGroupSymbolQuery.DZOptionGroupSymbolEx> callList =
                        parseList(fields, call, DZOptionGroupSymbolQuery.DZOptionGroupSymbolEx::new);
                List<DZOptionGroupSymbolQuery.DZOptionGroupSymbolEx> putList =
                        parseList(fields, put, DZOptionGroupSymbolQuery.DZOptionGroupSymbolEx::new);
                if (callList.size() > 0) {
                    for (DZOptionGroupSymbolQuery.DZOptionGroupSymbolEx one : callList) {
                        one.strike_price = strike_price;
                    }
                }
                if (putList.size() > 0) {
                    for (DZOptionGroupSymbolQuery.DZOptionGroupSymbolEx one : putList) {
                        one.strike_price = strike_price;
                    }
                }
                // Each pass overwrites keep_line, so the item ends up with the value from the last
                // line.
                item.keep_line = line.optInt("keep_line");
                item.call.addAll(callList);
                item.put.addAll(putList);
            }
        }
        item.expire_date = expireDate;
        item.zg_price = zg_price;
        item.market = market;
        item.code = code;
        item.optionCode = optionCode;
        dataList = new ArrayList<>(1);
        dataList.add(item);
    }
}
