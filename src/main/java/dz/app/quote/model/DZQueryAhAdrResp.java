/*
 * Parses a response into one DZQueryAhAdr with up to three optional sections: "a", "hk" and "adr".
 * Each section that is present gets a new bean. parseQuote fills its shared quote fields from the
 * nested "quote" object, and the section's own rate and price values are read next to it. Absent
 * sections leave the matching field unset.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZQueryAhAdr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DZQueryAhAdrResp extends DZResponse {
    public List<DZQueryAhAdr> dataList;

    /**
     * Generic over DZQueryAhAdr.A, so one quote-field mapping serves the A, HK and ADR beans
     * passed to it. A null quote object leaves the bean untouched.
     */
    public final <T extends DZQueryAhAdr.A> void parseQuote(JSONObject json, T accept) {
        if (json != null) {
            accept.market_id = json.optInt("market_id");
            accept.code = json.optString("code");
            accept.now = json.optDouble("now");
            accept.prev_close = json.optDouble("prev_close");
            accept.dec = json.optInt("dec");
        }
    }

    @Override
    public void parseBody(JSONObject jo) {
        DZQueryAhAdr item = new DZQueryAhAdr();
        item.reqType = jo.optString("req_type");
        // isNull is true for both a missing key and a JSON null. A present value that is not an
        // object still yields an empty A bean.
        if (!jo.isNull("a")) {
            DZQueryAhAdr.A a = new DZQueryAhAdr.A();
            JSONObject jo1 = jo.optJSONObject("a");
            if (jo1 != null) {
                parseQuote(jo1.optJSONObject("quote"), a);
                a.haPremiumRate = jo1.optDouble("ha_premium_rate");
                a.cnyToHKD = jo1.optDouble("cny_to_hkd");
            }
            item.a = a;
        }
        if (!jo.isNull("hk")) {
            DZQueryAhAdr.HK hk = new DZQueryAhAdr.HK();
            JSONObject jo1 = jo.optJSONObject("hk");
            if (jo1 != null) {
                parseQuote(jo1.optJSONObject("quote"), hk);
                hk.haPremiumRate = jo1.optDouble("ha_premium_rate");
                hk.cnyToHKD = jo1.optDouble("cny_to_hkd");
                hk.adrExchangePrice = jo1.optDouble("adr_exch_sym_price");
                hk.adrExchangeRate = jo1.optDouble("adr_exch_rate");
                hk.usdToHKD = jo1.optDouble("usd_to_hkd");
            }

            item.hk = hk;
        }

        if (!jo.isNull("adr")) {
            DZQueryAhAdr.ADR adr = new DZQueryAhAdr.ADR();
            JSONObject jo1 = jo.optJSONObject("adr");
            if (jo1 != null) {
                parseQuote(jo1.optJSONObject("quote"), adr);
                adr.adrExchangePrice = jo1.optDouble("adr_exch_sym_price");
                adr.adrExchangeRate = jo1.optDouble("adr_exch_rate");
                adr.usdToHKD = jo1.optDouble("usd_to_hkd");
            }
            item.adr = adr;
        }

        dataList = new ArrayList<>(1);
        dataList.add(item);
    }
}
