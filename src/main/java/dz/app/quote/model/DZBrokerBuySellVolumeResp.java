/*
 * Parses the broker net buy/sell response body into a single DZBrokerBuySellVolume holding days,
 * last date and separate buy and sell broker lists. parseBody hands the whole body to parseVolume,
 * which wraps the result in a one-element list.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.DZUtils;
import dz.app.quote.bean.DZBrokerBuySellVolume;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZBrokerBuySellVolumeResp extends DZResponse {

    public List<DZBrokerBuySellVolume> dataList;

    /**
     * Any exception during parsing is caught, so dataList keeps its earlier value, null for a
     * fresh response, instead of the error propagating.
     */
    public final void parseVolume(JSONObject body) {
        try {
            DZBrokerBuySellVolume volume = new DZBrokerBuySellVolume();
            // Missing keys default to 0 through optInt and optLong.
            volume.days = body.optInt("days");
            volume.lastDate = body.optLong("last_date");

            JSONArray buyArray = body.optJSONArray("buy_list");
            JSONArray sellArray = body.optJSONArray("sell_list");
            // An absent buy_list or sell_list leaves that list field untouched rather than empty.
            if (buyArray != null) {
                volume.dataListBuy = parseList(buyArray, DZBrokerBuySellVolume.DZBrokerElement::new);
            }

            if (sellArray != null) {
                volume.dataListSell = parseList(sellArray, DZBrokerBuySellVolume.DZBrokerElement::new);
            }

            this.dataList = new ArrayList<>(1);
            this.dataList.add(volume);

            if (DZUtils.isDebug()) {
                new StringBuilder("item=").append(volume);
            }
        } catch (Exception e) {
            new StringBuilder("解析经纪商净买入卖出数据异常：").append(e.toString());
        }
    }


    @Override
    public void parseBody(JSONObject body) {
        parseVolume(body);
    }
}
